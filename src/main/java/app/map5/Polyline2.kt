/*
 * Describes a polyline whose points come from a supplier function and builds polyline options for
 * Google Maps or Huawei HMS from it. Each SDK's options are built lazily on first request and then
 * reused, and only non-null settings are applied.
 */
package app.map5

import com.google.android.gms.maps.model.Cap as GoogleCap
import com.google.android.gms.maps.model.PolylineOptions as GooglePolylineOptions
import app.extension.ProviderBase
import app.maps.GoogleMapProvider
import app.maps.HuaweiMapProvider
import com.huawei.hms.maps.model.Cap
import com.huawei.hms.maps.model.PatternItem
import com.huawei.hms.maps.model.PolylineOptions

/**
 * Width defaults to 10f rather than null, so Polyline2() still sets width 10 on both SDKs; pass
 * width = null to keep the SDK default.
 */
class Polyline2(
    private val points: (() -> List<Pair<Double, Double>>?)? = null,
    private val width: Float? = 10f,
    private val color: Int? = null,
    private val zIndex: Float? = null,
    private val visible: Boolean? = null,
    private val geodesic: Boolean? = null,
    clickable: Boolean? = null,
    private val startCap: Any? = null,
    private val endCap: Any? = null,
    private val jointType: Int? = null,
    private val pattern: List<Any>? = null,
    tag: Any? = null
) : ProviderBase(clickable, tag) {
    private val wrapperOptions = lazy { buildWrapperOptions(this, cl = clickable) }
    private val platformOptions = lazy { buildPlatformOptions(this, cl = clickable) }

    override fun createTripResult(): GooglePolylineOptions {
        return wrapperOptions.value

    }

    override fun createStopResult(): PolylineOptions {
        return platformOptions.value
    }

    companion object {
        private fun buildWrapperOptions(builder: Polyline2, cl: Boolean?): GooglePolylineOptions {
            return GooglePolylineOptions().apply {
                val provider = GoogleMapProvider.instance
                // The supplier is called here, at build time, so each SDK builder calls it once
                // and sees whatever it returns then; a null supplier or a null result adds no
                // points.
                builder.points?.invoke()?.forEach { add(provider.toLatLng(it)) }
                builder.width?.let { width(it) }
                builder.color?.let { color(it) }
                builder.zIndex?.let { zIndex(it) }
                builder.visible?.let { visible(it) }
                builder.geodesic?.let { geodesic(it) }
                cl?.let { clickable(it) }
                // Both caps must be Google Cap instances for this provider, or the cast throws.
                builder.startCap?.let { startCap(it as GoogleCap) }
                builder.endCap?.let { endCap(it as GoogleCap) }
                builder.jointType?.let { jointType(it) }
                // Only the List type is checked by this cast; the elements must be Google
                // PatternItem objects.
                builder.pattern?.let { pattern(it as List<com.google.android.gms.maps.model.PatternItem>) }
            }
        }

        private fun buildPlatformOptions(builder: Polyline2, cl: Boolean?): PolylineOptions {
            return PolylineOptions().apply {
                val provider = HuaweiMapProvider.instance
                builder.points?.invoke()?.forEach { add(provider.toLatLng(it)) }
                builder.width?.let { width(it) }
                builder.color?.let { color(it) }
                builder.zIndex?.let { zIndex(it) }
                builder.visible?.let { visible(it) }
                builder.geodesic?.let { geodesic(it) }
                cl?.let { clickable(it) }
                // Caps for this SDK must be HMS Cap instances or the cast throws.
                builder.startCap?.let { startCap(it as Cap) }
                builder.endCap?.let { endCap(it as Cap) }
                builder.jointType?.let { jointType(it) }
                // Pattern elements must be HMS PatternItem objects.
                builder.pattern?.let { pattern(it as List<PatternItem>) }
            }
        }
    }
}
