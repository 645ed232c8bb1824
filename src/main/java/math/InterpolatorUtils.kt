package math

import kotlin.math.roundToInt

/**
 * Rounding for the sizes, percentages and alphas the views compute.
 */
object InterpolatorUtils {
    fun round(value: Double): Int = value.roundToInt()

    fun round(value: Float): Int = value.roundToInt()

    /** A percentage (0–100) as an alpha value (0–255): 76.5 % gives 195. */
    fun percentToAlpha(percent: Float): Int = (percent / 100f * 255f).roundToInt().coerceIn(0, 255)
}
