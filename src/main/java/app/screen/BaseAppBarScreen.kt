/*
 * Base fragment for screens with an app bar and a swipe-refresh layout, both found through
 * getModel() on first use. It reports pause and resume to FlowHelper when screenContent is not
 * null. It is registered with MoreOptionsNotifier only between onStart and onStop.
 */
package app.screen

import androidx.viewbinding.ViewBinding
import app.ui.base.BaseAppBarFragment
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.appbar.CustomAppBarLayout
import hu.hd.jalterix.view.refreshlayout.BaseSwipeRefreshLayout
import app.notifier.MoreOptionsNotifier
import app.fragment.PagedFragment
import app.model.route.RouteDetailsAction
import java.io.Serializable

abstract class BaseAppBarScreen<T : BaseAppBarFragment<*>, VB : ViewBinding> : PagedFragment<T, VB>(), MoreOptionsNotifier.MoreOptionsListener {

    protected abstract val screenContent: FlowHelper.ScreenContent?

    protected val appBar: CustomAppBarLayout by lazy { getModel().findViewById(R.id.appBarLayout) }
    /**
     * Looked up once on first access and then cached for this fragment instance.
     */
    protected val swipeRefresh: BaseSwipeRefreshLayout by lazy { getModel().findViewById(R.id.swipeRefreshLayout) }

    override fun isToastEnabled() = true

    override fun getPagerHostType(): Int = 2

    override fun onPause() {
        // FlowHelper hears about the pause before the superclass handles it, and about the resume
        // only after super.onResume.
        screenContent?.let { FlowHelper.screenPaused(it) }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        screenContent?.let { FlowHelper.screenResumed(it) }
    }

    override fun onStart() {
        super.onStart()
        MoreOptionsNotifier.instance.addListener(this)
    }

    override fun onStop() {
        // Removing the listener here pairs with adding it in onStart, so the notifier does not
        // keep a reference to a stopped screen.
        MoreOptionsNotifier.instance.removeListener(this)
        super.onStop()
    }

    open fun expandAppBar() {
        appBar.setExpanded(true, true)
    }

    /**
     * By default every option request is declined by returning false. Subclasses override this to
     * handle specific actions.
     */
    override fun onOptionRequired(id: RouteDetailsAction, payload: Array<Serializable>?) = false
}
