/*
 * Fixed ARGB text colours: black at about 87% alpha (0xDE) for primary text, black at about 54%
 * (0x8A) for secondary text, and white for inverse text.
 */
package app.theme

import android.graphics.Color

/**
 * The text colours of the list rows and route chips (Material's emphasis levels).
 */
object Colors {
    val darkText: Int = 0xDE000000.toInt()
    val lightText: Int = Color.WHITE
    val primaryTextColor: Int = darkText
    val secondaryTextColor: Int = 0x8A000000.toInt()
    val inverseTextColor: Int = lightText
}
