/*
 * Becomes the refresh listener of the given layout, enables nested scrolling and sets its progress
 * colours. Each pull-to-refresh is then forwarded to the registered listeners.
 */
package app.helper

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.observer.ObservableHandler

class SwipeRefreshHelper(refreshLayout: SwipeRefreshLayout) :
    ObservableHandler<SwipeRefreshLayout.OnRefreshListener>(), SwipeRefreshLayout.OnRefreshListener {

    init {
        refreshLayout.isNestedScrollingEnabled = true
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setColorSchemeResources(2131099814, 2131099732, 2131099766, 2131099783)
    }

    override fun onRefresh() {
        notifyAll { l -> l.onRefresh() }
    }
}
