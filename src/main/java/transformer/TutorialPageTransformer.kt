/*
 * A ViewPager transformer that scales and fades pages by their distance from the centre.
 */
package transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Page animation of the tutorial's welcome strip of route-type icons: the icon in the middle stands
 * at full size, and an icon shrinks and fades as it moves away from the middle.
 */
class TutorialPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val distance = abs(position).coerceAtMost(1f)
        // Example: at 0.5 away the scale is 0.75 and alpha 0.5; at 1 or beyond, the page is half
        // size and invisible.
        val scale = 1f - distance / 2f
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - distance
    }
}
