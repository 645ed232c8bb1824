package app.fragment

import androidx.viewbinding.ViewBinding
import app.ui.base3.BottomSheetStateHolder as ThemedPresenter

abstract class PagedFragment<A : ThemedPresenter<*>, V : ViewBinding> : PagerFragment<A, V>() {

    /**
     * False while detached, so a fragment that is not added is never treated as the visible page.
     */
    open val isCurrentPage: Boolean
        get() = isAdded && pageIndex == pager.currentItem

    abstract val pageIndex: Int
}
