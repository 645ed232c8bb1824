/*
 * Keeps a set of map overlay layers matching the camera zoom and passes layer events on to
 * registered listeners. scheduleRefresh posts a debounced message to a main-thread Handler. On
 * that message, internalRefresh reads the camera, detaches layers whose zoom range no longer
 * holds, and creates the missing ones. It then gives every in-range layer the old and new map
 * config. Layer callbacks go to overlayListener. It compares each value with the shared
 * LocationHolder and forwards only real changes to the OverlayListener callbacks. Location
 * subscription follows the view lifecycle's start and stop.
 */
package app.map.overlay

import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.collection.ArrayMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.agency.AgencyCollection
import app.agency.NullableIdSet
import app.location.EventBus
import app.location.Listener
import jalterix.layer.base.BaseTerkepLayer as Layer
import app.map.layer.CalculatorCircleLayer
import app.map.layer.NearbyPlacesLayer
import app.map.layer.NearbyStopsLayer
import app.map3.MapExtension
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import kotlin.enums.EnumEntries
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

class NearbyOverlayManager(private val map: MapExtension, viewLifecycleOwner: LifecycleOwner) {
    /**
     * Zoom ranges are inclusive at both ends. At zoom 14 all three entries apply; at 15
     * NEARBY_PLACES drops out (max 14.5); at 10 only CALCULATOR_CIRCLE and NEARBY_PLACES apply.
     */
    enum class OverlayLayer(val layerClass: KClass<out Layer<*>>, val minZoom: Float, val maxZoom: Float) {
        CALCULATOR_CIRCLE(CalculatorCircleLayer::class, 7.5f, Float.MAX_VALUE),
        NEARBY_STOPS(NearbyStopsLayer::class, 13.5f, Float.MAX_VALUE),
        NEARBY_PLACES(NearbyPlacesLayer::class, 7.5f, 14.5f),
    }
    private val activeOverlays = ArrayMap<OverlayLayer, Layer<*>>()
    /**
     * A data source is read only when its layer is created, so a later entry doesn't reach a layer
     * that is already attached.
     */
    private val overlayOptions = ArrayMap<OverlayLayer, Layer.DataSource<*>?>()
    private val locationListener = GpsListener()
    private val callbacks = ArrayList<OverlayListener>()
    /**
     * internalRefresh also calls this object directly. Each handler writes to the holder and
     * notifies listeners only on a change, so repeated refreshes with the same camera stay silent.
     */
    private val overlayListener = object : Layer.Callback {
        /**
         *  Camera position changes
         */
        fun onCameraChanged(radiusInKm: Float, cameraCenter: Pair<Double, Double>, cameraZoom: Float) {
            val holder = LocationHolder.orCreate
            // The radius is stored in holder.minZoomLevel.
            if (radiusInKm != holder.minZoomLevel || cameraCenter != holder.location || cameraZoom != holder.zoomLevel) {
                holder.edit { it.minZoomLevel = radiusInKm;it.location = cameraCenter;it.zoomLevel = cameraZoom }
                forEachCallback { onCameraChanged(radiusInKm, cameraCenter, cameraZoom) }
            }
        }

        /**
         *  Place changes
         */
        override fun onPlaceChanged(place: Place?) {
            val holder = LocationHolder.orCreate
            if (place != holder.place) {
                holder.edit { it.place = place }
                forEachCallback { onPlaceChanged(place) }
            }
        }

        /**
         *  Stop changes
         */
        override fun onStopChanged(stop: StopGroupWithStops?) {
            val holder = LocationHolder.orCreate
            if (stop != holder.stopGroup) {
                holder.edit { it.stopGroup = stop }
                forEachCallback { onStopChanged(stop) }
            }
        }

        /**
         *  Routes change
         */
        override fun onRoutesChanged(routes: NullableIdSet?) {
            val holder = LocationHolder.orCreate
            // Comparing by joined id keys makes null and an empty set equal. For example, ids 3
            // and 7 give "3_7", and the key follows the iteration order of ids.
            if (!routeKey(routes).equals(routeKey(holder.stopSelection))) {
                holder.edit { it.stopSelection = routes }
                forEachCallback { onRoutesChanged(routes) }
            }
        }

        /**
         *  Agencies change
         */
        override fun onAgenciesChanged(agencies: AgencyCollection?) {
            val holder = LocationHolder.orCreate
            // The agencies are stored in holder.selectedRoute.
            if (!agencyKey(agencies).equals(agencyKey(holder.selectedRoute))) {
                holder.edit { it.selectedRoute = agencies }
                forEachCallback { onAgenciesChanged(agencies) }
            }
        }

        private fun agencyKey(agencies: AgencyCollection?): String? {
            return if (agencies == null || agencies.isEmpty()) null else agencies.ids.joinToString("_") { it.toString() }
        }

        private fun routeKey(routes: NullableIdSet?): String? {
            return if (routes == null || routes.isEmpty()) null else routes.ids.joinToString("_") { it.toString() }
        }
    }
    
    private fun forEachCallback(block: OverlayListener.() -> Unit) {
        callbacks.forEach(block)
    }
    
