package app.ui.base2

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import app.device.AndroidVersion
import app.navbar.TransitionHelper
import com.gw.swipeback.SwipeBackLayout
import app.ui.base3.SnackbarScreen
import hu.hd.jalterix.R

abstract class SwipeBackActivity<V : ViewBinding> : SnackbarScreen<V>() {

    var swipeBackLayout: SwipeBackLayout? = null
        private set

    /**
     * With swipe back on, the layout is attached to the activity first; the views are set up
     * (initViews) either way.
     */
    override fun setupSystemBars() {
        super.setupSystemBars()
        if (isSwipeBackEnabled) {
            val layout = SwipeBackLayout(this)
            layout.attachToActivity(this)
            layout.setSwipeFromEdge(false)
            layout.setMaskAlpha(175)
            layout.setSwipeBackFactor(.5f)
            layout.setDirectionMode(swipeDirection)
            layout.setSwipeBackListener(SwipeBackListener(layout, this))
            swipeBackLayout = layout
        }
        initViews()
    }

    /**
     * The default is passed unchanged to setDirectionMode.
     */
    protected open val swipeDirection: Int
        /**
         * @return direction mode passed to the swipe back layout
         */
        get() = 1

    protected open val isSwipeBackEnabled: Boolean
        /**
         * @return if swipe back is enabled
         */
        get() = true

    /**
     * Sets the direction mode of the swipe back layout.
     *
     * @param direction direction mode
     */
    protected fun setSwipeDirection(direction: Int) {
        // Does nothing when swipe back is disabled or setupSystemBars has not yet run, because the
        // layout is then null.
        swipeBackLayout?.setDirectionMode(direction)
    }

    fun disablePullToBack() {
        setPullToBackEnabled(false)
    }

    fun enablePullToBack() {
        setPullToBackEnabled(true)
    }

    fun setPullToBackEnabled(enabled: Boolean) {
        swipeBackLayout?.setEnablePullToBack(enabled)
    }

    /**
     * @param isFade true when normal open or close, otherwise false
     */
    protected fun overrideTransition(isFade: Boolean) {
        // Does nothing without swipe back. Passing 0 for both animations means no transition
        // animation.
        if (isSwipeBackEnabled) {
            val enter = if (isFade) R.anim.t_nav_right_in else 0
            val exit = if (isFade) R.anim.t_hold else 0
            // Android 14 and later register the pair as the close transition; older versions
            // override the next pending transition.
            if (AndroidVersion.isAtLeastAndroid14()) {
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, enter, exit)
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(enter, exit)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the slide-in runs as the activity opens.
        overrideTransition(true)
    }

    class SwipeBackListener(
        private val layout: SwipeBackLayout,
        private val activity: SwipeBackActivity<*>
    ) : SwipeBackLayout.OnSwipeBackListener {
        override fun onSwipeBackProgress(mView: View, swipeBackFraction: Float, swipeBackFactor: Float) {
            // Redraws on every progress step so the mask follows the drag.
            layout.invalidate()
        }

        override fun onSwipeBackFinished(mView: View, isEnd: Boolean) {
            // A completed swipe finishes without animation after hiding the navigation bar view. A
            // cancelled swipe restores the normal animations.
            activity.overrideTransition(!isEnd)
            if (isEnd) {
                TransitionHelper.findNavigationBar(activity)?.visibility = View.GONE
                activity.finish()
            }
        }
    }
}
