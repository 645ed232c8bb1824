/*
 * Concrete Google Maps implementation: it starts the MapView, receives the GoogleMap, wires SDK
 * listeners to the app's callback lists and moves the camera. onMapInitialised sets the view up
 * once and requests the map asynchronously with this object as the callback. onMapReady then hands
 * the map to updateMap, configures it, restores the camera, flushes queued item options and only
 * then notifies waiting callbacks. Items are created through addOptions and removed through
 * removeItem, both dispatching on the runtime class. A move without coordinates falls back once to
 * the provider's primary center, with maxPendingOperations used as the request code that stops a
 * second fallback.
 */
package app.map4

import android.content.Context
import android.location.Location
import android.os.Bundle
import app.crash.CrashReporter
import app.location.EventBus
import app.lifecycle.MapLifecycleObserver
import app.map5.CircleOverlay
import app.map5.GroundOverlay2
import app.map5.Marker2
import app.map5.Polygon2
import app.map5.Polyline2
import app.map5.TileOverlay2
import app.map3.AbstractMapExtension.MapCreateCallback
import app.extension.ProviderBase as MapItemOptions
import app.maps.FeatureGate
import app.maps.GoogleMapProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.TileOverlay
import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException
import kotlin.math.pow
import kotlin.math.sqrt

@Suppress("unused", "MemberVisibilityCanBePrivate")
class GoogleMapView constructor(context: Context) : AbstractGoogleMapView(context), GoogleMap.OnCameraMoveListener, OnMapReadyCallback {

    /**
     * Evaluated on the first isMapReady call and cached, so later changes to the gate are not
     * seen.
     */
    private val playServicesLazy = lazy { FeatureGate.isEnabled() }

    /**
     * The order matters: the map goes to updateMap before listeners, camera restore and pending
     * options are applied, and external ready callbacks run last, after all setup.
     */
    override fun onMapReady(map: GoogleMap) {
        updateMap(map)

        GoogleMapProvider.instance.apply {
            configureMap(map)
            enableLocation(map)
        }
        map.setOnCameraMoveListener(this)
        map.setOnMarkerClickListener(::dispatchMarkerClick)
        map.setOnInfoWindowClickListener(::dispatchMarkerDrag)
        map.setOnInfoWindowCloseListener(::notifyMarkerInfoWindowClick)

        restoreCameraPosition()
        if (adapter != null) {
            map.setInfoWindowAdapter(adapter)
        }

        flushPendingOptions()
        forEachOnMapReadyCallbacks { notifyMapReady(map, it) }
    }

    /**
     * The camera's steps need nothing here; the screens listen for the idle camera.
     */
    override fun onCameraMove() {
    }

    private fun notifyMapReady(map: GoogleMap, callback: OnMapReadyCallback) {
        callback.onMapReady(map)
    }

    private fun dispatchMarkerDrag(marker: Marker) {
        notifyMarkerDrag(marker)
    }

    /**
     * Returning true from a marker click listener makes the SDK skip its default centering and
     * info window, so selectMarker's result decides that; the registered click callbacks run
     * afterwards and their return values are ignored.
     */
    private fun dispatchMarkerClick(marker: Marker): Boolean {
        return selectMarker(marker).also { notifyMarkerClick(marker) }
    }

    private fun notifyMarkerClick(marker: Marker) {
        forEachOnMarkerClickCallbacks { it.onMarkerClick(marker) }
    }

    private fun notifyMarkerDrag(marker: Marker) {
        forEachOnInfoWindowClickListeners { it.onInfoWindowClick(marker) }
    }

    /**
     * Registered as the info-window close listener.
     */
    private fun notifyMarkerInfoWindowClick(marker: Marker) {
        // The closed marker is no longer the selected one
        if (marker == selectedMarker) {
            selectedMarker = null
        }
        forEachOnInfoWindowCloseListeners { it.onInfoWindowClose(marker) }
    }

