/*
 * Declares a single method for receiving a color value.
 */
package app.navbar

interface ColorTarget {
    fun setColor(color: Int)
}
