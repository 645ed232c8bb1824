package huawei.map.adapter

import android.content.Context
import app.crash.CrashReporter
import app.map3.MapController
import app.map5.CircleOverlay
import app.map5.GroundOverlay2
import app.map5.Marker2
import app.map5.Polygon2
import app.map5.Polyline2
import app.map5.TileOverlay2
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.CameraPosition
import com.huawei.hms.maps.model.Circle
import com.huawei.hms.maps.model.CircleOptions
import com.huawei.hms.maps.model.GroundOverlay
import com.huawei.hms.maps.model.GroundOverlayOptions
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.MarkerOptions
import com.huawei.hms.maps.model.Polygon
import com.huawei.hms.maps.model.PolygonOptions
import com.huawei.hms.maps.model.Polyline
import com.huawei.hms.maps.model.PolylineOptions
import com.huawei.hms.maps.model.TileOverlay
import com.huawei.hms.maps.model.TileOverlayOptions

/**
 * Adapts the generic map controller to the Huawei map types, so the untyped overrides below cast
 * their arguments to the matching Huawei model classes.
 */
abstract class BaseHuaweiMapAdapter
internal constructor(context: Context)
    : MapController<
        HuaweiMap,
        Marker, MarkerOptions,
        Circle, CircleOptions,
        Polygon, PolygonOptions,
        Polyline, PolylineOptions,
        TileOverlay, TileOverlayOptions,
        GroundOverlay, GroundOverlayOptions>(context) {

    // The cast throws ClassCastException if the item is not a Huawei Marker; the same holds for
    // the other remove overrides.
    override fun removeMarker(o: Any) {
        removeMarker(o as Marker)
    }

    override fun removeCircle(o: Any) {
        removeCircle(o as Circle)
    }

    override fun removePolygon(o: Any) {
        removePolygon(o as Polygon)
    }

    override fun removePolyline(o: Any) {
        removePolyline(o as Polyline)
    }

    override fun removeTileOverlay(o: Any) {
        removeTileOverlay(o as TileOverlay)
    }

    override fun removeGroundOverlay(o: Any) {
        removeGroundOverlay(o as GroundOverlay)
    }

    // Returns null without adding anything while the map is not ready; the options tag is copied
    // onto the created marker.
    final override fun addMarkerToMap(marker: Marker2): Marker? = map?.addMarker(marker.createOptions() as MarkerOptions)?.apply { tag = marker.tag }

    final override fun addTileOverlayToMap(tileOverlay: TileOverlay2): TileOverlay? = map?.addTileOverlay(tileOverlay.createOptions() as TileOverlayOptions)

    final override fun addCircleToMap(circle: CircleOverlay): Circle? = map?.addCircle(circle.createOptions() as CircleOptions)?.apply { tag = circle.tag }

    final override fun addPolygonToMap(polygon: Polygon2): Polygon? = map?.addPolygon(polygon.createOptions() as PolygonOptions)?.apply { tag = polygon.tag }

    // Unlike markers, circles and polygons, a null polyline tag is skipped rather than assigned.
    final override fun addPolylineToMap(polyline: Polyline2): Polyline? = map?.addPolyline(polyline.createOptions() as PolylineOptions)?.apply {
        polyline.tag?.let { tag = it }
    }

    // Ground overlays are never added here; the result is always null.
    override fun addGroundOverlayToMap(groundOverlay: GroundOverlay2): Nothing? {
        return null
    }

    override fun moveCamera(cameraPosition: Any, animate: Boolean, requestCode: Int): Boolean {
        return animateCameraPosition(cameraPosition as CameraPosition, animate, requestCode)
    }

    override fun hideMarkerInfoWindow(o: Any): Boolean {
        return hideMarkerInfoWindow(o as Marker?)
    }

    override fun showMarkerInfoWindow(o: Any): Boolean {
        return showMarkerInfoWindow(o as Marker?)
    }

    // Returns cameraBearing(), which in the subclass yields the camera zoom, so this does report
    // the zoom.
    override fun currentZoom(): Float? {
        return cameraBearing()
    }

    final override fun centerOnCurrentLocation(animate: Boolean, requestCode: Int): Boolean {
        return moveToCurrentLocation(animate, requestCode)
    }

    final override fun centerOnLastKnownLocation(animate: Boolean, requestCode: Int): Boolean {
        return moveToLastKnownLocation(animate, requestCode)
    }

    // Returns false only when the map is not ready yet.
    final override fun clearMap(): Boolean {
        return map?.run {
            clear()
            true
        } ?: false
    }

    override val center: Pair<Double, Double>?
        get() = cameraCenter?.run { Pair(latitude, longitude) }

    final override fun moveCameraTo(latLng: Pair<Double, Double>?, animate: Boolean, zoom: Float, bearing: Float?, tilt: Float?, requestCode: Int): Boolean {
        val latLng0 = latLng?.run { LatLng(first, second) }
        return animateCameraToLatLngInternal(latLng0, animate, zoom, bearing, tilt, requestCode)
    }

    protected fun Pair<Double, Double>?.toLatLng(): LatLng? = this?.let { LatLng(it.first, it.second) }

    // Matches by exact double equality of latitude and longitude, so a rounded coordinate finds
    // nothing.
    protected open fun findMarkerAt(latLng: Pair<Double, Double>): Marker? {
        // Only searches markers whose list has already been created
        return markersLazy.takeIf { it.isInitialized() }?.value?.firstOrNull {
            it.position.run { latitude == latLng.first && longitude == latLng.second }
        }
    }

    protected fun removeMarker(marker: Marker) {
        marker.remove()
    }

    protected fun removeCircle(circle: Circle) {
        circle.remove()
    }

    protected fun removePolygon(polygon: Polygon) {
        polygon.remove()
    }

    protected fun removePolyline(polyline: Polyline) {
        polyline.remove()
    }

    protected fun removeTileOverlay(tileOverlay: TileOverlay) {
        tileOverlay.remove()
    }

    protected fun removeGroundOverlay(groundOverlay: GroundOverlay) {
        groundOverlay.remove()
    }

    // A null marker trips the !! inside runCatching, so it is reported and yields false instead of
    // throwing.
    protected fun showMarkerInfoWindow(marker: Marker?): Boolean {
        return runCatching {
            marker!!.showInfoWindow()
            true
        }.onFailure {
            CrashReporter.report(it)
        }.getOrDefault(false)
    }

    protected fun hideMarkerInfoWindow(marker: Marker?): Boolean {
        return runCatching {
            marker!!.hideInfoWindow()
            true
        }.onFailure {
            CrashReporter.report(it)
        }.getOrDefault(false)
    }
}
