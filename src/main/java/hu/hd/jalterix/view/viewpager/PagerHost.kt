/*
 * Lets page code move a pager without knowing its kind: the app's ViewPager subclass implements
 * this directly, and a ViewPager2 gets a wrapping navigator.
 */
package hu.hd.jalterix.view.viewpager

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * A pager that pages can be moved on: the app's [BaseViewPager], or a fragment that hands the
 * calls on to one.
 */
interface PagerHost {

    val currentItem: Int

    /** True while the pager is neither dragged nor settling. */
    val isIdle: Boolean

    val isNotIdle: Boolean

    /** Moves to [position]; false when the pager is already there. */
    fun moveHere(position: Int, animate: Boolean): Boolean

    /** Moves one page back; false on the first page. */
    fun stepBack(animate: Boolean): Boolean

    /** Moves one page on; false on the last page. */
    fun stepNext(animate: Boolean): Boolean

    fun setPagingEnabled(enabled: Boolean)

    /**
     * For a ViewPager2, from makes a new navigator on every call; a view that is neither kind
     * fails the cast with a ClassCastException.
     */
    companion object {
        /** The pager host [view] is (a [ViewPager2] through its navigator); throws when it is none. */
        fun from(view: View): PagerHost = view as? PagerHost ?: ViewPagerNavigator.of(view as ViewPager2)
    }
}
