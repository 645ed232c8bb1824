// Stand-in for the animated-text library built into the app (its base text view; the library is
// not served by a registry): a text view whose text changes are drawn by an effect that runs from
// progress 0 to 1.
package animtext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

abstract class AnimatedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Sets who is told when an animation ends. */
    abstract fun setAnimationListener(listener: TextAnimationListener?)

    /** Jumps the running animation to [progress], 0..1. */
    abstract fun setProgress(progress: Float)
}
