/*
 * Helpers that act on a built, resumed HomeActivity as a user would, finding its pages through
 * fragment managers and waiting with awaitMain. Waits that follow a pager or the sheet call
 * frame() on each try, because their animations only advance while the screen is drawn.
 */
package testutil

import android.view.View
import android.view.ViewGroup
import app.home.agency.AbstractAgencyFragment
import app.map.DrawerFragment
import app.contact.TerkepHomeSheet
import browse.frame
import browse.tapText
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import org.robolectric.android.controller.ActivityController

/** The sheet page of class [page] that Home shows now (resumed), once it does. */
fun <T : AbstractAgencyFragment<*, *>> ActivityController<HomeActivity>.page(page: Class<T>): T {
    var found: T? = null
    awaitMain {
        // A page that has been added but has no view, or is not resumed, is passed over until it
        // has a view and is resumed.
        found = get().getSecondPage().childFragmentManager.fragments.filterIsInstance(page)
            .firstOrNull { it.isResumed && it.view != null }
        found != null
    }
    // awaitMain throws unless the condition held, so found is set here.
    return found!!
}

/** The user touches the search bar's drawer icon; the drawer, once it is open. */
fun HomeActivity.openDrawer(): DrawerFragment {
    // Page 0 is where the wait below ends, so on that page the tap is skipped.
    if (binding.secondaryPager.currentItem != 0) getSecondPage().binding.viewPageTitle.root.findViewById<View>(R.id.statusIcon).tap()
    awaitMain { window.decorView.frame(); binding.secondaryPager.currentItem == 0 && binding.secondaryPager.isIdle }
    return supportFragmentManager.fragments.filterIsInstance<DrawerFragment>().single()
}

/** The user pulls the home card up until the sheet is open all the way, and taps its action [text]. */
fun HomeActivity.homeAction(text: String) {
    val card = getSecondPage().binding.cardRoot
    val sheet = getSecondPage().bottomSheet
    val x = card.width / 2f
    // Grabbed 10 px below the card's top: a card at window y 900 is pressed at 910 and dragged to
    // y 0.
    drag(window.decorView, x, IntArray(2).also { card.getLocationInWindow(it) }[1] + 10f, x, 0f)
    awaitMain { window.decorView.frame(); sheet.isSettled() && sheet.isExpanded() && !sheet.isHalfExpanded() }
    getSecondPage().childFragmentManager.fragments.filterIsInstance<TerkepHomeSheet>().single().binding.recyclerView.tapText(text)
}

/**
 * Runs the main looper and draws Home until its pagers have settled: an animated page change
 * scrolls only while the screen is drawn, and Robolectric draws nothing by itself.
 */
fun ActivityController<HomeActivity>.settle() {
    val home = get()
    awaitMain {
        home.window.decorView.frame()
        home.binding.secondaryPager.isIdle && home.getSecondPage().binding.viewPager.isIdle
    }
}

/** Lays [list] out 1000 px wide and returns its rows; the screen lays it out again at its next frame. */
fun rows(list: ViewGroup): List<View> {
    // The UNSPECIFIED height lets the list grow as tall as its content asks, so rows beyond the
    // screen's height are laid out too.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    list.layout(0, 0, 1000, list.measuredHeight)
    return (0 until list.childCount).map { list.getChildAt(it) }.also { list.requestLayout() }
}
