/*
 * A ViewPager transformer. position is the page's offset from the current page in page widths: 0
 * is current, -1 is one to the left, and 1 is one to the right.
 */
package transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Depth paging: the page leaving to the left slides away, the one coming from the right rises from
 * under it, fading in and growing from three quarters of its size.
 */
class PageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        if (position <= 0f || position >= 1f) {
            // The current page, the one leaving to the left and those off screen move as usual.
            page.translationX = 0f
            // Pages a full width or more away are transparent; the current page and the
            // left-moving page stay opaque.
            page.alpha = if (position <= -1f || position >= 1f) 0f else 1f
            page.scaleX = 1f
            page.scaleY = 1f
        } else {
            // Held in place against the pager's slide, so it shows from under the leaving page.
            page.translationX = -position * page.width
            page.alpha = 1f - position
            // Example: at 0.5 the page is half faded and scaled to 0.75 + 0.125 = 0.875.
            val scale = 0.75f + 0.25f * (1f - abs(position))
            page.scaleX = scale
            page.scaleY = scale
        }
    }
}
