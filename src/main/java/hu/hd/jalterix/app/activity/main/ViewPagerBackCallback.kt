/*
 * Sends the route details pager back to its first page, animated, when back is pressed while this
 * callback is added.
 */
package hu.hd.jalterix.app.activity.main

import androidx.activity.OnBackPressedCallback
import hu.hd.jalterix.view.viewpager.ViewPagerNavigator

class ViewPagerBackCallback(private val activity: RouteDetailsActivity) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        ViewPagerNavigator.of(activity.binding.viewPager)
            .moveHere(0, true)
    }

}
