/*
 * Binds the generic map extension to Google Maps SDK types and implements the operations that
 * don't depend on a concrete subclass. Creation methods turn app-side wrappers into SDK options
 * through resolveWithMapExtension, add them to the current map and copy the wrapper's tag onto the
 * result. Removal calls each SDK object's own remove(). Position calls that arrive as coordinate
 * pairs are converted to LatLng and routed to the LatLng and CameraPosition overloads that
 * GoogleMapView implements. Calls that need the map reach it through a null-safe access, so before
 * a map exists they return null or false instead of acting.
 */
package app.map4

import android.content.Context
import app.crash.CrashReporter
import app.map3.AbstractMapExtension
import app.map5.CircleOverlay
import app.map5.GroundOverlay2
import app.map5.Marker2
import app.map5.Polygon2
import app.map5.Polyline2
import app.map5.TileOverlay2
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions

/**
 * Sealed, so every subclass must live in this package and module; GoogleMapView is the one that
 * supplies the camera, location and move operations used below.
 */
@Suppress("unused")
sealed class AbstractGoogleMapView(context: Context) : AbstractMapExtension<MapView, GoogleMap, GoogleMap.InfoWindowAdapter, LatLng, LatLngBounds, CameraPosition, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowCloseListener, Marker, Polygon, Polyline, GroundOverlay, TileOverlay, Circle, MarkerOptions, PolygonOptions, PolylineOptions, GroundOverlayOptions, TileOverlayOptions, CircleOptions>(context) {

    /**
     * Delegates to the subclass hook, which yields null while no camera position is available.
     */
    override fun getCameraZoom(): Float? {
        return getCameraZoomOrNull()
    }

    protected abstract fun getCameraZoomOrNull(): Float?

    /**
     * [requestCode] leniency to the interface for any subclass
     * */
    final override fun moveToCurrentPosition(animate: Boolean, requestCode: Int): Boolean {
        // Goes to the last known location, not to the provider-based current location, and passes
        // requestCode through unchanged.
        return moveToLastKnownLocation(animate, requestCode)
    }

    /**
     * [requestCode] leniency to the interface for any subclass
     * */
    override fun moveToPosition(cameraPosition: Any, animate: Boolean, requestCode: Int): Boolean {
        // The unchecked cast throws ClassCastException for anything that isn't a CameraPosition,
        // before any camera work starts.
        return moveToCameraPosition(cameraPosition as CameraPosition, animate, requestCode)
    }

    /**
     * Removal needs only the SDK object itself, so it doesn't depend on map being non-null.
     */
    protected final override fun removeMarkerFromMap(marker: Marker) {
        marker.remove()
    }

    protected final override fun removePolygonFromMap(polygon: Polygon) {
        polygon.remove()
    }

    protected final override fun removePolylineFromMap(polyline: Polyline) {
        polyline.remove()
    }

    protected final override fun removeGroundOverlayFromMap(groundOverlay: GroundOverlay) {
        groundOverlay.remove()
    }

    protected final override fun removeTileOverlayFromMap(tileOverlay: TileOverlay) {
        tileOverlay.remove()
    }

    protected final override fun removeCircleFromMap(circle: Circle) {
        circle.remove()
    }

    /**
     * A null pair maps to a null LatLng; first is latitude and second is longitude, so (47.5,
     * 19.0) becomes LatLng(47.5, 19.0), which the SDK clamps and wraps into valid ranges.
     */
    protected fun Pair<Double, Double>?.toLatLng() = this?.run { LatLng(first, second) }

    /**
     * @return **true** if a map was present and has been cleared
     * */
    final override fun clearMapObjects(): Boolean {
        // GoogleMap.clear() returns Unit, so the result is non-null exactly when a map exists:
        // true after clearing every marker, shape and overlay, false with no map.
        return map?.clear() != null
    }

    final override fun createCircleOnMap(circle: CircleOverlay): Circle? {
        // Returns null with no map; copying the wrapper's tag lets later lookups on the SDK object
        // lead back to it.
        return map?.addCircle(circle.resolveWithMapExtension<CircleOptions>())?.apply { tag = circle.tag }
    }

    final override fun createGroundOverlayOnMap(groundOverlay: GroundOverlay2): GroundOverlay? {
        return map?.addGroundOverlay(groundOverlay.resolveWithMapExtension<GroundOverlayOptions>())?.apply { tag = groundOverlay.tag }
    }

    final override fun createMarkerOnMap(marker: Marker2): Marker? {
        return map?.addMarker(marker.resolveWithMapExtension<MarkerOptions>())?.apply { tag = marker.tag }
    }

    final override fun createPolygonOnMap(polygon: Polygon2): Polygon? {
        return map?.addPolygon(polygon.resolveWithMapExtension<PolygonOptions>())?.apply { tag = polygon.tag }
    }

    final override fun createPolylineOnMap(polyline: Polyline2): Polyline? {
        return map?.addPolyline(polyline.resolveWithMapExtension<PolylineOptions>())?.apply { tag = polyline.tag }
    }

    final override fun createTileOverlayOnMap(tileOverlay: TileOverlay2): TileOverlay? {
        // Unlike the other five creators, no tag is copied onto the tile overlay.
        return map?.addTileOverlay(tileOverlay.resolveWithMapExtension<TileOverlayOptions>())
    }

    /**
     * Used as the fallback target when a move has no coordinates; it ends in moveToCurrentLocation
     * with the same requestCode.
     */
    final override fun moveToDefaultCityPosition(animate: Boolean, requestCode: Int) = moveToCurrentLocation(animate, requestCode)

    /**
     * Built from getCameraCenter as a (latitude, longitude) pair, or null when there is no map or
     * visible region.
     */
    override val center: Pair<Double, Double>?
        get() = this.getCameraCenter()?.run { this.latitude to this.longitude }

    /**
     * @return **true** if move operations were successful
     * */
    final override fun moveToPosition(latLng: Pair<Double, Double>?, animate: Boolean, zoom: Float, bearing: Float?, tilt: Float?, requestCode: Int): Boolean {
        // A null pair becomes a null LatLng, which sends the LatLng overload into its fallback
        // branch.
        return moveToPosition(latLng.toLatLng(), animate, zoom, bearing, tilt, requestCode)
    }

    /**
     * @return The first [Marker] located at the exact specified latLng, or null while the markers are not loaded yet
     * */
    override fun findMarkerAt(latLng: Pair<Double, Double>): Marker? {
        // Checks isInitialized first so the lookup never forces the markers to load; matching uses
        // exact double equality, so any rounding difference gives null.
        return markersLazy.takeIf { it.isInitialized() }
            ?.value
            ?.firstOrNull { it.position.run { latitude == latLng.first && longitude == latLng.second } }
    }

    final override fun hideMarkerInfoWindow(marker: Marker?): Boolean {
        // A null marker throws at !!; that exception and any thrown by the SDK are reported and
        // turned into false.
        return runCatching {
            marker!!.hideInfoWindow()
            true
        }
            .onFailure { CrashReporter.report(it) }
            .getOrDefault(false)
    }

    /**
     * Same pattern as hideMarkerInfoWindow: true only when showInfoWindow returned without
     * throwing.
     */
    final override fun showMarkerInfoWindow(marker: Marker?): Boolean {
        return runCatching {
            marker!!.showInfoWindow()
            true
        }
            .onFailure { CrashReporter.report(it) }
            .getOrDefault(false)
    }
}
