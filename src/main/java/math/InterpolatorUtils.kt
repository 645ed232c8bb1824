package math

import kotlin.math.roundToInt

/**
 * Number conversions shared by the views.
 */
object InterpolatorUtils {

    /** [percent] of full opacity as an alpha value, 0..255. */
    fun percentToAlpha(percent: Float): Int = (percent.coerceIn(0f, 100f) * 255f / 100f).roundToInt()

    /** [value] rounded to the nearest whole number. */
    fun round(value: Number): Int = value.toDouble().roundToInt()
}