    /**
     * Half the diagonal of the visible region, in meters. Width runs between the midpoints of the
     * left and right edges, and height between the midpoints of the top and bottom edges (using
     * right-edge latitudes). For example, a width of 3000 m and a height of 4000 m give sqrt(9e6 +
     * 16e6) / 2 = 2500 m. The value is null without a map or projection.
     */
    override val visibleRadius: Float?
        get() = map?.projection?.visibleRegion
            ?.run {
                val distanceWidth = FloatArray(1)
                val distanceHeight = FloatArray(1)
                val farRight = this.farRight
                val farLeft = this.farLeft
                val nearRight = this.nearRight
                val nearLeft = this.nearLeft

                // Location.distanceBetween writes the distance in meters into results[0].
                Location.distanceBetween((farLeft.latitude + nearLeft.latitude) / 2, farLeft.longitude, (farRight.latitude + nearRight.latitude) / 2, farRight.longitude, distanceWidth)
                Location.distanceBetween(farRight.latitude, (farRight.longitude + farLeft.longitude) / 2, nearRight.latitude, (nearRight.longitude + nearLeft
                    .longitude) / 2, distanceHeight)

                sqrt(distanceWidth[0].pow(2.0F) + distanceHeight[0].pow(2.0F)) / 2.0F
            }

    /**
     * @throws [StartalizerRuntimeException]
     * */
    override fun removeItem(item: Any): Any? {
        // The removers return Unit, so a supported item yields Unit; any other type throws, naming
        // its simple class.
        return when (item) {
            is Marker -> removeMarkerFromMap(item)
            is Polygon -> removePolygonFromMap(item)
            is Polyline -> removePolylineFromMap(item)
            is Circle -> removeCircleFromMap(item)
            is GroundOverlay -> removeGroundOverlayFromMap(item)
            is TileOverlay -> removeTileOverlayFromMap(item)

            else -> throw StartalizerRuntimeException("Invalid map item type => '${item.javaClass.simpleName}'")
        }
    }

    override fun refresh() {
        // Passing null lifts any camera-target restriction set by setBounds.
        map?.setLatLngBoundsForCameraTarget(null)
    }

    override fun setBounds(southWest: Pair<Double, Double>, northEast: Pair<Double, Double>) {
        // LatLngBounds.Builder grows a box around both points; the !! cannot fire because toLatLng
        // on a non-null pair always yields a LatLng.
        map?.setLatLngBoundsForCameraTarget(LatLngBounds.Builder()
            .include(southWest.toLatLng()!!)
            .include(northEast.toLatLng()!!)
            .build())
    }

    override fun getCameraPosition(): CameraPosition? {
        return map?.cameraPosition
    }

    protected fun getVisibleBounds(): LatLngBounds? {
        return map?.projection?.visibleRegion?.latLngBounds
    }

    override fun getCameraCenter(): LatLng? {
        // This is the center of the visible region's bounding box, not cameraPosition.target, and
        // it is null without a map.
        return getVisibleBounds()?.center
    }

    override fun moveToCurrentLocation(animate: Boolean, requestCode: Int): Boolean {
        // Zoom 13 with null bearing and tilt, so the LatLng overload keeps the current camera's
        // bearing and tilt unless isMoving() is true.
        val lastRegion = GoogleMapProvider.instance.getPrimaryCenter()
        return moveToPosition(lastRegion, animate, 13F, null, null, requestCode)
    }

    override fun moveToLastKnownLocation(animate: Boolean, requestCode: Int): Boolean {
        // Zoom 15; the other move parameters, including the request code, are left at the
        // overload's defaults rather than taken from this call.
        return moveToPosition(EventBus.lastLatLng?.toLatLng(), animate, 15F)
    }

    /**
     * Returns false only when no map exists; setCameraMoveEnabled(false) follows every move this
     * class issues.
     */
    override fun moveToCameraPosition(cameraPosition: CameraPosition, animate: Boolean, requestCode: Int): Boolean {
        val map = map ?: return false
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)

        if (animate) map.animateCamera(cameraUpdate) else {
            map.moveCamera(cameraUpdate)
        }
        setCameraMoveEnabled(false)

