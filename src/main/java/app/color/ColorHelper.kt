package app.color

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Colour arithmetic shared by the views.
 */
object ColorHelper {

    /** [color] with its alpha replaced by [alpha], 0..255. */
    @ColorInt
    fun withAlpha(@ColorInt color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)

    /** True when text on [color] should be light to stay readable. */
    fun isDark(@ColorInt color: Int): Boolean = ColorUtils.calculateLuminance(color) < 0.5
}
