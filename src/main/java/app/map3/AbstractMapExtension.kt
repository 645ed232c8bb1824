/*
 * Base class for map extensions that keeps track of the map objects it has drawn and replays
 * drawing requests that failed. Each add call asks a subclass createXOnMap method to draw the
 * object. A non-null result is kept in a list, and a null result puts the option object into a
 * queue that flushPendingOptions later drains. restoreState starts the SDK, hooks the instance
 * into the host's lifecycle and back-press dispatcher, stores the MapCreateCallback and runs
 * tryInitialise. Camera position is captured in onStop and restored in onResume. The companion
 * object picks the concrete implementation.
 */
package app.map3

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.LifecycleOwner
import app.crash.CrashReporter
import app.device.MemoryMonitor
import app.coroutine.CoroutineLauncher
import app.extension.ProviderBase
import app.map4.GoogleMapView
import app.map5.CircleOverlay
import app.map5.GroundOverlay2
import app.map5.Marker2
import app.map5.Polygon2
import app.map5.Polyline2
import app.map5.TileOverlay2
import huawei.map.adapter.HuaweiMapAdapter
import app.maps.FeatureGate
import app.maps.HmsAvailability
import app.maps.NetworkStatus
import app.observer.ObservableHandler
import app.receivers.NetworkStateReceiver
import hu.hd.sdk.startalizer.extension.maps.view.MapViewFrame
import log.LogFacade
import sdk.provider.PermissionHelper
import sdk.provider.PermissionHelper.PermissionListener
import sdk.provider.PermissionHelper.PermissionType

/**
 * The type parameters let each provider subclass use its own map, object, listener and option
 * types. CAMERA_POSITION must be Parcelable because restoreCameraState reads it back from a
 * Bundle.
 */
