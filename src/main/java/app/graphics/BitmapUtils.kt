/*
 * Turns drawables into bitmaps and scales them for map markers. The extension forms are reached
 * through with(BitmapUtils); other callers use toBitmap(drawable).
 */
package app.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Map-marker bitmaps from drawables; the extensions are used inside `with(BitmapUtils)`.
 */
object BitmapUtils {
    /** The drawable drawn at its own size; a missing drawable throws. */
    fun Drawable?.toBitmap(): Bitmap {
        val drawable = requireNotNull(this) { "No drawable to draw" }
        // A bitmap drawable hands back its own bitmap, not a copy.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // A drawable with no intrinsic size reports -1, so each side is raised to 1, which gives a
        // 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The drawable is stretched over the whole canvas.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** The same, for callers outside `with(BitmapUtils)`. */
    @JvmName("drawableToBitmap")
    fun toBitmap(drawable: Drawable?): Bitmap = drawable.toBitmap()

    /** The bitmap scaled by [scale] in both directions, at least one pixel. */
    fun Bitmap.scaleMapMarker(scale: Float): Bitmap =
        Bitmap.createScaledBitmap(
            this, (width * scale).toInt().coerceAtLeast(1), (height * scale).toInt().coerceAtLeast(1), true
        )
}
