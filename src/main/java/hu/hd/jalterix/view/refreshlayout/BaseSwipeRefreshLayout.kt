/*
 * Adds delayed spinner changes to SwipeRefreshLayout by posting at most one pending change on the
 * view. It keeps its own copy of the refresh listener, so a start made in code can notify it. Each
 * call cancels any pending change first, so the latest call wins.
 */
package hu.hd.jalterix.view.refreshlayout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The app's [SwipeRefreshLayout]: the spinner can be started or stopped after a delay, so a quick
 * load doesn't flash it.
 */
class BaseSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    /**
     * A copy of the listener given to the superclass, which lets setRefreshing call it back.
     */
    private var refreshListener: OnRefreshListener? = null
    private var pending: Runnable? = null

    override fun setOnRefreshListener(listener: OnRefreshListener?) {
        refreshListener = listener
        super.setOnRefreshListener(listener)
    }

    /** Sets the spinner after [delayMillis] ms (at once when 0); a later call replaces it. */
    fun setRefreshing(refreshing: Boolean, delayMillis: Int) {
        // For example, a start posted with 300 ms followed within that time by a stop with 0 ms
        // cancels the start, so the spinner never shows.
        pending?.let { removeCallbacks(it) }
        pending = null
        if (delayMillis <= 0) {
            isRefreshing = refreshing
        } else {
            // Clears pending when it runs, so a later call does not try to remove an action that
            // already ran.
            val action = Runnable { pending = null; isRefreshing = refreshing }
            pending = action
            postDelayed(action, delayMillis.toLong())
        }
    }

    /** Sets the spinner; with [notify] a start also tells the refresh listener. */
    fun setRefreshing(refreshing: Boolean, notify: Boolean) {
        setRefreshing(refreshing, 0)
        // Setting isRefreshing does not call the listener, so with notify it is called here, after
        // the spinner is shown.
        if (refreshing && notify) refreshListener?.onRefresh()
    }

    fun stopRefreshing(delayMillis: Int) {
        setRefreshing(false, delayMillis)
    }

    /** True when the content can still scroll up, so a pull scrolls it instead of refreshing. */
    fun isChildScrollable(): Boolean = canChildScrollUp()
}
