package app.ui.arcbar

import android.content.Context

/**
 * [DensityUtils] - Android density-to-pixel conversion helpers.
 *
 * Provides utility methods for converting density-independent pixels (dp)
 * to actual pixels (px) based on the current screen density.
 */
object DensityUtils {
    
    /**
     * Converts density-independent pixels to actual pixels.
     *
     * @param dimensionInDp The dimension in density-independent pixels.
     * @param context The context used to get screen density.
     * @return The dimension in actual pixels.
     */
    fun dpToPx(dimensionInDp: Float, context: Context): Int {
        // Density is the scale from dp to px, for example 2.0 on a 320 dpi screen.
        val screenDensity = context.getResources().getDisplayMetrics().density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10.3 dp at density 1.5 gives
        // 15.45, then 15.95, then 15.
        return (dimensionInDp * screenDensity + 0.5f).toInt()
    }
}
