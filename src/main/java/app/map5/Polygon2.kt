/*
 * Describes a polygon, with optional holes, and builds polygon options for the Google Maps or
 * Huawei HMS SDK from it. Each builder runs lazily once and its result is cached, so both
 * overrides return the same options object on every call. Only non-null settings are applied; the
 * rest keep the SDK defaults.
 */
package app.map5

import com.google.android.gms.maps.model.PolygonOptions as GooglePolygonOptions
import app.extension.ProviderBase
import app.maps.GoogleMapProvider
import app.maps.HuaweiMapProvider
import com.huawei.hms.maps.model.PatternItem
import com.huawei.hms.maps.model.PolygonOptions

class Polygon2(
    private val points: List<Pair<Double, Double>>? = null,
    private val holes: List<List<Pair<Double, Double>>>? = null,
    private val strokeWidth: Float? = null,
    private val strokeColor: Int? = null,
    private val fillColor: Int? = null,
    private val zIndex: Float? = null,
    private val visible: Boolean? = null,
    private val geodesic: Boolean? = null,
    clickable: Boolean? = null,
    private val strokeJointType: Int? = null,
    private val strokePatterns: List<Any>? = null,
    tag: Any? = null
) : ProviderBase(clickable, tag) {

    /**
     * clickable is a plain constructor parameter, not a property, so it is handed to the builders
     * as cl; it is also passed on to ProviderBase.
     */
    private val wrapperOptions = lazy { buildWrapperOptions(this, cl = clickable) }
    private val platformOptions = lazy { buildPlatformOptions(this, cl = clickable) }

    override fun createTripResult(): GooglePolygonOptions {
        return wrapperOptions.value

    }

    override fun createStopResult(): PolygonOptions {
        return platformOptions.value

    }

    companion object {
        private fun buildWrapperOptions(builder: Polygon2, cl: Boolean?): GooglePolygonOptions {
            return GooglePolygonOptions().apply {
                val provider = GoogleMapProvider.instance
                // Converted points are appended, not set in place of the options' points, so any
                // existing entries stay.
                builder.points?.let { addAll(it.map { p -> provider.toLatLng(p) }) }
                // Each hole ring is converted point by point and added as its own hole, in the
                // given order; an empty holes list adds none.
                builder.holes?.let { holes ->
                    val holesConverted = holes.map { hole ->
                        hole.map { provider.toLatLng(it) }
                    }
                    holesConverted.forEach { addHole(it) }
                }
                builder.strokeWidth?.let { strokeWidth(it) }
                builder.strokeColor?.let { strokeColor(it) }
                builder.fillColor?.let { fillColor(it) }
                builder.zIndex?.let { zIndex(it) }
                builder.visible?.let { visible(it) }
                builder.geodesic?.let { geodesic(it) }
                cl?.let { clickable(it) }
                builder.strokeJointType?.let { strokeJointType(it) }
                // The cast checks only that the value is a List, so its elements must already be
                // Google PatternItem objects.
                builder.strokePatterns?.let { strokePattern(it as List<com.google.android.gms.maps.model.PatternItem>) }
            }
        }

        private fun buildPlatformOptions(builder: Polygon2, cl: Boolean?): PolygonOptions {
            return PolygonOptions().apply {
                val provider = HuaweiMapProvider.instance
                // Here the converted points are added to the options' own points list through its
                // getter rather than through an add call, and the holes below likewise go straight
                // into the holes list.
                builder.points?.let { points.addAll(it.map { p -> provider.toLatLng(p) }) }
                builder.holes?.let { holes ->
                    this.holes.addAll(holes.map { hole ->
                        hole.map { provider.toLatLng(it) }
                    })
                }
                builder.strokeWidth?.let { strokeWidth(it) }
                builder.strokeColor?.let { strokeColor(it) }
                builder.fillColor?.let { fillColor(it) }
                builder.zIndex?.let { zIndex(it) }
                builder.visible?.let { visible(it) }
                builder.geodesic?.let { geodesic(it) }
                cl?.let { clickable(it) }
                builder.strokeJointType?.let { strokeJointType(it) }
                // Elements must be HMS PatternItem objects, the mirror of the Google rule.
                builder.strokePatterns?.let { strokePattern(it as List<PatternItem>) }
            }
        }
    }
}
