/*
 * Drives a Huawei map for the shared map abstraction. It sets up the SDK map view, receives the
 * map once it is ready, wires click and info-window events to the registered listeners, and
 * performs camera moves. Setup runs in onMapInitialised, which gives the view its saved state and
 * registers this class with getMapAsync. onMapReady then stores the map and flushes options queued
 * before it existed. Until then map is null, so most methods do nothing and return false or null.
 * Items are added and removed by dispatching on their option or SDK type.
 */
package huawei.map.adapter

import android.content.Context
import android.location.Location
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.crash.CrashReporter
import app.location.EventBus
import app.lifecycle.MapLifecycleObserver
import app.map3.AbstractMapExtension.MapCreateCallback as ReadyCallback
import app.map5.CircleOverlay
import app.map5.GroundOverlay2
import app.map5.Marker2
import app.map5.Polygon2
import app.map5.Polyline2
import app.map5.TileOverlay2
import app.maps.HmsAvailability
import app.maps.HuaweiMapProvider
import app.extension.ProviderBase as MapItemOptions
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.MapsInitializer
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.model.CameraPosition
import com.huawei.hms.maps.model.Circle
import com.huawei.hms.maps.model.GroundOverlay
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.LatLngBounds
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.Polygon
import com.huawei.hms.maps.model.Polyline
import com.huawei.hms.maps.model.TileOverlay
import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException
import kotlin.math.pow
import kotlin.math.sqrt

