package animation

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * The easing curves of the app's own animations.
 */
object Interpolators {
    /** Expanding and collapsing. */
    val DEFAULT: Interpolator = FastOutSlowInInterpolator()

    /** Fading in and out. */
    val ALPHA: Interpolator = LinearInterpolator()

    /** Growing into place. */
    val SCALE: Interpolator = LinearOutSlowInInterpolator()
}