    private fun getLayers(): EnumEntries<OverlayLayer> {
        return OverlayLayer.entries
    }
    /**
     * Bounds, in km, for the radius derived from the visible area.
     */
    private val minRadius = .5f
    private val maxRadius = 15.0f
    private val msgRefresh = 1
    private val msgRelease = 2
    init {
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                EventBus.instance.subscribe(locationListener)
            }
            override fun onStop(owner: LifecycleOwner) {
                EventBus.instance.unsubscribe(locationListener)
            }
        })
    }
    class GpsListener : Listener {
        override fun onLocationChanged(location: Location) {
        }
    }
    /**
     * A refresh message runs internalRefresh; a release message cancels the running job of every
     * active layer.
     */
    private val handler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == msgRefresh) internalRefresh()
        else if (message.what == msgRelease) activeOverlays.values.forEach { it.cancelLayerJob() }
        true
    }

    private var fixedZoom = false
    fun scheduleRefresh(delay: Int = 150) {
        // A release message is queued on every call and never removed, so it runs before the
        // refresh. Removing the pending refresh means a burst of calls within `delay` ms gives one
        // refresh.
        handler.sendEmptyMessage(msgRelease)
        handler.removeMessages(msgRefresh)
        handler.sendEmptyMessageDelayed(msgRefresh, delay.toLong())
    }
    private fun internalRefresh() {
        // Without a map (no map services: MapExtensionDefault) there is no camera to refresh from.
        val zoom = map.zoom ?: return
        val target = map.target ?: return
        val minY = map.visibleRadius ?: return
        val layers = getLayers().filter { zoom >= it.minZoom && zoom <= it.maxZoom }

        // The previous camera is read here, before onCameraChanged below overwrites the holder, so
        // previousParams really holds the old state. It stays null until all three values have
        // been stored once.
        val holder = LocationHolder.orCreate
        val radius = holder.minZoomLevel
        val origCenter = holder.location
        val origZoom = holder.zoomLevel
        val previousParams = if (radius != null && origCenter != null && origZoom != null) {
            Layer.MapConfig(radius, origCenter, origZoom)
        } else {
            null
        }
        // minY / 1000 is clamped to [0.5, 15]. For example, 3200 gives 3.2, 200 gives 0.5 and
        // 40000 gives 15.
        val newRadius = minOf(maxRadius, maxOf(minRadius, minY / 1000f))
        // While the zoom is locked, the stored radius is kept instead of the new one.
        val calculateRadius = if (fixedZoom && radius != null) radius else newRadius
        val params = Layer.MapConfig(calculateRadius, target, zoom, fixedZoom)
        overlayListener.onCameraChanged(params.radiusInKm, params.center, params.zoom)
        if (activeOverlays.isNotEmpty()) {
            // Remove detached
            val tmp = ArrayList<OverlayLayer>()
            // Keys are collected first and removed afterwards, so the map isn't changed while its
            // keys are being iterated.
            activeOverlays.keys.forEach { key ->
                if (layers.find { layer -> layer.layerClass == key.layerClass } == null) {
                    activeOverlays[key]?.let {
                        it.onDetach()
                        tmp.add(key)
                    }
                }
            }
            tmp.forEach { activeOverlays.remove(it) }
        }
        layers.forEach { layer ->
            val overlay = activeOverlays[layer] ?: run {
                val newOverlay = createOverlay(layer.layerClass)
                newOverlay.onAttach()
                newOverlay.setDataSourceListener(overlayOptions[layer])
                newOverlay.setCallbackListener(overlayListener)
                activeOverlays[layer] = newOverlay
                newOverlay
            }
            // Every in-range layer, new or existing, gets the old config, the new config, and then
            // onClear.
            overlay.setPendingMapConfig(previousParams)
            overlay.setCurrentMapConfig(params)
            overlay.onClear()
        }
        // Below 7.5 the place and agencies are cleared; below 13.5 the stop and routes are
        // cleared. These go through overlayListener, so listeners hear of it only if a value was
        // set.
        if (zoom < OverlayLayer.NEARBY_PLACES.minZoom) {
            overlayListener.onPlaceChanged(null)
            overlayListener.onAgenciesChanged(null)
        }
        if (zoom < OverlayLayer.NEARBY_STOPS.minZoom) {
            overlayListener.onStopChanged(null)
            overlayListener.onRoutesChanged(null)
        }
        // The lock lasts for one refresh only.
        fixedZoom = false
    }
    private fun createOverlay(clazz: KClass<out Layer<*>>): Layer<*> {
        val result = clazz.createInstance()
        // The check expects the class to be one of the OverlayLayer entries. first throws if it is
        // not.
        val isActive = { overlay: KClass<*> ->
            val stuff = getLayers().first { layer -> layer.layerClass == overlay }
            activeOverlays.containsKey(stuff)
        }
        result.attachMap(map, isActive)
        return result
    }
    /**
     * Each callback defaults to a no-op, so a subclass overrides only what it needs.
     */
    abstract class OverlayListener : Layer.Callback {
        override fun onRoutesChanged(routes: NullableIdSet?) {}

        override fun onAgenciesChanged(agencies: AgencyCollection?) {}

        override fun onStopChanged(stop: StopGroupWithStops?) {}

        override fun onPlaceChanged(place: Place?) {}

        /**
         *  Camera position changes
         */
        open fun onCameraChanged(radiusInKm: Float, cameraCenter: Pair<Double, Double>, cameraZoom: Float) {}
    }
    fun addCallback(callback: OverlayListener) {
        callbacks.add(callback)
    }
    fun removeCallback(callback: OverlayListener) {
        callbacks.remove(callback)
    }
    fun clearOverlays() {
        // Every layer is detached; the next refresh creates fresh instances for the layers in
        // range.
        activeOverlays.values.forEach { it.onDetach() }
        activeOverlays.clear()
    }

    /**
     * Used when a Chip is clicked to prevent the zoom level from changing
     */
    fun lockZoom() {
        // The flag is read by the next internalRefresh, so it has to be set before that refresh
        // runs.
        fixedZoom = true
    }
}
