/*
 * Answers PagerHost calls from the wrapped ViewPager2's own current item, scroll state and adapter
 * count, and keeps no state of its own.
 */
package hu.hd.jalterix.view.viewpager

import androidx.viewpager2.widget.ViewPager2

/**
 * The [PagerHost] of a [ViewPager2], which can't implement it itself: the route details screen's
 * pager, moved on by its pages and its back callback.
 */
class ViewPagerNavigator private constructor(private val pager: ViewPager2) : PagerHost {

    override val currentItem: Int
        get() = pager.currentItem

    override val isIdle: Boolean
        get() = pager.scrollState == ViewPager2.SCROLL_STATE_IDLE

    override val isNotIdle: Boolean
        get() = !isIdle

    override fun moveHere(position: Int, animate: Boolean): Boolean {
        if (pager.currentItem == position) return false
        pager.setCurrentItem(position, animate)
        return true
    }

    override fun stepBack(animate: Boolean): Boolean =
        currentItem > 0 && moveHere(currentItem - 1, animate)

    /**
     * With no adapter the count reads as 0, so the bound is -1 and no step is taken; with 5 pages,
     * stepping on stops at item 4.
     */
    override fun stepNext(animate: Boolean): Boolean =
        currentItem < (pager.adapter?.itemCount ?: 0) - 1 && moveHere(currentItem + 1, animate)

    override fun setPagingEnabled(enabled: Boolean) {
        // Only swipes are blocked; moves asked for through this host still work.
        pager.isUserInputEnabled = enabled
    }

    companion object {
        fun of(pager: ViewPager2): ViewPagerNavigator = ViewPagerNavigator(pager)
    }
}
