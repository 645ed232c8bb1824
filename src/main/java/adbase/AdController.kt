/*
 * Wraps one ad view for a screen. A presenter subclass supplies configureViews and the lifecycle
 * and result hooks. This base registers itself on the owner's lifecycle, stores the callbacks each
 * loadAd call hands it, and routes the shared AdListener's loaded, failed and opened events to
 * onAdShown, onAdFailed and the opened callback. The expected order is initialize once per
 * process, then loadAd, whose first call runs configureViews.
 */
package adbase

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

/**
 * Base of the ad presenters ([ads.BannerAdPresenter], [ads.NativeAdPresenter]): holds the ad view,
 * its unit-id string resource and the caller's callbacks, follows the owner's lifecycle (pause,
 * resume, destroy) and turns the ad listener's answers into [onAdShown] and [onAdFailed].
 *
 * [yellowView] is the view whose background marks the ad's place ([placeholderAppearance]) when no
 * ad is shown and the build keeps the placeholder.
 */
abstract class AdController<V : View>(
    lifecycle: LifecycleOwner,
    protected val adView: V,
    protected val adUnitRes: Int,
    private val yellowView: View = adView
) : DefaultLifecycleObserver {

    //region State the presenters read
    protected val context: Context get() = adView.context

    /**
     * This is a getter, not a stored value, so every read builds a fresh request.
     */
    protected val adRequest: AdRequest
        get() = AdRequest.Builder().build()

    protected val placeholderAppearance: Int = Color.YELLOW

    protected val defaultAppearance: Int = Color.TRANSPARENT

    /**
     * Only loadAd sets this and errorCallback, and each call replaces both, so a later call that
     * passes null drops an earlier callback.
     */
    protected var loadedCallback: (() -> Unit)? = null
        private set

    protected var errorCallback: (() -> Unit)? = null
        private set

    /**
     * Only the two-argument loadAd sets this; the other overloads leave it as it was.
     */
    private var openedCallback: (() -> Unit)? = null

    protected var isDestroyed: Boolean = false
        private set

    /**
     * Keeps configureViews to the first loadAd of this controller.
     */
    private var isConfigured: Boolean = false

    /** Ads are asked for only once [initialize] ran and while the owner is not destroyed. */
    protected val canLoadAd: Boolean get() = isInitialized && !isDestroyed

    protected val adListener: AdListener = object : AdListener() {
        override fun onAdLoaded() = onAdShown()

        override fun onAdFailedToLoad(error: LoadAdError) = onAdFailed(error)

        override fun onAdOpened() {
            openedCallback?.invoke()
        }
    }
    //endregion

    init {
        // Because the controller observes from construction, pause, resume and destroy reach the
        // hooks without the presenter registering anything.
        lifecycle.lifecycle.addObserver(this)
    }

    //region Presenter hooks
    /** Hands the ad view its size, unit id, listener or asset views; runs once, before the first load. */
    protected abstract fun configureViews()

    protected abstract fun onPause()

    protected abstract fun onResume()

    protected abstract fun onDestroy()

    protected abstract fun onAdShown()

    protected open fun onAdFailed(error: LoadAdError) {}
    //endregion

    //region Loading
    /**
     * Asks for [count] ads; [onLoaded] runs when one is shown, [onError] when none is. Presenters
     * call this first, then load.
     */
    open fun loadAd(count: Int = 1, onLoaded: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        if (!isConfigured) {
            configureViews()
            isConfigured = true
        }
        loadedCallback = onLoaded
        errorCallback = onError
    }

    /** Loads one ad; [onAdOpened] runs when the user opens it. */
    fun loadAd(onAdLoaded: () -> Unit, onAdOpened: () -> Unit) {
        // Stored before delegating, because the one-argument overload never touches it.
        openedCallback = onAdOpened
        loadAd(onLoaded = onAdLoaded)
    }

    /** Loads one ad, running [onLoaded] once it is shown. */
    fun attach(onLoaded: () -> Unit) = loadAd(onLoaded = onLoaded)

    protected fun setAppearance(appearance: Int) {
        yellowView.setBackgroundColor(appearance)
    }
    //endregion

    //region Lifecycle
    override fun onPause(owner: LifecycleOwner) = onPause()

    override fun onResume(owner: LifecycleOwner) = onResume()

    override fun onDestroy(owner: LifecycleOwner) {
        // The flag is raised before the hook runs, so canLoadAd is already false inside onDestroy.
        // Removing the observer stops any later event.
        isDestroyed = true
        owner.lifecycle.removeObserver(this)
        onDestroy()
    }
    //endregion

    companion object {
        /**
         * Shared by every controller in the process and never cleared, so one initialize enables
         * loading for all of them.
         */
        private var isInitialized: Boolean = false

        /** Starts the ads SDK once for the app (from AppCore.onInit); [onInitialized] runs after. */
        fun initialize(context: Context, onInitialized: (() -> Unit)?) {
            MobileAds.initialize(context)
            // Raised as soon as MobileAds.initialize returns, without waiting for the SDK to
            // report completion. onInitialized then runs right away on the same thread.
            isInitialized = true
            onInitialized?.invoke()
        }

        /** Loads one ad through [adHelper], running [onLoaded] once it is shown. */
        fun loadAd(adHelper: AdController<*>, onLoaded: () -> Unit) = adHelper.loadAd(onLoaded = onLoaded)
    }
}