class HuaweiMapAdapter(context: Context)
    : BaseHuaweiMapAdapter(context),
        HuaweiMap.OnMapLoadedCallback,
        OnMapReadyCallback {

    /**
     * Checked once, on first use, and kept for the object's lifetime. isMapReady reports only this
     * availability, not whether a map has arrived.
     */
    private val mapSupported : Boolean
            by lazy { HmsAvailability.instance.isHuaweiServicesAvailable() }

    override fun getCameraPosition(): CameraPosition? {
        return map?.cameraPosition
    }

    override fun initializeMapsSdk(): Boolean {
        return try {
            MapsInitializer.initialize(context)
            true
        } catch (e: Exception) {
            CrashReporter.report(e)
            false
        }
    }

    /**
     * Null while no map or projection is available.
     */
    protected val visibleBounds: LatLngBounds? get() = map?.projection?.visibleRegion?.latLngBounds

    override fun getCameraCenter() = visibleBounds?.center

    override fun refresh() {
        // Passing null lifts any camera target limit set by setBounds.
        map?.setLatLngBoundsForCameraTarget(null)
    }

    override fun setBounds(southWest: Pair<Double, Double>, northEast: Pair<Double, Double>) {
        // The !! cannot fail here because both pairs are non-null. The builder yields the smallest
        // box that holds both corners.
        map?.setLatLngBoundsForCameraTarget(
                LatLngBounds.Builder()
                        .include(southWest.toLatLng()!!)
                        .include(northEast.toLatLng()!!)
                        .build())
    }

    override fun moveToCameraPosition(cameraPosition: CameraPosition, animate: Boolean, requestCode: Int): Boolean {
        return map?.run {
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
            // Without animation the camera is still animated, but over a 1 ms duration, so the
            // move looks instant.
            if (animate)
                animateCamera(cameraUpdate)
            else
                animateCamera(cameraUpdate, 1, null)
            setCameraMoveEnabled(false)
            true
        } ?: false
    }

    override fun moveToPosition(latLng: LatLng?, animate: Boolean, zoom: Float, bearing: Float?, tilt: Float?, requestCode: Int): Boolean {
        return map?.run {
            // The return exits moveToPosition itself, not just the run block. The request-code
            // test makes a call that already carries maxPendingOperations return false instead of
            // retrying again.
            if (latLng == null) {
                // Without a target, retry once with the current location request code
                return requestCode != maxPendingOperations
                        && moveToCurrentPosition(requestCode = maxPendingOperations)
            }
            // Read once before the move, so the bearing and tilt fallbacks use the camera as it
            // was before this call.
            val position = cameraPosition
            CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                            .target(latLng)
                            .zoom(zoom)
                            .bearing(when {
                                // While the map is moving, the bearing comes from
                                // getVerticalOffset() instead of the argument or the current camera.
                                isMoving() -> getVerticalOffset()
                                // For example, a null bearing with a current camera bearing of 90
                                // gives 90. With no camera position either, the bearing is 0.
                                bearing != null -> bearing
                                position != null -> position.bearing
                                else -> 0.0f
                            })
                            .tilt(when {
                                // While moving, tilt likewise comes from
                                // getPadding(); otherwise the argument, then the
                                // current tilt, then 0.
                                isMoving() -> getPadding()
                                tilt != null -> tilt
                                position != null -> position.tilt
                                else -> 0.0f
                            })
                            .build()
            ).let {
                if (animate) {
                    // When animating, animatorDelay sets the duration. Otherwise the duration is 1
                    // ms, as in moveToCameraPosition.
                    animateCamera(it, animatorDelay, null)
                } else {
                    animateCamera(it, 1, null)
                }
                setCameraMoveEnabled(false)
                true
            }
        } ?: false
    }

    override fun onLocationPermissionGranted() {
        map?.also {
            HuaweiMapProvider.instance.enableLocation(it)
        }
    }

    override fun isMapReady(): Boolean {
        return mapSupported
    }

    override fun onMapInitialised(callback: ReadyCallback, alreadyLoaded: Boolean) {
        super.onMapInitialised(callback, alreadyLoaded)
        // When the map is already loaded, only the parent handling runs and the view is not set up
        // again.
        if (!alreadyLoaded) {
            callback.getMapViewFrame().huaweiMapView.apply {
                // onCreate gets the saved state before getMapAsync. This adapter is the ready
                // callback, so onMapReady below receives the map.
                onCreate(callback.savedInstanceState.invoke())
                addMapReadyCallback(callback.mapReadyCallback.invoke() as OnMapReadyCallback)
                getMapAsync(this@HuaweiMapAdapter)
                MapLifecycleObserver(callback.lifecycle.invoke().lifecycle, callback.getMapViewFrame())
            }
        }
    }

    override val visibleRadius: Float?
        get() {
            // Null while no map or projection exists. The inner return exits the getter with the
            // computed radius.
            return map?.projection?.visibleRegion?.run {
                val result = FloatArray(1)
                val result1 = FloatArray(1)
                // The first distance is the width across the middle of the visible area, from the
                // left edge to the right edge.
                Location.distanceBetween(
                        (farLeft.latitude + nearLeft.latitude) / 2, farLeft.longitude,
                        (farRight.latitude + nearRight.latitude) / 2, farRight.longitude,
                        result)

                // The second distance is the height down the middle, from the midpoint of the top
                // edge to the midpoint of the bottom edge.
                Location.distanceBetween(
                        farRight.latitude, (farLeft.longitude + farRight.longitude) / 2,
                        nearRight.latitude, (nearLeft.longitude + nearRight.longitude) / 2,
                        result1)

                // This is half the diagonal. For example, a width of 3000 m and a height of 4000 m
                // give sqrt(3000² + 4000²) / 2 = 2500 m.
                return sqrt(result[0].toDouble().pow(2.0).toFloat() + result1[0].toDouble().pow(2.0).toFloat()) / 2.0f
            }
        }

    override fun onMapReady(map: HuaweiMap) {
        // The map is stored before any other step in this method, so later steps that read map see
        // it.
        updateMap(map)
        HuaweiMapProvider.instance.apply {
            configureMap(map)
            enableLocation(map)
        }
        map.setOnMapLoadedCallback(this)
        // The listener's result is whatever selectMarker returns. The registered marker callbacks
        // run after it, and their results are ignored.
        map.setOnMarkerClickListener { marker ->
            selectMarker(marker).also {
                forEachOnMarkerClickCallbacks {
                    it.onMarkerClick(marker)
                }
            }
        }
        map.setOnInfoWindowClickListener { marker ->
            forEachOnInfoWindowClickListeners {
                it.onInfoWindowClick(marker)
            }
        }
        map.setOnInfoWindowCloseListener { marker ->
            if (marker == selectedMarker) {
                selectedMarker = null
            }
            forEachOnInfoWindowCloseListeners {
                it.onInfoWindowClose(marker)
            }
        }
        restoreCameraPosition()
        if (adapter != null) {
            map.setInfoWindowAdapter(adapter)
        }
        // Items queued before the map existed are added now, after the map is stored and
        // configured.
        flushPendingOptions()
        // Outside callbacks run last, once the listeners, camera and pending items are in place.
        forEachOnMapReadyCallbacks {
            it.onMapReady(map)
        }
    }

    /** The camera zoom, which currentZoom relies on. */
    override fun getCameraZoom(): Float? {
        return getCameraPosition()?.zoom
    }

    override fun moveToCurrentLocation(animate: Boolean, requestCode: Int): Boolean {
        // Uses zoom 15 on the last location from the event bus. A missing location reaches
        // moveToPosition as a null target.
        return moveToPosition(EventBus.instance.lastLocation()?.toLatLng(), animate, 15.0f)
    }

    override fun moveToLastKnownLocation(animate: Boolean, requestCode: Int): Boolean {
        // Targets the provider's primary center at zoom 13. The current bearing and tilt are kept
        // unless the map is moving.
        return moveToPosition(HuaweiMapProvider.instance.getPrimaryCenter(), animate, 13.0f, null, null, requestCode)
    }

    override fun removeItem(item: Any): Any? {
        // Dispatches on the SDK type, and any other type throws StartalizerRuntimeException. For
        // each known type the result is Unit.
        return when (item) {
            is Circle -> removeCircleFromMap(item)
            is GroundOverlay -> removeGroundOverlayFromMap(item)
            is Marker -> removeMarkerFromMap(item)
            is Polygon -> removePolygonFromMap(item)
            is Polyline -> removePolylineFromMap(item)
            is TileOverlay -> removeTileOverlayFromMap(item)
            else -> throw StartalizerRuntimeException("Invalid map item type => '${item.javaClass.simpleName}'")
        }
    }

    val centerOfMarkers: Pair<Double, Double>
        get() {
            // Reading value creates the marker list if needed, unlike findMarkerAt.
            val markers = markersLazy.value
            // This is a plain mean of the coordinates: markers at latitudes 10 and 20 give 15.
            // With no markers both sums are 0.0, and dividing by a size of 0 gives NaN.
            return markers.let { markers.sumOf { it.position.latitude } to markers.sumOf { it.position.longitude } }
                    .let { (latitude, longitude) -> Pair(latitude / markers.size, longitude / markers.size) }
        }

    override fun addOptions(itemOptions: MapItemOptions): Any? {
        // Returns the created SDK object. It returns null when no map is attached or for ground
        // overlays, and any other type throws.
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

    override fun setPadding(start: Int, top: Int, end: Int, bottom: Int) {
        // Ignored while no map is attached.
        map?.setPadding(start, top, end, bottom)
    }
}
