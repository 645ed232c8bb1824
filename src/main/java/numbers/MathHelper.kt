package numbers

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Number rounding for the coordinates the home card shows.
 */
object MathHelper {
    /** [value] rounded half up to [decimalPlaces] places, e.g. 19.040235 to 4 places is 19.0402. */
    fun round(value: Double, decimalPlaces: Int): Double =
        BigDecimal.valueOf(value).setScale(decimalPlaces, RoundingMode.HALF_UP).toDouble()
}
