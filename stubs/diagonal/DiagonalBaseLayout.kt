// Stand-in for the diagonal-layout library built into the app (not served by a registry): a frame
// whose bottom edge is cut on a slant, so it is drawn as a parallelogram-like shape.
package diagonal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

open class DiagonalBaseLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val clip = Path()

    /** How much lower the bottom edge is on the left than on the right, in px. */
    var slant: Float = height / 4f

    init {
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        slant = h / 4f
        clip.reset()
        clip.moveTo(0f, 0f)
        clip.lineTo(w.toFloat(), 0f)
        clip.lineTo(w.toFloat(), h - slant)
        clip.lineTo(0f, h.toFloat())
        clip.close()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val save = canvas.save()
        if (!clip.isEmpty) canvas.clipPath(clip)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