@Suppress("TooManyFunctions", "UNCHECKED_CAST")
abstract class AbstractMapExtension<MAPVIEW, MAP, ADAPTER, LAT_LNG, LAT_LNG_BOUND, CAMERA_POSITION : Parcelable, MAP_READY, MARKER_CLICK_LISTENER, INFO_WINDOW_CLICK_LISTENER, INFO_WINDOW_CLOSE_LISTENER, MARKER, POLYGON, POLYLINE, GROUND_OVERLAY, TILE_OVERLAY, CIRCLE, OPT_MARKER, OPT_POLYGON, OPT_POLYLINE, OPT_GROUND_OVERLAY, OPT_TILE_OVERLAY, OPT_CIRCLE> protected constructor(
    protected val context: Context
) : ObservableHandler<Any>(), MapExtension {

    /**
     * Starts at 2000. Only setAnimatorDelay changes it, and this class never reads it itself.
     */
    protected var animatorDelay = 2000
        private set
    protected val maxPendingOperations = 99

    /**
     * Every list and queue is lazy, so nothing is allocated until the first object is stored.
     * Every reader checks isInitialized() first so that a query does not create an empty list.
     */
    private val markers: Lazy<ArrayList<MARKER>> = lazy { arrayListOf() }
    /**
     * Hands subclasses the Lazy holder itself, the same one getMarkers returns, so they can test
     * isInitialized without creating the list.
     */
    protected val markersLazy get() = markers
    private val polygons: Lazy<ArrayList<POLYGON>> = lazy { arrayListOf() }
    private val polylines: Lazy<ArrayList<POLYLINE>> = lazy { arrayListOf() }
    private val groundOverlays: Lazy<ArrayList<GROUND_OVERLAY>> = lazy { arrayListOf() }
    private val tileOverlays: Lazy<ArrayList<TILE_OVERLAY>> = lazy { arrayListOf() }
    private val circles: Lazy<ArrayList<CIRCLE>> = lazy { arrayListOf() }
    /**
     * Holds option objects whose createXOnMap call returned null. They stay here until
     * flushPendingOptions drains them, and clear() does not touch them.
     */
    private val markerOptionsQueue: Lazy<ArrayList<Marker2>> = lazy { arrayListOf() }
    private val polygonOptionsQueue: Lazy<ArrayList<Polygon2>> = lazy { arrayListOf() }
    private val polylineOptionsQueue: Lazy<ArrayList<Polyline2>> = lazy { arrayListOf() }
    private val groundOverlayOptionsQueue: Lazy<ArrayList<GroundOverlay2>> = lazy { arrayListOf() }
    private val tileOverlayOptionsQueue: Lazy<ArrayList<TileOverlay2>> = lazy { arrayListOf() }
    private val circleOptionsQueue: Lazy<ArrayList<CircleOverlay>> = lazy { arrayListOf() }

    /**
     * Holds the result of the last initializeMapsSdk call made in restoreState, which is also what
     * restoreState returns.
     */
    private var initSucceeded = false
    /**
     * Assigned only in the successful branch of restoreState. reinitialise, tryInitialise and
     * onNetworkStateChanged read it, so they rely on restoreState having succeeded first.
     */
    private lateinit var createCallback: MapCreateCallback
    /**
     * Replaced through updateMap, which clears drawn objects when the instance changes.
     * restoreState resets it to null while mapInitialised is still false.
     */
    protected var map: MAP? = null
        private set
    protected var adapter: ADAPTER? = null
    protected var selectedMarker: MARKER? = null

    /**
     * Created disabled. selectMarker enables it, so the dispatcher sends the next back press here
     * and it deselects the marker. clearSelectedMarker disables it again, so later back presses
     * pass on.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            clearSelectedMarker()
        }
    }

    @Transient
    private var mapInitialised = false

    // Runs the block posted as the message object on the main thread.
    private val handler by lazy {
        Handler(Looper.getMainLooper()) { message ->
            (message.obj as () -> Unit).invoke()
            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called for it.
            true
        }
    }

    /**
     * Switches getVerticalOffset between -20 and 0 and getPadding between 50 and 0. Only
     * enableCameraOffset and disableCameraOffset change it.
     */
    private var cameraOffsetEnabled = false
    /**
     * Filled by onStop from the live camera, or by restoreCameraState from a Bundle when empty.
     * restoreCameraPosition consumes it once a map exists.
     */
    private var savedCameraPosition: CAMERA_POSITION? = null
    /**
     * Set to true after a saved position has been applied. Nothing in this class resets it.
     */
    private var cameraRestored = false
    /**
     * Reported by isMoving. It also sets moveToPosition's default animate argument to its
     * negation, so while it is true the default is animate = false.
     */
    private var cameraMoveEnabled = true

    /**
     * The registries are created on first subscribe. The forEachOn… helpers skip a registry that
     * was never created instead of building an empty one.
     */
    private val mapReadyCallbacks: Lazy<ObservableHandler<MAP_READY>> = lazy { ObservableHandler() }
    private val markerClickCallbacks: Lazy<ObservableHandler<MARKER_CLICK_LISTENER>> = lazy { ObservableHandler() }
    private val infoWindowClickCallbacks: Lazy<ObservableHandler<INFO_WINDOW_CLICK_LISTENER>> = lazy { ObservableHandler() }
    private val infoWindowCloseCallbacks: Lazy<ObservableHandler<INFO_WINDOW_CLOSE_LISTENER>> = lazy { ObservableHandler() }

    /**
     * Runs when the owner resumes, and only has an effect if onStop or restoreCameraState saved a
     * position and a map is attached.
     */
    override fun onResume(owner: LifecycleOwner) {
        restoreCameraPosition()
    }

    override fun onStart(owner: LifecycleOwner) {
        NetworkStateReceiver.subscribe(this)
    }

    /**
     * The position is taken before unsubscribing. If getCameraPosition returns null, nothing is
     * saved and the next resume leaves the camera alone.
     */
    override fun onStop(owner: LifecycleOwner) {
        savedCameraPosition = getCameraPosition()
        NetworkStateReceiver.unsubscribe(this)
    }

    override fun onDestroyView() {
    }

    open fun onMapLoaded() {
    }

    final override fun enableCameraOffset() {
        cameraOffsetEnabled = true
    }

    final override fun disableCameraOffset() {
        cameraOffsetEnabled = false
    }

    protected fun getVerticalOffset(): Float {
        return if (cameraOffsetEnabled) -20.0f else 0.0f
    }

    protected fun getPadding(): Float {
        return if (cameraOffsetEnabled) 50.0f else 0.0f
    }

    protected fun getMarkers(): Lazy<ArrayList<MARKER>> {
        return markers
    }

    /**
     * Tests only that a map instance is attached, unlike isReady, which leaves the decision to the
     * subclass isMapReady.
     */
    final override fun hasMap(): Boolean {
        return map != null
    }

    /**
     * Returns the cameraMoveEnabled flag set through setCameraMoveEnabled, not a reading of the
     * camera's actual motion.
     */
    final override fun isMoving(): Boolean {
        return cameraMoveEnabled
    }

    protected fun setCameraMoveEnabled(value: Boolean) {
        cameraMoveEnabled = value
    }

    final override fun isReady(): Boolean {
        return isMapReady()
    }

    final override fun isNotReady(): Boolean {
        return !isMapReady()
    }

    final override fun hasNoItems(): Boolean {
        return !hasItems()
    }

    /**
     * Counts only objects actually drawn and held in the lists. Queued option objects do not
     * count.
     */
    final override fun hasItems(): Boolean {
        return hasMarkers() || hasPolygons() || hasPolylines() || hasGroundOverlays() || hasTileOverlays() || hasCircles()
    }

    /**
     * The subclass removes its drawn objects first, then each list that exists is emptied. Lists
     * never created stay uncreated and the pending queues keep their items. The result is true
     * whatever clearMapObjects returns.
     */
    final override fun clear(): Boolean {
        clearMapObjects()
        if (markers.isInitialized()) {
            markers.value.clear()
        }
        if (polylines.isInitialized()) {
            polylines.value.clear()
        }
        if (polygons.isInitialized()) {
            polygons.value.clear()
        }
        if (groundOverlays.isInitialized()) {
            groundOverlays.value.clear()
        }
        if (tileOverlays.isInitialized()) {
            tileOverlays.value.clear()
        }
        if (circles.isInitialized()) {
            circles.value.clear()
        }
        return true
    }

    /**
     * Returns false when no polyline is held. Otherwise each one is removed from the map before
     * the list is emptied, so the list never holds an object that is no longer drawn.
     */
    final override fun clearPolylines(): Boolean {
        if (!polylines.isInitialized() || polylines.value.isEmpty()) {
            return false
        }
        polylines.value.forEach { removePolylineFromMap(it) }
        polylines.value.clear()
        return true
    }

    final override fun clearMarkers(): Boolean {
        if (!markers.isInitialized() || markers.value.isEmpty()) {
            return false
        }
        markers.value.forEach { removeMarkerFromMap(it) }
        markers.value.clear()
        return true
    }

    /**
     * A restored connection goes through reinitialise. A lost one is reported through the stored
     * callback as ERROR_NO_CONNECTION.
     */
    final override fun onNetworkStateChanged(enabled: Boolean) {
        if (enabled) {
            reinitialise()
        } else {
            createCallback.reportError(MapErrorCode.ERROR_NO_CONNECTION)
        }
    }

    /**
     * On the first successful call, mapInitialised is false, so the map is reset, onMapInitialised
     * runs with alreadyLoaded = false, onInitialised fires and the flag is set. On a later call
     * the map is kept and onMapInitialised returns at once. If the SDK fails to start, only the
     * error is reported and neither the camera state nor the callback is stored.
     */
    final override fun restoreState(savedInstanceState: Bundle?, callback: MapCreateCallback): Boolean {
        initSucceeded = initializeMapsSdk()
        if (!initSucceeded) {
            LogFacade.error({ TAG }, { "Error while initialise map extension" })
            callback.reportError(MapErrorCode.ERROR_ON_MAP_INITIALIZER)
        } else {
            // Registering as observer is what makes onStart, onStop and onResume of this class
            // run.
            callback.lifecycle.invoke().lifecycle.addObserver(this)
            callback.getOnBackPressedDispatcher().addCallback(backPressedCallback)
            createCallback = callback
            if (!mapInitialised) {
                map = null
            }
            if (tryInitialise()) {
                onMapInitialised(callback, mapInitialised)
                callback.onInitialised()
                mapInitialised = true
            }
            // Runs even when tryInitialise returned false, so a position saved in the Bundle is
            // still picked up for a later resume.
            restoreCameraState(savedInstanceState)
        }
        return initSucceeded
    }

    /**
     * While not yet initialised and the prerequisites pass, the full restoreState runs with no
     * Bundle. Otherwise only tryInitialise runs, which checks the prerequisites itself and asks
     * the callback to initialise again.
     */
    fun reinitialise(): Boolean {
        return if (createCallback.checkPrerequisites() && !mapInitialised) {
            restoreState(null, createCallback)
        } else {
            tryInitialise()
        }
    }

    /**
     * The info window is shown as a side effect when a marker matches. The result is true exactly
     * when findMarkerAt found one.
     */
    final override fun containsLatLng(latLng: Pair<Double, Double>): Boolean {
        val marker = findMarkerAt(latLng)
        if (marker != null) {
            showMarkerInfoWindow(marker)
        }
        return marker != null
    }

    /**
     * Each option goes through addMarkerInternal whether or not a map exists, so failed items are
     * queued one by one. The result is always true.
     */
    final override fun addMarkers(markers: List<Marker2>): Boolean {
        markers.forEach { addMarkerInternal(it) }
        return true
    }

    final override fun addPolyline(polyline: Polyline2): POLYLINE? {
        return addPolylineInternal(polyline)
    }

    /**
     * Returns the created object, or null when the options were queued for a later flush. The
     * other add methods below follow the same rule.
     */
    fun addMarker(marker: Marker2): MARKER? {
        return addMarkerInternal(marker)
    }

    fun addPolygon(polygon: Polygon2): POLYGON? {
        return addPolygonInternal(polygon)
    }

    fun addGroundOverlay(groundOverlay: GroundOverlay2): GROUND_OVERLAY? {
        return addGroundOverlayInternal(groundOverlay)
    }

    fun addTileOverlay(tileOverlay: TileOverlay2): TILE_OVERLAY? {
        return addTileOverlayInternal(tileOverlay)
    }

    fun addCircle(circle: CircleOverlay): CIRCLE? {
        return addCircleInternal(circle)
    }

    /**
     * The cast to a type parameter is unchecked, so a listener of the wrong type is not rejected
     * here but only when it is invoked.
     */
    override fun setOnMarkerClickListener(callback: Any) {
        addMarkerClickListener(callback as MARKER_CLICK_LISTENER)
    }

    final override fun setAnimatorDelay(cameraAnimatorDelay: Int) {
        animatorDelay = cameraAnimatorDelay
    }

    /**
     * The callback's initialise runs only after memory, provider and network checks. A failed
     * check has already reported its error when false comes back.
     */
    private fun tryInitialise(): Boolean {
        if (!createCallback.checkPrerequisites()) {
            return false
        }
        createCallback.initialise()
        return true
    }

    /**
     * The listener is subscribed only when the location permission is not yet held. It removes
     * itself after the first LOCATION grant, so onLocationPermissionGranted runs at most once per
     * subscription.
     */
    protected open fun onMapInitialised(callback: MapCreateCallback, alreadyLoaded: Boolean) {
        // On a repeat initialisation nothing is subscribed, so at most one permission listener
        // comes from this class per first load.
        if (alreadyLoaded) {
            return
        }
        val permissionHelper = PermissionHelper
        if (!permissionHelper.hasPermission(PermissionType.LOCATION)) {
            permissionHelper.subscribe(
                object : PermissionListener {
                    override fun onPermissionGranted(
                        permission: PermissionType,
                        requestCode: Int,
                        count: Int,
                        multiple: Boolean
                    ) {
                        if (PermissionType.LOCATION == permission) {
                            onLocationPermissionGranted()
                            PermissionHelper.unsubscribe(this)
                        }
                    }
                }
            )
        }
    }

    // Clears the current objects when another map instance is attached.
    protected open fun updateMap(map: MAP?) {
        // Attaching the same instance keeps all objects. A different instance, or any call while
        // no map is held (including null to null), clears everything first.
        val current = this.map
        if (current == null || current != map) {
            clear()
        }
        this.map = map
    }

    /**
     * With no map attached, the saved position is kept for a later call. Otherwise the camera
     * jumps without animation and with request code 0, and the position is dropped, so each save
     * is restored once.
     */
    protected fun restoreCameraPosition() {
        if (map != null) {
            val position = savedCameraPosition
            if (position != null) {
                moveToCameraPosition(position, false, 0)
                cameraRestored = true
                savedCameraPosition = null
            }
        }
    }

    /**
     * The Bundle is consulted only when nothing was saved by onStop, so a live position takes
     * precedence over state from the Bundle.
     */
    open fun restoreCameraState(bundle: Bundle?) {
        if (savedCameraPosition == null) {
            savedCameraPosition = bundle?.getParcelable("KEY_CAMERA_SAVED_STATE")
        }
    }

    /**
     * Each queue is copied and emptied before the copy is handed over, so items that fail again
     * are queued anew.
     */
    protected fun flushPendingOptions() {
        // With no map, addMarkersInternal re-queues the whole drained list. With a map, each item
        // is retried and failures re-enter the queue one by one. Each object kind follows the same
        // order.
        if (hasPendingMarkers()) {
            addMarkersInternal(markerOptionsQueue.drain())
        }
        if (hasPendingPolygons()) {
            addPolygonsInternal(polygonOptionsQueue.drain())
        }
        if (hasPendingPolylines()) {
            addPolylinesInternal(polylineOptionsQueue.drain())
        }
        if (hasPendingGroundOverlays()) {
            addGroundOverlaysInternal(groundOverlayOptionsQueue.drain())
        }
        if (hasPendingTileOverlays()) {
            addTileOverlaysInternal(tileOverlayOptionsQueue.drain())
        }
        if (hasPendingCircles()) {
            addCirclesInternal(circleOptionsQueue.drain())
        }
    }

    /** The queue's items, which leave it. */
    private fun <T> Lazy<ArrayList<T>>.drain(): List<T> = value.toList().also { value.clear() }

    /**
     * Each pending check tests isInitialized first, so asking never creates a queue.
     */
    private fun hasPendingMarkers(): Boolean {
        return markerOptionsQueue.isInitialized() && markerOptionsQueue.value.isNotEmpty()
    }

    private fun hasPendingPolygons(): Boolean {
        return polygonOptionsQueue.isInitialized() && polygonOptionsQueue.value.isNotEmpty()
    }

    private fun hasPendingPolylines(): Boolean {
        return polylineOptionsQueue.isInitialized() && polylineOptionsQueue.value.isNotEmpty()
    }

    private fun hasPendingGroundOverlays(): Boolean {
        return groundOverlayOptionsQueue.isInitialized() && groundOverlayOptionsQueue.value.isNotEmpty()
    }

    private fun hasPendingTileOverlays(): Boolean {
        return tileOverlayOptionsQueue.isInitialized() && tileOverlayOptionsQueue.value.isNotEmpty()
    }

    private fun hasPendingCircles(): Boolean {
        return circleOptionsQueue.isInitialized() && circleOptionsQueue.value.isNotEmpty()
    }

    final override fun hasMarkers(): Boolean {
        return markers.isInitialized() && markers.value.isNotEmpty()
    }

    fun hasPolygons(): Boolean {
        return polygons.isInitialized() && polygons.value.isNotEmpty()
    }

    fun hasPolylines(): Boolean {
        return polylines.isInitialized() && polylines.value.isNotEmpty()
    }

    fun hasGroundOverlays(): Boolean {
        return groundOverlays.isInitialized() && groundOverlays.value.isNotEmpty()
    }

    fun hasTileOverlays(): Boolean {
        return tileOverlays.isInitialized() && tileOverlays.value.isNotEmpty()
    }

    fun hasCircles(): Boolean {
        return circles.isInitialized() && circles.value.isNotEmpty()
    }

    /**
     * A successful create touches markers.value, which creates the list on the first marker. A
     * null result queues the options through the vararg overload.
     */
    private fun addMarkerInternal(markerOptions: Marker2): MARKER? {
        val marker = createMarkerOnMap(markerOptions)
        if (marker == null) {
            enqueueMarkers(markerOptions)
        } else {
            markers.value.add(marker)
        }
        return marker
    }

    /**
     * With a map, the result is true even when some items failed and were queued again. Without a
     * map, the result is false only for an empty list.
     */
    private fun addMarkersInternal(markerOptions: List<Marker2>): Boolean {
        val succeeded: Boolean
        if (hasMap()) {
            markerOptions.forEach { addMarkerInternal(it) }
            succeeded = true
        } else {
            succeeded = enqueueMarkers(markerOptions)
        }
        return succeeded
    }

    /**
     * Wraps single options so they reach the list overload.
     */
    private fun enqueueMarkers(vararg markerOptions: Marker2): Boolean {
        return enqueueMarkers(markerOptions.toList())
    }

    /**
     * An empty list returns false and leaves the queue uncreated. Otherwise the items are appended
     * in order after anything already waiting.
     */
    private fun enqueueMarkers(markerOptions: List<Marker2>): Boolean {
        if (markerOptions.isEmpty()) {
            return false
        }
        markerOptionsQueue.value.addAll(markerOptions)
        return true
    }

    /**
     * Same create-or-queue pattern as markers, applied to polygons. The following groups repeat it
     * for polylines, ground overlays, tile overlays and circles.
     */
    private fun addPolygonInternal(polygonOptions: Polygon2): POLYGON? {
        var polygon = createPolygonOnMap(polygonOptions)
        if (polygon == null) {
            enqueuePolygons(polygonOptions)
        } else {
            polygons.value.add(polygon)
        }
        return polygon
    }

    private fun addPolygonsInternal(polygonOptions: List<Polygon2>): Boolean {
        val succeeded: Boolean
        if (hasMap()) {
            polygonOptions.forEach { addPolygonInternal(it) }
            succeeded = true
        } else {
            succeeded = enqueuePolygons(polygonOptions)
        }
        return succeeded
    }

    private fun enqueuePolygons(vararg polygonOptions: Polygon2): Boolean {
        return enqueuePolygons(polygonOptions.toList())
    }

    private fun enqueuePolygons(polygonOptions: List<Polygon2>): Boolean {
        if (polygonOptions.isEmpty()) {
            return false
        }
        polygonOptionsQueue.value.addAll(polygonOptions)
        return true
    }

    private fun addPolylineInternal(polylineOptions: Polyline2): POLYLINE? {
        var polyline = createPolylineOnMap(polylineOptions)
        if (polyline == null) {
            enqueuePolylines(polylineOptions)
        } else {
            polylines.value.add(polyline)
        }
        return polyline
    }

    private fun addPolylinesInternal(polylineOptions: List<Polyline2>): Boolean {
        val succeeded: Boolean
        if (hasMap()) {
            polylineOptions.forEach { addPolylineInternal(it) }
            succeeded = true
        } else {
            succeeded = enqueuePolylines(polylineOptions)
        }
        return succeeded
    }

    private fun enqueuePolylines(vararg polylineOptions: Polyline2): Boolean {
        return enqueuePolylines(polylineOptions.toList())
    }

    private fun enqueuePolylines(polylineOptions: List<Polyline2>): Boolean {
        if (polylineOptions.isEmpty()) {
            return false
        }
        polylineOptionsQueue.value.addAll(polylineOptions)
        return true
    }

    private fun addGroundOverlayInternal(groundOverlayOptions: GroundOverlay2): GROUND_OVERLAY? {
        var groundOverlay = createGroundOverlayOnMap(groundOverlayOptions)
        if (groundOverlay == null) {
            enqueueGroundOverlays(groundOverlayOptions)
        } else {
            groundOverlays.value.add(groundOverlay)
        }
        return groundOverlay
    }

    private fun addGroundOverlaysInternal(groundOverlayOptions: List<GroundOverlay2>): Boolean {
        val succeeded: Boolean
        if (hasMap()) {
            groundOverlayOptions.forEach { addGroundOverlayInternal(it) }
            succeeded = true
        } else {
            succeeded = enqueueGroundOverlays(groundOverlayOptions)
        }
        return succeeded
    }

    private fun enqueueGroundOverlays(vararg groundOverlayOptions: GroundOverlay2): Boolean {
        return enqueueGroundOverlays(groundOverlayOptions.toList())
    }

    private fun enqueueGroundOverlays(groundOverlayOptions: List<GroundOverlay2>): Boolean {
        if (groundOverlayOptions.isEmpty()) {
            return false
        }
        groundOverlayOptionsQueue.value.addAll(groundOverlayOptions)
        return true
    }

    private fun addTileOverlayInternal(tileOverlayOptions: TileOverlay2): TILE_OVERLAY? {
        var tileOverlay = createTileOverlayOnMap(tileOverlayOptions)
        if (tileOverlay == null) {
            enqueueTileOverlays(tileOverlayOptions)
        } else {
            tileOverlays.value.add(tileOverlay)
        }
        return tileOverlay
    }

    private fun addTileOverlaysInternal(tileOverlayOptions: List<TileOverlay2>): Boolean {
        val succeeded: Boolean
        if (hasMap()) {
            tileOverlayOptions.forEach { addTileOverlayInternal(it) }
            succeeded = true
        } else {
            succeeded = enqueueTileOverlays(tileOverlayOptions)
        }
        return succeeded
    }

    private fun enqueueTileOverlays(vararg tileOverlayOptions: TileOverlay2): Boolean {
        return enqueueTileOverlays(tileOverlayOptions.toList())
    }

    private fun enqueueTileOverlays(tileOverlayOptions: List<TileOverlay2>): Boolean {
        if (tileOverlayOptions.isEmpty()) {
            return false
        }
        tileOverlayOptionsQueue.value.addAll(tileOverlayOptions)
        return true
    }

    private fun addCircleInternal(circleOptions: CircleOverlay): CIRCLE? {
        var circle = createCircleOnMap(circleOptions)
        if (circle == null) {
            enqueueCircles(circleOptions)
        } else {
            circles.value.add(circle)
        }
        return circle
    }

    private fun addCirclesInternal(circleOptions: List<CircleOverlay>): Boolean {
        val succeeded: Boolean
        if (hasMap()) {
            circleOptions.forEach { addCircleInternal(it) }
            succeeded = true
        } else {
            succeeded = enqueueCircles(circleOptions)
        }
        return succeeded
    }

    private fun enqueueCircles(vararg circleOptions: CircleOverlay): Boolean {
        return enqueueCircles(circleOptions.toList())
    }

    private fun enqueueCircles(circleOptions: List<CircleOverlay>): Boolean {
        if (circleOptions.isEmpty()) {
            return false
        }
        circleOptionsQueue.value.addAll(circleOptions)
        return true
    }

    /**
     * The first subscription creates the registry that forEachOnMapReadyCallbacks iterates.
     */
    protected fun addMapReadyCallback(callback: MAP_READY) {
        mapReadyCallbacks.value.subscribe(callback)
    }

    protected fun addMarkerClickListener(callback: MARKER_CLICK_LISTENER) {
        markerClickCallbacks.value.subscribe(callback)
    }

    /**
     * The marker becomes selected and the back-press callback is enabled even when
     * showMarkerInfoWindow returns false.
     */
    fun selectMarker(marker: Any): Boolean {
        val shown = showMarkerInfoWindow(marker as MARKER)
        selectedMarker = marker
        backPressedCallback.isEnabled = true
        return shown
    }

    /**
     * With no selection, only the field and the back-press callback are reset and no window is
     * hidden.
     */
    fun clearSelectedMarker() {
        selectedMarker?.let { hideMarkerInfoWindow(it) }
        selectedMarker = null
        backPressedCallback.isEnabled = false
    }

    /**
     * The index is found before anything happens on the map, so an object not held by this class
     * is neither removed from the map nor from a list, and null comes back. Otherwise the result
     * is the element taken out of the list. The other remove methods below work the same way.
     */
    fun removeMarker(marker: MARKER): MARKER? {
        return indexOfMarker(marker)?.let {
            removeMarkerFromMap(marker)
            markers.value.removeAt(it)
        }
    }

    fun removePolygon(polygon: POLYGON): POLYGON? {
        return indexOfPolygon(polygon)?.let {
            removePolygonFromMap(polygon)
            polygons.value.removeAt(it)
        }
    }

    fun removePolyline(polyline: POLYLINE): POLYLINE? {
        return indexOfPolyline(polyline)?.let {
            removePolylineFromMap(polyline)
            polylines.value.removeAt(it)
        }
    }

    fun removeGroundOverlay(groundOverlay: GROUND_OVERLAY): GROUND_OVERLAY? {
        return indexOfGroundOverlay(groundOverlay)?.let {
            removeGroundOverlayFromMap(groundOverlay)
            groundOverlays.value.removeAt(it)
        }
    }

    fun removeTileOverlay(tileOverlay: TILE_OVERLAY): TILE_OVERLAY? {
        return indexOfTileOverlay(tileOverlay)?.let {
            removeTileOverlayFromMap(tileOverlay)
            tileOverlays.value.removeAt(it)
        }
    }

    fun removeCircle(circle: CIRCLE): CIRCLE? {
        return indexOfCircle(circle)?.let {
            removeCircleFromMap(circle)
            circles.value.removeAt(it)
        }
    }

    /**
     * Returns the position in the held list or null. The other indexOf methods below do the same
     * for their lists.
     */
    protected fun indexOfMarker(marker: MARKER): Int? {
        return indexOfItem(markers, marker)
    }

    protected fun indexOfPolygon(polygon: POLYGON): Int? {
        return indexOfItem(polygons, polygon)
    }

    protected fun indexOfPolyline(polyline: POLYLINE): Int? {
        return indexOfItem(polylines, polyline)
    }

    protected fun indexOfGroundOverlay(groundOverlay: GROUND_OVERLAY): Int? {
        return indexOfItem(groundOverlays, groundOverlay)
    }

    protected fun indexOfTileOverlay(tileOverlay: TILE_OVERLAY): Int? {
        return indexOfItem(tileOverlays, tileOverlay)
    }

    protected fun indexOfCircle(circle: CIRCLE): Int? {
        return indexOfItem(circles, circle)
    }

    /**
     * Matches with ==, so equals decides. With list [a, b], looking up b gives 1 and looking up c
     * gives null, since -1 is mapped to null. An uncreated list also gives null without being
     * created.
     */
    private fun <T> indexOfItem(collection: Lazy<ArrayList<T>>, item: T): Int? {
        val result: Int?
        if (!collection.isInitialized()) {
            result = null
        } else {
            val index = collection.value.indexOfFirst { it!! == item }
            result = if (index >= 0) index else null
        }
        return result
    }

    /**
     * Passes this extension to the provider's resolveExtension. The cast to T is unchecked, so a
     * mismatch surfaces where the caller uses the result.
     */
    protected fun <T> ProviderBase.resolveWithMapExtension(): T {
        return resolveExtension(this@AbstractMapExtension) as T
    }

    /**
     * Iterates click listeners only if one was ever registered. The three helpers below follow the
     * same rule for their registries.
     */
    protected fun forEachOnInfoWindowClickListeners(block: (INFO_WINDOW_CLICK_LISTENER) -> Unit) {
        if (infoWindowClickCallbacks.isInitialized()) {
            infoWindowClickCallbacks.value.forEach { block(it) }
        }
    }

    protected fun forEachOnInfoWindowCloseListeners(block: (INFO_WINDOW_CLOSE_LISTENER) -> Unit) {
        if (infoWindowCloseCallbacks.isInitialized()) {
            infoWindowCloseCallbacks.value.forEach { block(it) }
        }
    }

    protected fun forEachOnMapReadyCallbacks(block: (MAP_READY) -> Unit) {
        if (mapReadyCallbacks.isInitialized()) {
            mapReadyCallbacks.value.forEach { block(it) }
        }
    }

    protected fun forEachOnMarkerClickCallbacks(block: (MARKER_CLICK_LISTENER) -> Unit) {
        if (markerClickCallbacks.isInitialized()) {
            markerClickCallbacks.value.forEach { block(it) }
        }
    }

    /**
     * Read by onStop to remember where the camera was.
     */
    abstract fun getCameraPosition(): CAMERA_POSITION?

    protected abstract fun getCameraCenter(): LAT_LNG?

    protected abstract fun getCameraZoom(): Float?

    protected abstract fun moveToCurrentLocation(animate: Boolean, requestCode: Int): Boolean

    /**
     * Like moveToCurrentLocation, this is left to the subclass. The request code is passed through
     * untouched.
     */
    protected abstract fun moveToLastKnownLocation(animate: Boolean, requestCode: Int): Boolean

    abstract override fun moveToDefaultCityPosition(animate: Boolean, requestCode: Int): Boolean

    /**
     * Called by restoreCameraPosition with animate = false and request code 0.
     */
    protected abstract fun moveToCameraPosition(cameraPosition: CAMERA_POSITION, animate: Boolean, requestCode: Int): Boolean

    /**
     * The default for animate is evaluated on each call from cameraMoveEnabled. The zoom default
     * is 17.
     */
    protected abstract fun moveToPosition(
        latLng: LAT_LNG?,
        animate: Boolean = !cameraMoveEnabled,
        zoom: Float = 17.0f,
        bearing: Float? = null,
        tilt: Float? = null,
        requestCode: Int = 0
    ): Boolean

    /**
     * Called by restoreState and by the companion initialise. Its result decides whether
     * restoreState proceeds.
     */
    abstract override fun initializeMapsSdk(): Boolean

    /**
     * Invoked by the permission listener set up in onMapInitialised when LOCATION is granted.
     */
    protected abstract fun onLocationPermissionGranted()

    /**
     * A null result from any createXOnMap method makes the caller queue the options for
     * flushPendingOptions.
     */
    protected abstract fun createCircleOnMap(circle: CircleOverlay): CIRCLE?

    protected abstract fun createGroundOverlayOnMap(groundOverlay: GroundOverlay2): GROUND_OVERLAY?

    protected abstract fun createMarkerOnMap(marker: Marker2): MARKER?

    protected abstract fun createPolygonOnMap(polygon: Polygon2): POLYGON?

    protected abstract fun createPolylineOnMap(polyline: Polyline2): POLYLINE?

    protected abstract fun createTileOverlayOnMap(tileOverlay: TileOverlay2): TILE_OVERLAY?

    abstract override fun isMapReady(): Boolean

    /**
     * Called by clear before the lists are emptied. Its result is ignored there.
     */
    protected abstract fun clearMapObjects(): Boolean

    /**
     * Used by containsLatLng. A null result means no held marker matched.
     */
    protected abstract fun findMarkerAt(latLng: Pair<Double, Double>): MARKER?

    protected abstract fun hideMarkerInfoWindow(marker: MARKER?): Boolean

    /**
     * Each remove method is called only for an object found in the matching list, or while
     * clearing a whole list.
     */
    protected abstract fun removeCircleFromMap(circle: CIRCLE)

    protected abstract fun removeGroundOverlayFromMap(groundOverlay: GROUND_OVERLAY)

    protected abstract fun removeMarkerFromMap(marker: MARKER)

    protected abstract fun removePolygonFromMap(polygon: POLYGON)

    protected abstract fun removePolylineFromMap(polyline: POLYLINE)

    protected abstract fun removeTileOverlayFromMap(tileOverlay: TILE_OVERLAY)

    /**
     * Called by selectMarker and containsLatLng, with its result passed back to selectMarker's
     * caller.
     */
    protected abstract fun showMarkerInfoWindow(marker: MARKER?): Boolean

    /**
     * Passed to MapCreateCallback.reportError. ERROR_NO_CONNECTION comes from checkPrerequisites
     * and onNetworkStateChanged, and ERROR_ON_MAP_INITIALIZER comes from restoreState when the SDK
     * fails to start.
     */
    enum class MapErrorCode {
        ERROR_MISSING_OR_DISABLED_PROVIDER,
        ERROR_NO_CONNECTION,
        ERROR_NOT_AVAILABLE_MIN_RAM,
        ERROR_ON_MAP_INITIALIZER
    }

    /**
     * Supplied by the host. The lambdas are evaluated only when called, so restoreState reads the
     * current LifecycleOwner at that moment.
     */
    abstract class MapCreateCallback(
        val mapReadyCallback: () -> Any,
        val lifecycle: () -> LifecycleOwner,
        val savedInstanceState: () -> Bundle?
    ) {

        /**
         * Checks run in order: memory, then provider, then network. If hasAvailableMemory(150L)
         * fails, only ERROR_NOT_AVAILABLE_MIN_RAM is reported and false returns before the
         * provider is checked.
         */
        fun checkPrerequisites(): Boolean {
            if (!MemoryMonitor.hasAvailableMemory(150L)) {
                reportError(MapErrorCode.ERROR_NOT_AVAILABLE_MIN_RAM)
                return false
            }
            if (!FeatureGate.isEnabled() && !HmsAvailability.isResourceFlagEnabled()) {
                reportError(MapErrorCode.ERROR_MISSING_OR_DISABLED_PROVIDER)
                return false
            }
            // A missing connection is reported but does not stop the initialisation.
            if (!NetworkStatus.isNetworkConnected()) {
                reportError(MapErrorCode.ERROR_NO_CONNECTION)
            }
            return true
        }

        /**
         * Called by restoreState after onMapInitialised and before mapInitialised is set.
         */
        open fun onInitialised() {
        }

        abstract fun getOnBackPressedDispatcher(): OnBackPressedDispatcher

        abstract fun getMapViewFrame(): MapViewFrame

        abstract fun reportError(errorCode: MapErrorCode)

        abstract fun initialise()
    }

    companion object {
        private const val TAG = "MapExtension"

        /**
         * FeatureGate is checked before HmsAvailability, so when both are enabled GoogleMapView is
         * chosen. Each call constructs a new instance for the first two cases. With neither
         * enabled, the shared MapExtensionDefault is returned.
         */
        fun getMapExtension(context: Context): MapExtension {
            return when {
                FeatureGate.isEnabled() -> GoogleMapView(context)
                HmsAvailability.isResourceFlagEnabled() -> HuaweiMapAdapter(context)
                else -> MapExtension.MapExtensionDefault
            }
        }

        /**
         * Builds a fresh extension only to start its SDK inside CoroutineLauncher. The result is
         * discarded, and any Throwable, including one from construction, goes to CrashReporter
         * instead of propagating.
         */
        fun initialise(context: Context) {
            CoroutineLauncher.launch {
                try {
                    getMapExtension(context).initializeMapsSdk()
                } catch (e: Throwable) {
                    CrashReporter.report(e)
                }
            }
        }
    }
}
