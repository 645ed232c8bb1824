package app.map5

import B2.e_2
import B2.r_2
import app.extension.ProviderBase
import app.maps.GoogleMapProvider
import app.maps.HuaweiMapProvider
import com.huawei.hms.maps.model.Cap
import com.huawei.hms.maps.model.PatternItem
import com.huawei.hms.maps.model.PolylineOptions

/**
 * The points are supplied as a function that is called once for each provider, when that
 * provider's options are first built. The width defaults to 10 rather than null, so a width is
 * always set unless null is passed explicitly.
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

    override fun createTripResult(): r_2 {
        return wrapperOptions.value

    }

    override fun createStopResult(): PolylineOptions {
        return platformOptions.value
    }

    companion object {
        private fun buildWrapperOptions(builder: Polyline2, cl: Boolean?): r_2 {
            return r_2().apply {
                val provider = GoogleMapProvider.instance
                // A null function or a null result adds no points. Points are added one at a time,
                // in list order.
                builder.points?.invoke()?.forEach { b(provider.toLatLng(it)) }
                builder.width?.let { S(it) }
                builder.color?.let { j(it) }
                builder.zIndex?.let { T(it) }
                builder.visible?.let { R(it) }
                builder.geodesic?.let { n(it) }
                cl?.let { c(it) }
                // Both caps must be of type e_2 for this provider, or the cast throws.
                builder.startCap?.let { Q(it as e_2) }
                builder.endCap?.let { m(it as e_2) }
                builder.jointType?.let { O(it) }
                builder.pattern?.let { P(it as List<com.google.android.gms.maps.model.PatternItem>) }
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
                // Both caps must be Huawei Cap instances here. A Google-side cap object cannot be
                // reused.
                builder.startCap?.let { startCap(it as Cap) }
                builder.endCap?.let { endCap(it as Cap) }
                builder.jointType?.let { jointType(it) }
                builder.pattern?.let { pattern(it as List<PatternItem>) }
            }
        }
    }
}
