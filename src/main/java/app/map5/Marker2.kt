/*
 * Describes one map marker with every setting optional and turns it into marker options for either
 * of two map SDKs, Google Maps or Huawei HMS. The constructor values are read only by two
 * companion builders, each wrapped in a lazy property, so each SDK's options object is built on
 * the first call to its override and that same object is returned on later calls. Both builders
 * copy only non-null values, leaving the SDK default for everything else, and apply them in the
 * same order.
 */
package app.map5

import com.google.android.gms.maps.model.BitmapDescriptor as GoogleBitmapDescriptor
import com.google.android.gms.maps.model.MarkerOptions as GoogleMarkerOptions
import android.graphics.Bitmap
import app.extension.ProviderBase
import app.maps.GoogleMapProvider
import app.maps.HuaweiMapProvider
import com.huawei.hms.maps.model.BitmapDescriptor
import com.huawei.hms.maps.model.MarkerOptions

class Marker2(
    private val position: Pair<Double, Double>? = null,
    private val title: String? = null,
    private val snippet: String? = null,
    private val icon: Bitmap? = null,

    private val iconAsDescriptor: Any? = null,

    private val anchorU: Float? = null,
    private val anchorV: Float? = null,
    private val draggable: Boolean? = null,
    private val visible: Boolean? = null,
    private val flat: Boolean? = null,
    private val rotation: Float? = null,
    private val infoWindowAnchorU: Float? = null,
    private val infoWindowAnchorV: Float? = null,
    private val alpha: Float? = null,
    private val zIndex: Float? = null,
    tag: Any? = null
) : ProviderBase(clickable = null, tag = tag) {
    /**
     * Being lazy, the Google builder runs once, on first access, and any change a caller makes to
     * the returned options is still there in what the next call returns.
     */
    private val wrapperOptions = lazy { buildWrapperOptions(this) }
    private val platformOptions = lazy { buildPlatformOptions(this) }

    override fun createTripResult(): GoogleMarkerOptions {
        return wrapperOptions.value

    }

    override fun createStopResult(): MarkerOptions {
        return platformOptions.value
    }

    companion object {
        private fun buildWrapperOptions(builder: Marker2): GoogleMarkerOptions {
            return GoogleMarkerOptions().apply {
                val provider = GoogleMapProvider.instance
                // The pair is converted by the provider's toLatLng; a null position sets no
                // position at all on the options.
                builder.position?.let { position(provider.toLatLng(it)) }
                builder.zIndex?.let { zIndex(it) }
                builder.icon?.let { icon(provider.run { it.toBitmapDescriptor() }) }
                // If both icon and iconAsDescriptor are given, this descriptor is applied second
                // and replaces the bitmap icon. It must be a Google BitmapDescriptor, or the cast throws.
                builder.iconAsDescriptor?.let { icon(it as GoogleBitmapDescriptor) }
                // The anchor is set only when both coordinates are given; for example anchorU =
                // 0.5f with anchorV = null makes no anchor call, and the SDK default stays.
                if (builder.anchorU != null && builder.anchorV != null) anchor(
                    builder.anchorU,
                    builder.anchorV
                )
                // The same both-or-neither rule as the anchor applies here.
                if (builder.infoWindowAnchorU != null && builder.infoWindowAnchorV != null)
                    infoWindowAnchor(builder.infoWindowAnchorU, builder.infoWindowAnchorV)
                builder.title?.let { title(it) }
                builder.snippet?.let { snippet(it) }
                builder.draggable?.let { draggable(it) }
                builder.visible?.let { visible(it) }
                builder.flat?.let { flat(it) }
                builder.rotation?.let { rotation(it) }
                builder.alpha?.let { alpha(it) }
            }
        }

        private fun buildPlatformOptions(builder: Marker2): MarkerOptions {
            return MarkerOptions().apply {
                val provider = HuaweiMapProvider.instance
                builder.position?.let { position(provider.toLatLng(it)) }
                builder.zIndex?.let { zIndex(it) }
                builder.icon?.let { icon(provider.run { it.toBitmapDescriptor() }) }
                // As on the Google side, a descriptor given here replaces the bitmap icon from the
                // line above, and it must be an HMS BitmapDescriptor or the cast throws.
                builder.iconAsDescriptor?.let { icon(it as BitmapDescriptor) }
                if (builder.anchorU != null && builder.anchorV != null) anchor(
                    builder.anchorU,
                    builder.anchorV
                )
                if (builder.infoWindowAnchorU != null && builder.infoWindowAnchorV != null) infoWindowAnchor(
                    builder.infoWindowAnchorU,
                    builder.infoWindowAnchorV
                )
                builder.title?.let { title(it) }
                builder.snippet?.let { snippet(it) }
                builder.draggable?.let { draggable(it) }
                builder.visible?.let { visible(it) }
                builder.flat?.let { flat(it) }
                builder.rotation?.let { rotation(it) }
                builder.alpha?.let { alpha(it) }
            }
        }
    }
}
