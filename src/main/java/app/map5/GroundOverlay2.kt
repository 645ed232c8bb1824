package app.map5

import android.graphics.Bitmap
import android.location.Location
import app.extension.ProviderBase
import app.maps.GoogleMapProvider
import app.maps.HuaweiMapProvider
import com.huawei.hms.maps.model.GroundOverlayOptions

/**
 * Ground overlay options that are built both for the Google and for the Huawei map.
 *
 * @param image The image to place on the ground.
 * @param location The position of the center of the ground overlay.
 * @param width The width of the ground overlay.
 * @param height The height of the ground overlay.
 * @param bounds The bounds of the ground overlay.
 * @param bearing The bearing of the ground overlay in degrees clockwise from north.
 * @param zIndex The z-index of the ground overlay.
 * @param visible Whether this ground overlay is visible.
 * @param transparency The transparency of the ground overlay. 0=completely opaque and 1=completely
 * transparent.
 * @param anchorU The horizontal anchor point in image coordinates; applied only together with [anchorV].
 * @param anchorV The vertical anchor point in image coordinates; applied only together with [anchorU].
 * @param clickable Whether this ground overlay is clickable.
 *
 * @see [com.google.android.gms.maps.model.GroundOverlayOptions]
 * @see [com.huawei.hms.maps.model.GroundOverlayOptions]
 */
class GroundOverlay2(
        private val image: Bitmap? = null,
        private val location: Location? = null,
        private val width: Float = 0f,
        private val height: Float = 0f,
        private val bounds: Pair<Pair<Double, Double>, Pair<Double, Double>>? = null,
        private val bearing: Float? = null,
        private val zIndex: Float? = null,
        private val visible: Boolean? = null,
        private val transparency: Float? = null,
        private val anchorU: Float? = null,
        private val anchorV: Float? = null,
        clickable: Boolean? = null,
        tag: Any? = null) : ProviderBase(clickable, tag) {
    /**
     * Each set of options is built once on first use and reused afterwards.
     */
    private val mapBuilder by lazy { buildGroundOverlayBuilder(clickable) }
    private val mapOptions by lazy { buildGroundOverlayOptions(clickable) }

    // properties are qualified where the options' own getters would shadow them
    private fun buildGroundOverlayBuilder(clickable: Boolean?) = com.google.android.gms.maps.model.GroundOverlayOptions().apply {
        with(GoogleMapProvider) {
            this@GroundOverlay2.image?.run { this@apply.image(this.toBitmapDescriptor()) }
            // An anchor is applied only when both coordinates are given; a single one is ignored.
            if(this@GroundOverlay2.anchorU != null && this@GroundOverlay2.anchorV != null) this@apply.anchor(this@GroundOverlay2.anchorU, this@GroundOverlay2.anchorV)
            // Width and height are used only together with location, and default to 0.
            this@GroundOverlay2.location?.let { this@apply.position(it.toLatLngFromLocation(), this@GroundOverlay2.width, this@GroundOverlay2.height) }
            // Applied after position, so when both location and bounds are given both are passed
            // on to the options.
            this@GroundOverlay2.bounds?.run { this@apply.positionFromBounds(this.toLatLngBounds()) }
            this@GroundOverlay2.bearing?.let { float -> this@apply.bearing(float) }
            this@GroundOverlay2.zIndex?.let { float -> this@apply.zIndex(float) }
            visible?.let { boolean -> this@apply.visible(boolean) }
            this@GroundOverlay2.transparency?.let { float -> this@apply.transparency(float) }
            clickable?.let { boolean -> this@apply.clickable(boolean) }
        }
    }

    /**
     * Options for the Google map.
     */
    override fun createTripResult(): com.google.android.gms.maps.model.GroundOverlayOptions = mapBuilder

    private fun buildGroundOverlayOptions(clickable: Boolean?) = GroundOverlayOptions().apply {
        with(HuaweiMapProvider) {
            this@GroundOverlay2.image?.run { this@apply.image(this.toBitmapDescriptor()) }
            // Same anchor rule as the Google builder: both coordinates are needed.
            if(this@GroundOverlay2.anchorU != null && this@GroundOverlay2.anchorV != null) this@apply.anchor(this@GroundOverlay2.anchorU, this@GroundOverlay2.anchorV)
            // Width and height are used only together with location.
            this@GroundOverlay2.location?.let { this@apply.position(it.toLatLngFromLocation(), this@GroundOverlay2.width, this@GroundOverlay2.height) }
            // Applied after position, as in the Google builder.
            this@GroundOverlay2.bounds?.run { this@apply.positionFromBounds(this.toLatLngBounds()) }
            this@GroundOverlay2.bearing?.let { float -> this@apply.bearing(float) }
            this@GroundOverlay2.zIndex?.let { float -> this@apply.zIndex(float) }
            visible?.let { boolean -> this@apply.visible(boolean) }
            this@GroundOverlay2.transparency?.let { float -> this@apply.transparency(float) }
            clickable?.let { boolean -> this@apply.clickable(boolean) }
        }
    }

    /**
     * Options for the Huawei map.
     */
    override fun createStopResult() = mapOptions
}
