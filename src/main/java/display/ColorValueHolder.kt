/*
 * Exposes one ARGB colour through a getter and a separate setter.
 */
package display

/**
 * Holds a color value (ARGB) that can be read and replaced.
 */
interface ColorValueHolder {

    val colorValue: Int

    fun setColorValue(color: Int)
}
