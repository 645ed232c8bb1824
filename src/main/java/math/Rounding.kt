/*
 * Rounds to Int and rejects NaN; the Double version clamps first, so 3.0e9 gives Int.MAX_VALUE.
 */
package math

object Rounding : MathBase()  {

    fun Double.roundToInt(): Int =
        when {
            isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
            this > Int.MAX_VALUE -> Int.MAX_VALUE
            this < Int.MIN_VALUE -> Int.MIN_VALUE
            else -> Math.round(this).toInt()
        }

    /**
     * Math.round on a Float already returns an Int.
     */
    fun Float.roundToInt(): Int =
        if(isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
        else run { Math.round(this) }

}
