/*
 * Loads Google native ads through an AdLoader and renders them into a NativeAdView with the
 * private NativeAdBinder. The loader is built once in init; it sends each delivered ad to
 * bindNativeAd and load events to the shared adListener. configureViews must run before any ad
 * binds or the fallback runs, because both use the lateinit binder. bindNativeAd fills the asset
 * views, hides empty ones, attaches the ad and reveals the view after a delay. Blocked and failed
 * loads go through showFallback. The last bound NativeAd is kept so it can be destroyed when it is
 * replaced or when the screen is destroyed.
 */
package ads

import log.LogFacade
import adbase.AdController
import androidx.lifecycle.LifecycleOwner
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.textview.MaterialTextView
import hu.hd.jalterix.R
import hu.hd.jalterix.view.textview.CustomEvaporateTextView

class NativeAdPresenter(
    lifecycle: LifecycleOwner,
    nativeView: NativeAdView,
    nativeId: Int,
    yellowView: View = nativeView
) : AdController<NativeAdView>(lifecycle, nativeView, nativeId, yellowView) {
    /**
     * Assigned in configureViews. Reading it before then throws because it is lateinit.
     */
    private lateinit var binder: NativeAdBinder
    private val adLoader: AdLoader
    /**
     * Holds the ad currently attached to the view. It is destroyed and replaced on each new bind,
     * and cleared in onDestroy.
     */
    private var nativeAd: NativeAd? = null

    init {
        // nativeId is read as a string resource holding the ad unit id.
        val adLoaderBuilder = AdLoader.Builder(context, context.getString(nativeId))
            .apply {
                forNativeAd { nativeAd ->
                    bindNativeAd(nativeAd)
                }
                withAdListener(adListener)
                withNativeAdOptions(NativeAdOptions.Builder().build())
            }

        adLoader = adLoaderBuilder.build()
    }

    override fun configureViews() {
        // Each asset view is registered with the NativeAdView so the SDK can tie clicks and
        // impressions to it. An optional view is passed as null when the layout lacks its id.
        binder = NativeAdBinder(adView).apply {
            adView.setIconView(getIconView())
            adView.setHeadlineView(getHeadlineView())
            adView.setAdvertiserView(getAdvertiserView())
            adView.setStarRatingView(getStarRatingView())
            adView.setBodyView(getBodyView())
            adView.setMediaView(getMediaView())
            adView.setPriceView(getPriceView())
            adView.setStoreView(getStoreView())
            // The whole adAction container is registered as the call-to-action view, while the
            // text itself is written to its text1 child.
            adView.setCallToActionView(getCallToActionView())
        }
    }

    override fun loadAd(count: Int, onLoaded: (() -> Unit)?, onError: (() -> Unit)?) {
        super.loadAd(count, onLoaded, onError)
        if (canLoadAd) {
            // count is passed to loadAds, so several ads may arrive. Each one goes through
            // bindNativeAd in turn and replaces the previous one.
            adLoader.loadAds(adRequest, count)
        } else {
            showFallback()
        }
    }

    /**
     * Left empty, so the native view receives no pause or resume calls.
     */
    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onDestroy() {
        // Releases the current ad and the ad view when the screen is destroyed.
        nativeAd?.destroy()
        adView.destroy()
        nativeAd = null
    }

    override fun onAdShown() {
    }

    override fun onAdFailed(error: LoadAdError) {
        super.onAdFailed(error)

        // The tag is passed as a function reference and the message as a lambda, not as built
        // strings.
        LogFacade.error(tag = ::logTag, message = { errorDescription(error) })

        showFallback()
    }

    /**
     * Three cases share this path: blocked loads, failed loads and ads that arrive after destroy.
     * It applies the placeholder appearance, hides the whole native view and reports through
     * errorCallback.
     */
    private fun showFallback() {
        setAppearance(placeholderAppearance)
        binder.hide()
        errorCallback?.invoke()
    }

    /**
     * Looks up the asset views once from the NativeAdView, writes ad assets into them and decides
     * which ones are visible.
     */
    private class NativeAdBinder(private val nativeView: NativeAdView) {
        private val context: Context get() = nativeView.context
        private val resources: Resources get() = context.resources

        /**
         * Every lookup here is nullable, so a layout may omit any of these ids and the matching
         * setter does nothing.
         */
        private val iconView: AppCompatImageView? = nativeView.findViewById(R.id.adIcon)
        private val headlineView: TextView? = nativeView.findViewById(R.id.adTitle)
        private val advertiserView: TextView? = nativeView.findViewById(R.id.ad_advertiser)
        private val starRatingView: AppCompatRatingBar? = nativeView.findViewById(R.id.adRating)
        private val bodyView: MaterialTextView? = nativeView.findViewById(R.id.adBody)
        private val mediaView: MediaView? = nativeView.findViewById(R.id.adMedia)
        private val priceView: MaterialTextView? = nativeView.findViewById(R.id.adPrice)
        private val storeView: MaterialTextView? = nativeView.findViewById(R.id.adStore)
        /**
         * Non-null: layouts must contain adAction, or construction fails.
         */
        private val callToActionContainer: View = nativeView.findViewById(R.id.adAction)

        // The container's own text1 child if present, otherwise the container itself
        private val callToActionView: TextView? =
            (callToActionContainer.findViewById<View?>(android.R.id.text1) ?: callToActionContainer) as TextView?

        fun getIconView(): AppCompatImageView? = iconView
        fun getHeadlineView(): TextView? = headlineView
        fun getAdvertiserView(): TextView? = advertiserView
        fun getStarRatingView(): AppCompatRatingBar? = starRatingView
        fun getBodyView(): MaterialTextView? = bodyView
        fun getMediaView(): MediaView? = mediaView
        fun getPriceView(): MaterialTextView? = priceView
        fun getStoreView(): MaterialTextView? = storeView
        fun getCallToActionView(): View = callToActionContainer

        /**
         * A missing icon falls back to default_ad_icon, so no earlier icon is left behind.
         */
        fun setIcon(iconDrawable: Drawable?) {
            iconView?.setImageDrawable(
                iconDrawable ?: resources.getDrawable(R.drawable.default_ad_icon)
            )
        }

        fun setAdvertiser(advertiser: String?) {
            // A CustomEvaporateTextView gets animated text, and other views get the text directly.
            // In both cases null becomes an empty string.
            advertiserView.let { advertiserTextView ->
                if (advertiserTextView is CustomEvaporateTextView) {
                    advertiserTextView.animateText(advertiser ?: "")
                } else {
                    advertiserTextView?.text = advertiser ?: ""
                }
            }
        }

        fun setBody(body: String?) {
            bodyView?.text = body
        }

        fun setCallToAction(callToAction: String?) {
            callToActionView?.text = callToAction
        }

        fun setHeadline(headline: String?) {
            // A null headline is replaced by the headline string resource.
            headlineView?.let { headlineTextView ->
                val finalHeadline = headline ?: resources.getString(R.string.headline)
                if (headlineTextView is CustomEvaporateTextView) {
                    headlineTextView.animateText(finalHeadline)
                } else {
                    headlineTextView.text = finalHeadline
                }
            }
        }

        fun setMedia(mediaContent: MediaContent?, scaleType: ImageView.ScaleType?) {
            mediaView?.let { mediaView ->
                mediaView.setMediaContent(mediaContent)
                // A null scale type leaves the MediaView's current one in place.
                if (scaleType != null) {
                    mediaView.setImageScaleType(scaleType)
                }
            }
        }

        fun setPrice(price: String?) {
            priceView?.text = price
        }

        fun setStarRating(starRating: Number?) {
            // Null, zero and negative ratings all become -1, so the rating > 0 check in
            // updateVisibility hides the bar. For example, 4.5 stays 4.5 and 0 becomes -1.
            val finalStarRating = starRating?.toFloat() ?: -1f
            starRatingView?.rating = finalStarRating.takeIf { it > 0f } ?: -1f
        }

        fun setStore(store: String?) {
            storeView?.text = store
        }

        fun setNativeAd(nativeAd: NativeAd) {
            nativeView.setNativeAd(nativeAd)
        }

        /**
         * Must run after the setters because it reads back what they wrote. Media is hidden
         * without content, the rating bar at or below zero, and text views with null or empty
         * text.
         */
        fun updateVisibility() {
            mediaView?.let { mediaView ->
                mediaView.visibility =
                    when (mediaView.mediaContent) {
                        null -> View.GONE
                        else -> View.VISIBLE
                    }
            }

            starRatingView?.let { starRatingView ->
                starRatingView.visibility =
                    when (starRatingView.rating > 0f) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
            }

            bodyView?.let { bodyView ->
                bodyView.visibility =
                    when (bodyView.text.isNullOrEmpty()) {
                        true -> View.GONE
                        else -> View.VISIBLE
                    }
            }

            // The container follows the text of callToActionView, which is the container itself
            // when it has no text1 child.
            callToActionContainer.visibility =
                when (callToActionView!!.text.isNullOrEmpty()) {
                    true -> View.GONE
                    else -> View.VISIBLE
                }

            priceView?.let { priceView ->
                priceView.visibility =
                    when (priceView.text.isNullOrEmpty()) {
                        true -> View.GONE
                        else -> View.VISIBLE
                    }
            }

            storeView?.let { storeView ->
                storeView.visibility =
                    when (storeView.text.isNullOrEmpty()) {
                        true -> View.GONE
                        else -> View.VISIBLE
                    }
            }
        }

        fun hide() {
            nativeView.visibility = View.GONE
        }

        /**
         * Returns the result of postDelayed, which is false when the runnable could not be queued.
         */
        fun postRevealDelayed(delayMillis: Int = 500): Boolean =
            nativeView.postDelayed({ revealView() }, delayMillis.toLong())

        private fun revealView() {
            // If the view was detached during the delay, its visibility is left unchanged.
            if (nativeView.isAttachedToWindow) {
                nativeView.visibility = View.VISIBLE
            }
        }
    }

    private fun bindNativeAd(nativeAd: NativeAd) {
        // The presenter was destroyed before the ad arrived
        if (isDestroyed) {
            // Nothing will hold this ad, so it is released at once and the fallback reports the
            // failure.
            nativeAd.destroy()
            showFallback()
            return
        }

        // Order matters here. updateVisibility reads the values just set, and the ad is attached
        // only after its views are filled. loadedCallback fires before the delayed reveal actually
        // shows the view.
        with(binder) {
            setIcon(nativeAd.icon?.drawable)
            setAdvertiser(nativeAd.advertiser)
            setBody(nativeAd.body)
            setCallToAction(nativeAd.callToAction)
            setHeadline(nativeAd.headline)
            setMedia(nativeAd.mediaContent, ImageView.ScaleType.CENTER_CROP)
            setPrice(nativeAd.price)
            setStarRating(nativeAd.starRating)
            setStore(nativeAd.store)
            updateVisibility()
            setNativeAd(nativeAd)
            // This resolves to the presenter's own setAppearance, because the binder has no such
            // method.
            setAppearance(defaultAppearance)
            postRevealDelayed()
            loadedCallback?.invoke()
        }

        // Kept so onDestroy can release it; the previously bound ad is released first.
        this.nativeAd?.destroy()
        this.nativeAd = nativeAd
    }

    private fun logTag(): String {
        return "GOOGLE_AD"
    }

    private fun errorDescription(error: LoadAdError): String {
        // For example, code 3 with message No fill gives: code => 3 message => 'No fill'.
        return "code => ${error.code} message => '${error.message}'"
    }
}
