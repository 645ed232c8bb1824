package app.device2

import android.content.res.Resources
import app.context.AppContext
import app.base.ComponentBase
import kotlin.math.roundToInt

object ScreenSize : ComponentBase() {

    /**
     * The ratio of the app's screen height to the system screen height.
     */
    val heightRatio: Float
        get() {
            val systemScreenHeight = Resources.getSystem().displayMetrics.heightPixels
            val appScreenHeight = AppContext.contextWrapper.resources.displayMetrics.heightPixels
            // Below 1 when the app gets less height than the full display, for example 1200 / 2400
            // = 0.5.
            return appScreenHeight.toFloat() / systemScreenHeight
        }

    val screenHeight: Int
        get() {
            // Falls back to 0 when no display metrics are available.
            return AppContext.contextWrapper.resources.displayMetrics?.heightPixels
                ?: return 0
        }

    /**
     * @return a given percent of the device's screen's width.
     */
    fun percentOfWidth(percent: Double): Int {
        // Example: a width of 1080 and percent 0.25 gives 270, so percent is a fraction, not 0 to
        // 100.
        return (screenWidth * percent).roundToInt()
    }

    val screenWidth: Int get() = AppContext.contextWrapper.resources.displayMetrics?.widthPixels ?: 0

}
