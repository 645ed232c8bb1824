/*
 * A ViewPager transformer that cancels the slide, so pages only cross-fade.
 */
package transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Page animation of the map's toolbar pager: its cards (the drawer label and the search field)
 * swap in place, the leaving one fading out while the coming one fades in, instead of sliding
 * side by side.
 */
class ToolbarPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // Holds each page where the first one stands, so only the fade shows the change.
        page.translationX = -position * page.width
        // Example: at 0.3 the alpha is 0.7; from one width away onward it is 0.
        page.alpha = 1f - abs(position).coerceAtMost(1f)
    }
}
