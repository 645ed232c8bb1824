/*
 * Wires the floating action button found in the host fragment's view to the registered listeners.
 * Taps are debounced through a delayed handler: each click cancels the pending runnable and
 * reposts it 150 ms later, so a burst of taps yields one delivery. Long presses are delivered at
 * once. Delivery goes only to listeners that are BaseAppBarScreen instances on the current page.
 * The helper observes the host's lifecycle, so a pending click is dropped when the host stops.
 */
package app.helper

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.handler.DelayedHandler
import app.layout.LayoutDirectionUtil
import app.observer.ObservableHandler
import app.screen.BaseAppBarScreen
import app.ui.base.BaseAppBarFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import hu.hd.jalterix.R

class FabHelper private constructor(activity: BaseAppBarFragment<*>) : ObservableHandler<FabHelper.FabListener>(),
    View.OnClickListener, View.OnLongClickListener, DefaultLifecycleObserver {

    interface FabListener {
        fun onFabLongClicked(): Boolean
        fun onFabClicked(): Boolean
    }

    private val fab: FloatingActionButton = activity.findViewById<FloatingActionButton>(R.id.fab).apply {
        setOnClickListener(this@FabHelper)
        setOnLongClickListener(this@FabHelper)
    }
    private val clickHandler: DelayedHandler = DelayedHandler(activity)
    private val clickRunnable: Runnable = Runnable { this.onDelayedClick() }

    init {
        activity.lifecycle.addObserver(this)
    }

    private fun onDelayedClick() {
        // A delayed click that fires once the button is no longer laid out is discarded.
        if (!LayoutDirectionUtil.isLaidOut(fab)) {
            return
        }

        notifyAll { l ->
            if (l is BaseAppBarScreen<*, *> && l.isCurrentPage) {
                l.onFabClicked()
            }
        }
    }

    override fun onClick(view: View) {
        // Debounce: only the last click within the delay is delivered
        clickHandler.removeCallbacks(clickRunnable)
        clickHandler.postDelayed(clickRunnable, 150L)
    }

    override fun onLongClick(v: View): Boolean {
        notifyAll { l ->
            if (l is BaseAppBarScreen<*, *> && l.isCurrentPage) {
                l.onFabLongClicked()
            }
        }
        // The long press is always consumed, whatever the listeners return, so Android does not
        // also perform a normal click for it.
        return true
    }

    override fun onStop(owner: LifecycleOwner) {
        clickHandler.removeCallbacks(clickRunnable)
    }

    companion object {
        fun attach(activity: BaseAppBarFragment<*>): FabHelper {
            return FabHelper(activity)
        }
    }
}
