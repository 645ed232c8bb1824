package animation

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * The interpolators the app's animations share.
 */
object Interpolators {
    /** Expanding and collapsing. */
    @JvmField
    val DEFAULT: Interpolator = FastOutSlowInInterpolator()

    /** Fading in and out. */
    @JvmField
    val ALPHA: Interpolator = LinearInterpolator()

    /** Growing into place. */
    @JvmField
    val SCALE: Interpolator = LinearOutSlowInInterpolator()
}
