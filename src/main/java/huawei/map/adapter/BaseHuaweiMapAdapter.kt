/*
 * Binds the shared map abstraction to the Huawei map SDK types. It turns the app's own item
 * descriptions into SDK options, then into SDK objects on the map. Each create method resolves an
 * item to its SDK options and adds it to the current map, copying the item's tag onto the result.
 * It returns null while no map is attached. Untyped remove and move calls cast their argument to
 * the SDK type before passing it to the typed overloads. Position pairs are read as latitude
 * first, longitude second.
 */
package huawei.map.adapter

import android.content.Context
import app.crash.CrashReporter
import app.map3.AbstractMapExtension
import app.map5.CircleOverlay
import app.map5.GroundOverlay2
import app.map5.Marker2
import app.map5.Polygon2
import app.map5.Polyline2
import app.map5.TileOverlay2
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.MapView
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.model.LatLngBounds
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

abstract class BaseHuaweiMapAdapter
internal constructor(context: Context)
    : AbstractMapExtension<
        MapView, HuaweiMap, HuaweiMap.InfoWindowAdapter, LatLng, LatLngBounds, CameraPosition,
        OnMapReadyCallback, HuaweiMap.OnMarkerClickListener, HuaweiMap.OnInfoWindowClickListener, HuaweiMap.OnInfoWindowCloseListener,
        Marker, Polygon, Polyline, GroundOverlay, TileOverlay, Circle,
        MarkerOptions, PolygonOptions, PolylineOptions, GroundOverlayOptions, TileOverlayOptions, CircleOptions>(context) {

    // The cast selects the typed removeMarker overload, so passing any other type throws
    // ClassCastException. The five remove methods below follow the same pattern.
    fun removeMarker(o: Any) {
        removeMarker(o as Marker)
    }

    fun removeCircle(o: Any) {
        removeCircle(o as Circle)
    }

    fun removePolygon(o: Any) {
        removePolygon(o as Polygon)
    }

    fun removePolyline(o: Any) {
        removePolyline(o as Polyline)
    }

    fun removeTileOverlay(o: Any) {
        removeTileOverlay(o as TileOverlay)
    }

    fun removeGroundOverlay(o: Any) {
        removeGroundOverlay(o as GroundOverlay)
    }

    // A null map skips the add and returns null. Otherwise the item's tag is copied as is, null
    // included.
    final override fun createMarkerOnMap(marker: Marker2): Marker? = map?.addMarker(marker.resolveWithMapExtension<MarkerOptions>())?.apply { tag = marker.tag }

    final override fun createTileOverlayOnMap(tileOverlay: TileOverlay2): TileOverlay? = map?.addTileOverlay(tileOverlay.resolveWithMapExtension<TileOverlayOptions>())

    final override fun createCircleOnMap(circle: CircleOverlay): Circle? = map?.addCircle(circle.resolveWithMapExtension<CircleOptions>())?.apply { tag = circle.tag }

    final override fun createPolygonOnMap(polygon: Polygon2): Polygon? = map?.addPolygon(polygon.resolveWithMapExtension<PolygonOptions>())?.apply { tag = polygon.tag }

    // Unlike the other create methods, a null tag is left unset here instead of being assigned.
    final override fun createPolylineOnMap(polyline: Polyline2): Polyline? = map?.addPolyline(polyline.resolveWithMapExtension<PolylineOptions>())?.apply {
        polyline.tag?.let { tag = it }
    }

    // Ground overlays are not created on this map: the result is always null, so callers get no
    // SDK object to remove later.
    override fun createGroundOverlayOnMap(groundOverlay: GroundOverlay2): Nothing? {
        return null
    }

    // The cast throws ClassCastException unless the argument is a CameraPosition.
    override fun moveToPosition(cameraPosition: Any, animate: Boolean, requestCode: Int): Boolean {
        return moveToCameraPosition(cameraPosition as CameraPosition, animate, requestCode)
    }

    override fun currentZoom(): Float? {
        return getCameraZoom()
    }

    final override fun moveToCurrentPosition(animate: Boolean, requestCode: Int): Boolean {
        return moveToCurrentLocation(animate, requestCode)
    }

    final override fun moveToDefaultCityPosition(animate: Boolean, requestCode: Int): Boolean {
        return moveToLastKnownLocation(animate, requestCode)
    }

    // Returns false while no map is attached, and true after the SDK clear call.
    final override fun clearMapObjects(): Boolean {
        return map?.run {
            clear()
            true
        } ?: false
    }

    // Null until a camera center is available. The pair holds latitude first and longitude second.
    override val center: Pair<Double, Double>?
        get() = getCameraCenter()?.run { Pair(latitude, longitude) }

    // Converts the pair to a LatLng, with null staying null, and hands it to the LatLng overload,
    // which decides what a null target does.
    final override fun moveToPosition(latLng: Pair<Double, Double>?, animate: Boolean, zoom: Float, bearing: Float?, tilt: Float?, requestCode: Int): Boolean {
        val latLng0 = latLng?.run { LatLng(first, second) }
        return moveToPosition(latLng0, animate, zoom, bearing, tilt, requestCode)
    }

    // Maps first to latitude and second to longitude.
    protected fun Pair<Double, Double>?.toLatLng(): LatLng? = this?.let { LatLng(it.first, it.second) }

    override fun findMarkerAt(latLng: Pair<Double, Double>): Marker? {
        // Only searches markers whose list has already been created
        return markersLazy.takeIf { it.isInitialized() }?.value?.firstOrNull {
            // Coordinates must match exactly as doubles, so a point that differs only by rounding
            // finds no marker.
            it.position.run { latitude == latLng.first && longitude == latLng.second }
        }
    }

    override fun removeMarkerFromMap(marker: Marker) {
        marker.remove()
    }

    override fun removeCircleFromMap(circle: Circle) {
        circle.remove()
    }

    override fun removePolygonFromMap(polygon: Polygon) {
        polygon.remove()
    }

    override fun removePolylineFromMap(polyline: Polyline) {
        polyline.remove()
    }

    override fun removeTileOverlayFromMap(tileOverlay: TileOverlay) {
        tileOverlay.remove()
    }

    override fun removeGroundOverlayFromMap(groundOverlay: GroundOverlay) {
        groundOverlay.remove()
    }

    // A null marker throws at the !!. That error, like any SDK failure, is reported and turned
    // into false.
    override fun showMarkerInfoWindow(marker: Marker?): Boolean {
        return runCatching {
            marker!!.showInfoWindow()
            true
        }.onFailure {
            CrashReporter.report(it)
        }.getOrDefault(false)
    }

    // Handled like showMarkerInfoWindow: a null marker or any failure is reported and gives false.
    override fun hideMarkerInfoWindow(marker: Marker?): Boolean {
        return runCatching {
            marker!!.hideInfoWindow()
            true
        }.onFailure {
            CrashReporter.report(it)
        }.getOrDefault(false)
    }
}
