package app.fragment

import android.view.View
import androidx.viewbinding.ViewBinding
import app.ui.host.BaseScreen
import hu.hd.jalterix.modul.report.FlowHelper
import app.ui.base3.BottomSheetStateHolder as ThemedPresenter

abstract class PagedFragment<A : ThemedPresenter<*>, V : ViewBinding> : PagerFragment<A, V>(), BaseScreen<A> {

    /**
     * False while detached, so a fragment that is not added is never treated as the visible page.
     */
    open val isCurrentPage: Boolean
        get() = isAdded && pageIndex == pager.currentItem

    abstract val pageIndex: Int

    /** The page as FlowHelper tracks it while resumed; null for none. */
    open fun screenContent(): FlowHelper.ScreenContent? = null

    /** Called by the host when its pager settles on this page. */
    open fun onPageReset() {
    }

    override fun hostActivity(): A = presenter

    override fun rootView(): View? = view

    override fun onResume() {
        super.onResume()
        screenContent()?.let(FlowHelper::screenResumed)
    }

    override fun onPause() {
        screenContent()?.let(FlowHelper::screenPaused)
        super.onPause()
    }
}
