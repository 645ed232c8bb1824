/*
 * Builds a new solid rounded-rectangle drawable in the given colour on every call.
 * DensityConverter converts the 8dp corner radius to pixels.
 */
package drawables

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import app.device.DensityConverter

/**
 * Backgrounds drawn in code.
 */
object BackgroundFactory {

    /** A rectangle with 8dp rounded corners, filled with [color]. */
    fun create(@ColorInt color: Int): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = DensityConverter.dpToPxInt(8).toFloat()
        setColor(color)
    }
}
