/*
 * Shows a Google Mobile Ads AdView banner on top of AdController. configureViews fills in any
 * missing size or unit id and attaches the shared listener. loadAd then either requests an ad or,
 * when canLoadAd is false, settles the banner at once. Pause, resume and destroy are forwarded to
 * the AdView. A shown ad slides the banner in, and a failed one gets the same placeholder-or-hide
 * choice as a blocked load. Every outcome ends in animateVisibility, which fires loadedCallback
 * when the banner is shown and errorCallback when it is hidden.
 */
package ads

import adbase.AdController
import androidx.lifecycle.LifecycleOwner
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.runtime.AppConfig
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

class BannerAdPresenter(
    lifecycle: LifecycleOwner,
    bannerView: AdView,
    bannerId: Int,
    yellowView: View = bannerView
) : AdController<AdView>(lifecycle, bannerView, bannerId, yellowView) {
    override fun configureViews() {
        // Only gaps are filled, so a size or unit id already set on the view is kept.
        if (adView.adSize == null) {
            adView.adSize = AdSize.BANNER
        }

        if (adView.adUnitId.isNullOrEmpty()) {
            adView.adUnitId = context.resources.getString(adUnitRes)
        }

        adView.setAdListener(adListener)
    }

    override fun loadAd(count: Int, onLoaded: (() -> Unit)?, onError: (() -> Unit)?) {
        super.loadAd(count, onLoaded, onError)
        // When canLoadAd is false no request is sent. The placeholder is shown if AppConfig
        // enables it, and otherwise the banner is hidden.
        if (canLoadAd) {
            adView.loadAd(adRequest)
        } else if (AppConfig.isPlaceholderEnabled()) {
            setAppearance(placeholderAppearance)
            animateVisibility(true)
        } else {
            setAppearance(defaultAppearance)
            animateVisibility(false)
        }
    }

    override fun onPause() {
        adView.pause()
    }

    override fun onResume() {
        adView.resume()
    }

    override fun onDestroy() {
        adView.destroy()
    }

    override fun onAdShown() {
        animateVisibility(true)
    }

    override fun onAdFailed(error: LoadAdError) {
        super.onAdFailed(error)
        // This makes the same choice as a blocked load, so a failure with placeholders enabled
        // still ends in loadedCallback through animateVisibility(true).
        if (AppConfig.isPlaceholderEnabled()) {
            setAppearance(placeholderAppearance)
            animateVisibility(true)
        } else {
            setAppearance(defaultAppearance)
            animateVisibility(false)
        }
    }

    private fun animateVisibility(isVisible: Boolean, animationTimeMillis: Long = 600L) {
        // Slides the banner in or out from the bottom edge (Gravity.BOTTOM = 80)
        val transition: Transition = Slide(Gravity.BOTTOM).apply {
            setDuration(animationTimeMillis)
            addTarget(adView)
        }
        // The parent is cast to ViewGroup. The delayed transition animates the visibility change
        // made on the next line.
        TransitionManager.beginDelayedTransition(adView.parent as ViewGroup, transition)
        adView.visibility = if (isVisible) View.VISIBLE else View.GONE
        // A placeholder counts as shown, so loadedCallback runs for it too, even after a failed
        // load.
        if (isVisible) {
            loadedCallback?.invoke()
        } else {
            errorCallback?.invoke()
        }
    }
}
