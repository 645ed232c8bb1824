/*
 * Scales and fades each page by its distance from the centre. At position 0.5 the distance is 0.5,
 * so the scale is 1 - 0.5 × 0.1 = 0.95 and the alpha is 1 - 0.5 × 0.5 = 0.75. Beyond ±1 the
 * distance is capped at 1, which holds pages at scale 0.9 and alpha 0.5.
 */
package app.transformers

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Page animation of a card pager: the pages beside the current one shrink a little and fade, so
 * the card in the middle stands out while the next one slides in.
 */
class PageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val distance = abs(position).coerceAtMost(1f)
        val scale = 1f - distance * (1f - MIN_SCALE)
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - distance * (1f - MIN_ALPHA)
    }

    private companion object {
        const val MIN_SCALE = 0.9f
        const val MIN_ALPHA = 0.5f
    }
}