        return true
    }

    override fun moveToPosition(latLng: LatLng?, animate: Boolean, zoom: Float, bearing: Float?, tilt: Float?, requestCode: Int): Boolean {
        val map = map ?: return false

        if (latLng != null) {
            fun maybeUpdate(): Boolean {
                val position = getCameraPosition()
                val lastBearing = position?.bearing
                val lastTilt = position?.tilt

                // Bearing and tilt each take the first available value. While isMoving() is true
                // they come from getVerticalOffset() and getPadding(). Otherwise the explicit
                // argument is used, then the current camera's value, then 0. For example, a null
                // bearing with the camera at 30 keeps 30.
                val builder = CameraPosition.Builder().target(latLng).zoom(zoom)
                builder.bearing(if (isMoving()) getVerticalOffset() else bearing ?: lastBearing ?: 0F)
                builder.tilt(if (isMoving()) getPadding() else tilt ?: lastTilt ?: 0F)

                val cameraPosition = builder.build()
                val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)

                if (animate) {
                    // animatorDelay is the animation duration in milliseconds; there is no
                    // completion callback.
                    map.animateCamera(
                        cameraUpdate,
                        animatorDelay,
                        null
                    )
                } else {
                    map.moveCamera(cameraUpdate)
                }
                setCameraMoveEnabled(false)

                return true
            }

            return maybeUpdate()
        } else {
            // First pass, with any other code: retry through moveToDefaultCityPosition, tagged
            // with maxPendingOperations. If that fallback also lacks coordinates, it arrives here
            // with that code and returns false, which ends the recursion.
            if (requestCode != maxPendingOperations) {
                return moveToDefaultCityPosition(requestCode = maxPendingOperations)
            }

            return false
        }
    }

    override fun getCameraZoomOrNull(): Float? {
        return getCameraPosition()?.zoom
    }

    override fun onMapInitialised(callback: MapCreateCallback, alreadyLoaded: Boolean) {
        super.onMapInitialised(callback, alreadyLoaded)

        // Runs after the superclass hook; returning here keeps a loaded view from being created
        // and subscribed again.
        if (alreadyLoaded) return

        callback.apply {
            getMapViewFrame().googleMapView.apply {
                // The MapView must receive onCreate with the saved state before getMapAsync, which
                // later calls this class's onMapReady.
                onCreate(savedInstanceState.invoke())
                addMapReadyCallback(mapReadyCallback.invoke() as OnMapReadyCallback)
                getMapAsync(this@GoogleMapView)
            }
            MapLifecycleObserver(lifecycle.invoke().lifecycle, getMapViewFrame())
        }
    }

    override fun onLocationPermissionGranted() {
        map?.apply { GoogleMapProvider.instance.enableLocation(this) }
    }

    override fun initializeMapsSdk(): Boolean {
        return try {
            // True only when the SDK reports ConnectionResult.SUCCESS while requesting the latest
            // renderer; any exception is reported and yields false.
            MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST, null) == ConnectionResult.SUCCESS
        } catch (exc: Exception) {
            CrashReporter.report(exc)
            return false
        }
    }

    /**
     * This reflects only the cached feature gate, not whether onMapReady has run.
     */
    override fun isMapReady(): Boolean { return playServicesLazy.value }

    /**
     * Plain arithmetic mean of the coordinates, and calling it forces the markers to load. For
     * example, markers at (10, 20) and (12, 24) give (11, 22). With no markers, both divisions are
     * 0.0 / 0 and give NaN.
     */
    fun getMarkersCenter(): Pair<Double, Double>? {
        var latitude = 0.0
        var longitude = 0.0

        return markersLazy.value.let {
            for (marker: Marker in it) latitude += marker.position.latitude
            for (marker: Marker in it) longitude += marker.position.longitude

            (latitude / it.size) to (longitude / it.size)
        }
    }

    override fun setPadding(start: Int, top: Int, end: Int, bottom: Int) {
        map?.setPadding(start, top, end, bottom)
    }

    /**
     * Each branch returns the created SDK object, or null when no map exists; unsupported option
     * types throw.
     */
    override fun addOptions(itemOptions: MapItemOptions): Any? {
        return when (itemOptions) {
            is CircleOverlay -> createCircleOnMap(itemOptions)
            is GroundOverlay2 -> createGroundOverlayOnMap(itemOptions)
            is Marker2 -> createMarkerOnMap(itemOptions)
            is Polygon2 -> createPolygonOnMap(itemOptions)
            is Polyline2 -> createPolylineOnMap(itemOptions)
            is TileOverlay2 -> createTileOverlayOnMap(itemOptions)

            else -> throw StartalizerRuntimeException("Invalid map item type => '${itemOptions.javaClass.simpleName}'")
        }
    }
}
