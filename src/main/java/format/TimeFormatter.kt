/*
 * Pads time units to two digits, groups whole amounts with the default locale's separators, and
 * removes combining marks after NFD decomposition.
 */
package format

import java.text.Normalizer
import java.text.NumberFormat

/**
 * Texts of times and amounts, and the accent-free form of names that searches compare.
 */
object TimeFormatter {
    /** An hour or minute on two digits: 5 gives "05". */
    fun formatTimeUnit(value: Int): String = value.toString().padStart(2, '0')

    /**
     * Same as formatTimeUnit; longer values stay whole, so 123 gives "123" and -5 stays "-5".
     */
    fun format(value: Int): String = formatTimeUnit(value)

    /** A whole number with the locale's grouping ("12 345"); other text is returned as it is. */
    fun formatAmount(amount: String): String =
        amount.toLongOrNull()?.let { NumberFormat.getIntegerInstance().format(it) } ?: amount

    /** The text without accents ("Győr" gives "Gyor"), for accent-insensitive matching. */
    fun normalize(text: String?): String =
        Normalizer.normalize(text ?: "", Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")
}
