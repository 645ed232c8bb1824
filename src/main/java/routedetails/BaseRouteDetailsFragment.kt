/*
 * Base for pages in the route details pager that share the activity's floating action button and
 * follow one route request. onStart subscribes the page to the presenter, the request manager, the
 * event bus, the GPS receiver and the permission helper. onStop removes every one of them, so
 * those callbacks arrive only while the page is started. When a view is created, a stored request
 * is replayed: STARTED, then the departure result if there is one, then FINISHED, and finally the
 * current GPS state, so a recreated page catches up. Subclasses supply the title, the fab icon,
 * fab enabling and the reaction to a finished request.
 */
package routedetails

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.device2.Vibration
import app.location.EventBus
import app.location.Listener
import app.helper.FabHelper
import app.receivers.GpsProviderReceiver
import app.screen.BaseAppBarScreen
import state.LoadState
import config.RouteConfig
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.main.RouteDetailsActivity
import hu.hd.jalterix.view.fab.AutoIconSizeFloatingActionButton
import sdk.provider.PermissionHelper
import ui.callback.RouteRequestListener

abstract class BaseRouteDetailsFragment<V : ViewBinding> : BaseAppBarScreen<RouteDetailsActivity, V>(),
        RouteRequestListener, PermissionHelper.PermissionListener, Listener, GpsProviderReceiver.GpsListener,
        FabHelper.FabListener {

    /**
     * Looked up in the activity on first use, so it must not be read before the fragment is
     * attached and the activity layout holds R.id.fab.
     */
    protected val fab by lazy { requireActivity().findViewById<AutoIconSizeFloatingActionButton>(R.id.fab) }
    /**
     * Resolved lazily from the presenter on first use; onCreateView and onStart both read it.
     */
    protected val requestManager by lazy { presenter.provider }

    /** The pages sit in the route details screen's pager. */
    override val pagerId: Int
        get() = R.id.viewPager

    abstract fun getTitleResId(): Int

    abstract fun getFabImageResId(): Int

    /**
     * Called with true when a request starts, including during the replay in onCreateView.
     */
    abstract fun setFabEnabled(enable: Boolean)

    /**
     * Disabling through this method removes the view from layout with GONE rather than INVISIBLE.
     */
    protected fun setViewEnabled(view: View?, enable: Boolean, withAnimation: Boolean) {
        applyViewEnabled(view, enable, withAnimation, false)
    }

    // Shows or hides the view, fading it over 600 ms when withAnimation is set
    protected fun applyViewEnabled(view: View?, enable: Boolean, withAnimation: Boolean, ifDisableOnlyInvisibly: Boolean) {
        if (view == null) return
        if (enable) {
            if (withAnimation) {
                // Already fully opaque, so the view is shown at once without starting a fade.
                if (view.alpha == 1f) {
                    view.visibility = View.VISIBLE
                } else {
                    // The view becomes visible as the fade begins, so it fades in from its current
                    // alpha up to 1.
                    view.animate()
                            .alpha(1f)
                            .setDuration(600L)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator) {
                                    super.onAnimationStart(animation)
                                    view.visibility = View.VISIBLE
                                }
                            }).start()
                }
            } else {
                // Alpha is reset so that a later animated disable sees a non-zero alpha and fades
                // the view out.
                view.alpha = 1f
                view.visibility = View.VISIBLE
            }
        } else {
            if (withAnimation) {
                // Already transparent, so the visibility is changed at once and no fade is
                // started.
                if (view.alpha == 0f) {
                    // INVISIBLE keeps the view's layout space, while GONE gives it up.
                    view.visibility = if (ifDisableOnlyInvisibly) View.INVISIBLE else View.GONE
                } else {
                    // Visibility changes only when the fade ends, so the view stays on screen
                    // while it fades out.
                    view.animate()
                            .alpha(0f)
                            .setDuration(600L)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    view.visibility = if (ifDisableOnlyInvisibly) View.INVISIBLE else View.GONE
                                }
                            }).start()
                }
            } else {
                view.visibility = if (ifDisableOnlyInvisibly) View.INVISIBLE else View.GONE
                // Leaving alpha at 0 means a later animated enable fades in, instead of finding
                // alpha 1 and appearing at once.
                view.alpha = 0f
            }
        }
    }

    /**
     * Shows the title string as an error, vibrates and returns true in every case; subclasses
     * override this to change what back does.
     */
    open fun onBackPressed(): Boolean {
        showError(getTitleResId())
        Vibration.vibrateShort()
        return true
    }

    fun updateFabIcon() {
        // The fab belongs to the activity and is shared by all pages, so only the current page may
        // set its icon.
        if (isCurrentPage) {
            fab.setImageResource(getFabImageResId())
        }
    }

    override fun onRequestStateChanged(request: RouteConfig, state: LoadState) {
        runWhenReady {
            // Only STARTED and FINISHED are acted on, and both are deferred through runWhenReady;
            // any other state is ignored.
            when (state) {
                LoadState.STARTED -> setFabEnabled(true)
                LoadState.FINISHED -> onRequestFinished()
                else -> Unit
            }
        }
    }

    /**
     * The permission callbacks do nothing here; subclasses override the ones they need.
     */
    override fun onPermissionDenied(permission: PermissionHelper.PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
    }

    override fun onPermissionGranted(permission: PermissionHelper.PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
    }

    override fun onPermissionRationale(permission: PermissionHelper.PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is created first, so the replay below can update it.
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // Replay the last request so the new view shows its current state
        if (requestManager.hasConfig()) {
            // Safe to require here because hasConfig was checked just above.
            val conf = requestManager.requireConfig()
            onRequestStateChanged(conf, LoadState.STARTED)
            // The result is delivered before the FINISHED replay, so onRequestFinished runs after
            // onDepartureSelected has seen it.
            requestManager.result?.let { onDepartureSelected(conf, it, it.payload, false) }
            onRequestStateChanged(conf, LoadState.FINISHED)
        }
        // The current GPS state is pushed now, so the page does not wait for the next GPS change.
        onGpsStateChanged(GpsProviderReceiver.instance.isGpsEnabled())
        return v
    }

    override fun onStart() {
        super.onStart()
        // Every subscription made here is removed in onStop, so events reach the page only while
        // it is started.
        presenter.observable.subscribe(this)
        // The matching removeListener is in onStop.
        requestManager.addListener(this)
        EventBus.instance.subscribe(this)
        GpsProviderReceiver.instance.subscribe(this)
        PermissionHelper.instance.subscribe(this)
    }

    override fun onStop() {
        // Unsubscribes everything onStart subscribed, so events
        // stop while the screen is not visible.
        requestManager.removeListener(this)
        EventBus.instance.unsubscribe(this)
        GpsProviderReceiver.instance.unsubscribe(this)
        PermissionHelper.instance.unsubscribe(this)
        // The presenter is unsubscribed last, and super.onStop runs only after all listeners are
        // removed.
        presenter.observable.unsubscribe(this)
        super.onStop()
    }

    /**
     * Runs through runWhenReady when FINISHED arrives, both for live requests and for the replay
     * in onCreateView.
     */
    abstract fun onRequestFinished()

    /** A page that does nothing with the shared fab leaves its clicks unhandled. */
    override fun onFabClicked(): Boolean = false

    /**
     * Long clicks are left unhandled by default as well.
     */
    override fun onFabLongClicked(): Boolean = false

}
