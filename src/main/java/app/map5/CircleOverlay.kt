/*
 * Builds circle overlay options for both the Google and the Huawei map SDK from one set of
 * optional settings. Each SDK's options object is created lazily on first request and then reused,
 * so later calls return the same instance. A null setting means its setter is never called, and
 * that option keeps the SDK's own default. Both builders apply the settings in the same order.
 */
package app.map5

import app.extension.ProviderBase
import app.maps.GoogleMapProvider
import app.maps.HuaweiMapProvider
import com.huawei.hms.maps.model.CircleOptions

class CircleOverlay(
        private val location: Pair<Double, Double>? = null,
        private val radius: Double? = null,
        private val strokeColor: Int? = null,
        private val strokeWidth: Float? = null,
        private val fillColor: Int? = null,
        private val zIndex: Float? = null,
        private val visible: Boolean? = null,
        clickable: Boolean? = null,
        private val strokePattern: List<Any>? = null,
        tag: Any? = null) : ProviderBase(clickable, tag) {
    /**
     * Built on the first createTripResult call. The lazy lambda captures the clickable constructor
     * parameter, because clickable is passed to ProviderBase rather than stored as a field here.
     */
    private val mapBuilder by lazy { buildMapCircle(clickable) }
    /**
     * Built on the first createStopResult call, independently of mapBuilder, so asking for one SDK
     * never builds the other.
     */
    private val mapOptions by lazy { buildCircleOptions(clickable) }

    // properties are qualified where the options' own getters would shadow them
    private fun buildMapCircle(clickable: Boolean?) = com.google.android.gms.maps.model.CircleOptions().apply {
        // with brings GoogleMapProvider's toLatLng into scope, so the Pair location converts to
        // that SDK's LatLng.
        with(GoogleMapProvider) {
            location?.run { this@apply.center(toLatLng(this)) }
            this@CircleOverlay.radius?.let { double -> this@apply.radius(double) }
            this@CircleOverlay.strokeColor?.let { int -> this@apply.strokeColor(int) }
            this@CircleOverlay.strokeWidth?.let { float -> this@apply.strokeWidth(float) }
            this@CircleOverlay.fillColor?.let { int -> this@apply.fillColor(int) }
            this@CircleOverlay.zIndex?.let { float -> this@apply.zIndex(float) }
            visible?.let { boolean -> this@apply.visible(boolean) }
            clickable?.let { boolean -> this@apply.clickable(boolean) }
            // The cast is unchecked and no element is verified here, so strokePattern must hold
            // the PatternItem type of the SDK whose options are requested.
            @Suppress("UNCHECKED_CAST")
            this@CircleOverlay.strokePattern?.let { strokePattern ->
                this@apply.strokePattern(strokePattern as List<com.google.android.gms.maps.model.PatternItem>)
            }
        }
    }

    /**
     * Returns the cached Google options; repeated calls hand back the same object.
     */
    override fun createTripResult(): com.google.android.gms.maps.model.CircleOptions = mapBuilder

    /**
     * Mirrors buildMapCircle for the Huawei SDK, with toLatLng taken from HuaweiMapProvider.
     */
    private fun buildCircleOptions(clickable: Boolean?) = CircleOptions().apply {
        with(HuaweiMapProvider) {
            location?.run { this@apply.center(toLatLng(this)) }
            this@CircleOverlay.radius?.let { double -> this@apply.radius(double) }
            this@CircleOverlay.strokeColor?.let { int -> this@apply.strokeColor(int) }
            this@CircleOverlay.strokeWidth?.let { float -> this@apply.strokeWidth(float) }
            this@CircleOverlay.fillColor?.let { int -> this@apply.fillColor(int) }
            this@CircleOverlay.zIndex?.let { float -> this@apply.zIndex(float) }
            visible?.let { boolean -> this@apply.visible(boolean) }
            clickable?.let { boolean -> this@apply.clickable(boolean) }
            @Suppress("UNCHECKED_CAST")
            this@CircleOverlay.strokePattern?.let { strokePattern ->
                this@apply.strokePattern(strokePattern as List<com.huawei.hms.maps.model.PatternItem>)
            }
        }
    }

    /**
     * Returns the cached Huawei options.
     */
    override fun createStopResult() = mapOptions
}
