/*
 * Runs the map page of a pager inside the home activity and keeps a remembered camera target
 * (center and zoom) that it moves the map toward. A map-ready callback, chosen once for either
 * Google or Huawei, configures the map and then calls applyMapLayout. That method sets insets,
 * picks a starting center and applies bounds. Camera-idle events copy the map's position back into
 * the remembered target and save it on an IO coroutine. Taps on overlay shapes go through
 * handleTag, which recenters the camera and opens a bottom-sheet page. A main-looper handler runs
 * delayed camera refreshes, and any camera movement cancels a pending one.
 */
package map

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import app.fragment.PagedFragment
import hu.hd.jalterix.app.activity.HomeActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import app.data.GtfsDatabaseReader
import app.ui.binding.MapFrameBinding
import app.location.EventBus
import app.map2.RouteBounds as CoordinateBounds
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.jalterix.modul.preferences.model.SettingsInfo
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.sdk.startalizer.extension.maps.view.MapViewFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import jalterix.layer.base.BaseTerkepLayer
import app.map3.AbstractMapExtension
import app.map3.AbstractMapExtension.MapErrorCode
import app.map3.MapExtension
import app.map.overlay.NearbyOverlayManager
import app.maps.FeatureGate
import app.maps.HmsAvailability
import app.maps.MapProvider
import app.preferences.AppPreferences
import sheet.SheetViewModel
import app.timetable.StopPoint
import app.device.DensityConverter
import app.map.MapFragment as MapViewModel
import kotlin.reflect.KClass

class MapFragment : PagedFragment<HomeActivity, MapFrameBinding>() {

    /**
     * Read from the presenter on every access and never cached, so it always reflects the
     * presenter's current second page.
     */
    private val viewModel: MapViewModel get() = presenter.getSecondPage()
    /**
     * Created lazily on first use; requireContext means the first use must come while the fragment
     * is attached, which onCreateView satisfies when it builds terkepLayerModul.
     */
    val mapController: MapExtension by lazy { AbstractMapExtension.getMapExtension(requireContext()) }

    private var cameraRequested: Boolean = false
    /**
     * Stays null until setCameraTarget runs, a first successful animateCameraTo fills it, or a
     * camera-idle listener copies the map's position into it.
     */
    private var cameraCenter: Pair<Double, Double>? = null
    private var cameraZoom: Float? = null
    /**
     * The presenter's offsets string at the last successful move. It is part of the early-return
     * check in animateCameraTo, so a change in offsets forces a new move even when center and zoom
     * are unchanged.
     */
    private var lastRequestKey: String? = null

    /**
     * Assigned in onCreateView; onStart, the ready callbacks and handleTag all use it, so they
     * rely on the view having been created first.
     */
    lateinit var terkepLayerModul: NearbyOverlayManager

    /**
     * Shows the zoom and the radius in the title and subtitle, hiding each when its value is not
     * positive. For example, a zoom of 14.5 becomes "14.50   zoom". String.format uses the default
     * locale, so the decimal separator may be a comma.
     */
    private val cameraListener = object : NearbyOverlayManager.OverlayListener() {
        override fun onCameraChanged(
            radiusInKm: Float,
            cameraCenter: Pair<Double, Double>,
            cameraZoom: Float
        ) {
            binding.title.visibility = (if (cameraZoom > 0f) View.VISIBLE else View.GONE)
            binding.title.text = String.format("%.2f", cameraZoom) + "   zoom"
            binding.subtitle.visibility = (if (radiusInKm > 0f) View.VISIBLE else View.GONE)
            binding.subtitle.text = String.format("%.2f", radiusInKm) + "   km"
        }
    }

    /**
     * Moves the camera only when refreshCamera is set, a center is remembered and the map is not
     * already moving. Otherwise it just records the request.
     */
    private fun updateCamera(refreshCamera: Boolean, newCameraZoom: Float?, animateByDistance: Boolean) {
        cameraRequested = true
        if (refreshCamera) cameraCenter?.let { if (!mapController.isMoving()) animateCameraTo(it, newCameraZoom, animateByDistance) }
    }

    /**
     * Every message re-aims the camera at the remembered center with the remembered zoom, without
     * distance-based animation. Returning true marks the message as handled.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        updateCamera(true, null, false)
        true
    }

    /**
     * Removes any pending refresh first, so at most one is queued. The delay is in milliseconds.
     * Message 0 is also the one the map's camera-move listeners remove.
     */
    fun scheduleCameraRefresh(delay: Int) {
        cancelCameraRefresh()
        handler.sendEmptyMessageDelayed(0, delay.toLong())
    }

    fun cancelCameraRefresh() {
        handler.removeMessages(0)
    }

    /**
     * The arrow's vertical margins follow the same top and bottom values that are passed to the
     * map as padding.
     */
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val lp = binding.arrow.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = top
        lp.bottomMargin = bottom
        binding.arrow.layoutParams = lp
        mapController.setPadding(left, top, right, bottom)
    }

    /**
     * Only alphaReversed is applied. Each of the three views may be missing from the layout, in
     * which case the safe call skips it.
     */
    fun setMapOverlayAlpha(alpha: Float, alphaReversed: Float) {
        binding.header?.alpha = alphaReversed
        binding.footer?.alpha = alphaReversed
        binding.arrowSingle?.alpha = alphaReversed
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-center the camera after a configuration change
        binding.root.post { animateCameraTo() }
    }

    override fun getLayoutResId(): Int = 0

    /**
     * Once the page is loaded, inflation and map setup are skipped and the superclass handles the
     * view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)

        setBinding(MapFrameBinding.inflate(inflater, container, false))

        terkepLayerModul = NearbyOverlayManager(mapController, this)

        // The lock only engages while the sheet is expanded. lockedClass records which sheet page
        // was active, so on release the sheet is restored only if that same page is still showing.
        binding.map.setTouchCallback(object : MapViewFrame.TouchCallback {
            private var lockedClass: KClass<*>? = null
            private var savedModifyLock: Boolean? = null

            override fun onTouchReleased() {
                lockedClass?.let { locked ->
                    if (locked == viewModel.bottomSheet.activeClassRef) {
                        // Restore the lock state saved when the touch started
                        savedModifyLock?.let { wasLocked ->
                            viewModel.bottomSheet.setModifyLock(wasLocked, true)
                        }
                        viewModel.bottomSheet.setTouchBlocked(false)
                    }
                }
                // Cleared on every release so the next touch starts fresh. The outer pager block
                // is lifted whether or not a lock was taken.
                savedModifyLock = null
                lockedClass = null
                presenter.binding.secondaryPager.setTopLevelBlock(false)
            }

            override fun onTouchStarted() {
                // Checking lockedClass == null stops a second start event before release from
                // overwriting the saved lock state.
                if (lockedClass == null && viewModel.bottomSheet.isSheetExpanded) {
                    lockedClass = viewModel.bottomSheet.activeClassRef

                    // Saved so it can be restored when the touch ends
                    savedModifyLock = viewModel.bottomSheet.modifyLock

                    presenter.binding.secondaryPager.setTopLevelBlock(true)
                    viewModel.bottomSheet.setModifyLock(false, false)
                    viewModel.bottomSheet.setTouchBlocked(true)
                }
            }
        })

        setupMapView(savedInstanceState)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override val pageIndex: Int
        get() = 0

    override fun getPagerHostType(): Int = 2

    /** The pager drawn over the map: its paging is off while the map shows, so the map takes the touches. */
    override val pagerId: Int
        get() = R.id.activity_solarNetworkVisualizer_secondaryPager

    /**
     * Forwards the low-memory signal to the map view before the superclass.
     */
    override fun onLowMemory() {
        binding.map.onLowMemory()
        super.onLowMemory()
    }

    /**
     * The map extension is torn down before the fragment's own view destruction.
     */
    override fun onDestroyView() {
        mapController.onDestroyView()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        terkepLayerModul.addCallback(cameraListener)
    }

    override fun onStop() {
        terkepLayerModul.removeCallback(cameraListener)
        super.onStop()
    }

    /**
     * Paging is switched off on each resume, so the pager stays still while this page is in front.
     */
    override fun onResume() {
        super.onResume()
        pager.setPagingEnabled(false)
    }

    /**
     * Drops any queued camera refresh so it cannot fire while the fragment is paused.
     */
    override fun onPause() {
        cancelCameraRefresh()
        super.onPause()
    }

    /**
     * The center is always replaced, but the zoom only when one is given, so a null keeps the
     * previous zoom. The camera moves now only when refreshCamera is true; otherwise the target
     * waits for a later refresh.
     */
    fun setCameraTarget(center: Pair<Double, Double>, newCameraZoom: Float? = null, refreshCamera: Boolean = false, animateByDistance: Boolean = false) {
        cameraCenter = center
        newCameraZoom?.let { cameraZoom = it }
        updateCamera(refreshCamera, newCameraZoom, animateByDistance)
    }

    /**
     * With no requested target, the map's current target is kept unless it is null or more than 50
     * km from MapProvider.primaryLatLng; then the primary point is used. For example, 30 km away
     * stays put, while 60 km away jumps to the primary point.
     */
    fun animateCameraTo(
        requestedTarget: Pair<Double, Double>? = cameraCenter, newCameraZoom: Float? = null,
        animateByDistance: Boolean = false,
        resetRotations: Boolean = false,
    ) {
        val currentTarget: Pair<Double, Double>? = mapController.target
        val targetCenter: Pair<Double, Double> = requestedTarget ?: run {
            val defaultCenter = MapProvider.primaryLatLng
            val defaultLocation = MapProvider.toLocation(defaultCenter)
            val currentLocation = currentTarget?.let { MapProvider.toLocation(it) }
            currentTarget?.takeUnless { currentLocation!!.distanceTo(defaultLocation) > 50000f }
                ?: defaultCenter
        }

        // The zoom falls back in order: the argument, then the remembered zoom, then 15.
        val targetZoom: Float = newCameraZoom ?: cameraZoom ?: 15f
        val requestKey: String? = presenter.getOffsetsString()
        // Returns without moving when the map already sits at the target, the target equals the
        // remembered center, and both zoom and offsets key are unchanged.
        if (targetCenter == currentTarget && targetCenter == cameraCenter && targetZoom == cameraZoom && requestKey == lastRequestKey) return

        // Animate only when the jump from the previous center is at most 10 km
        val isCurrentZoom: Boolean = !animateByDistance || run {
            val distance: Float = cameraCenter?.let { center ->
                MapProvider.toLocation(center)?.let { first ->
                    MapProvider.toLocation(targetCenter)!!.distanceTo(first)
                }
            } ?: -1f
            !(distance > 10000f)
        }
        // Animation is never requested while the map is still moving.
        val effAnimate: Boolean = if (mapController.isMoving()) false else isCurrentZoom

        mapController.setAnimatorDelay(500)

        // The two trailing arguments are 0f only when resetRotations is set; otherwise they are
        // null.
        val didMove: Boolean = mapController.moveToPosition(
            targetCenter,
            effAnimate,
            targetZoom,
            if (resetRotations) 0f else null,
            if (resetRotations) 0f else null
        )
        // After a move, center and zoom are filled only if empty, so an explicit target does not
        // replace the remembered one. The key is saved so an identical later request returns
        // early.
        if (didMove) {
            if (cameraCenter == null) cameraCenter = targetCenter
            if (cameraZoom == null) cameraZoom = targetZoom
            lastRequestKey = requestKey
        }
    }

    /**
     * The controller is resumed before restoreState. The callback gets layerTarget, the fragment
     * and the saved state through lambdas, so layerTarget is resolved only when the extension asks
     * for it.
     */
    private fun setupMapView(savedInstanceState: Bundle?) {
        mapController.onResume()
        mapController.restoreState(savedInstanceState, object : AbstractMapExtension.MapCreateCallback({ layerTarget }, { this@MapFragment }, { savedInstanceState }) {
            override fun getOnBackPressedDispatcher() = backPressedDispatcher
            override fun getMapViewFrame(): MapViewFrame { return binding.map }
            // The no-connection case is shown as an error; the other three codes are shown as info
            // messages.
            override fun reportError(errorCode: MapErrorCode) {
                when (errorCode) {
                    MapErrorCode.ERROR_MISSING_OR_DISABLED_PROVIDER -> showInfo(R.string.map_warning_missing_google_services)
                    MapErrorCode.ERROR_NO_CONNECTION -> showError(R.string.error_no_internet_connection)
                    MapErrorCode.ERROR_NOT_AVAILABLE_MIN_RAM -> showInfo(R.string.error_not_available_min_ram)
                    MapErrorCode.ERROR_ON_MAP_INITIALIZER -> showInfo(R.string.map_warning_initialise_error)
                }
            }
            override fun initialise() {
            }
        })
    }

    /**
     * Called from the ready callbacks. Insets are 25 dp left and right, the search pager's bottom
     * at the top, and the larger sheet height at the bottom; with collapsed 200 px and expanded
     * 600 px, the bottom inset is 600.
     */
    private fun applyMapLayout() {
        val additionPadding: Int = DensityConverter.dpToPxInt(25)
        val topPadding: Int = viewModel.searchController.getPagerBottom()
        val bottomPadding: Int = listOf(viewModel.bottomSheet.collapsedHeight, viewModel.bottomSheet.expandedHeight).max()
        presenter.setContentInsets(additionPadding, topPadding, additionPadding, bottomPadding)

        val lastCameraCenter: Pair<Double, Double>? = AppPreferences.getSettingsInfo().lastCameraCenter?.toPair()

        val coordinateBounds: CoordinateBounds? = GtfsDatabaseReader.getCoordinateBounds()
        val deviceLocation: Pair<Double, Double>? = EventBus.lastLocation
        val defaultCenter: Pair<Double, Double> = MapProvider.secondaryLatLng
        // When both bounds and a device location exist, the location is used only if it lies
        // inside the bounds, else the last saved center, else the secondary point. Otherwise the
        // order is location, last saved, secondary. The fallback here is secondaryLatLng, not the
        // primary point used in animateCameraTo.
        if (coordinateBounds != null && deviceLocation != null) {
            if (coordinateBounds.contains(deviceLocation)) {
                animateCameraTo(deviceLocation)
            } else {
                animateCameraTo(lastCameraCenter ?: defaultCenter)
            }
        } else {
            animateCameraTo((deviceLocation ?: lastCameraCenter) ?: defaultCenter)
        }

        // Header sits just below the search pager; footer is bottom-centered; arrowSingle is at
        // the bottom end, 15 dp from the side and 75 dp up.
        binding.header?.run { val params = layoutParams as ViewGroup.MarginLayoutParams; params.leftMargin = 0; params.topMargin = viewModel.searchController.getPagerBottom(); layoutParams = params }
        binding.footer?.run { val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); params.addRule(RelativeLayout.CENTER_HORIZONTAL); layoutParams = params }
        binding.arrowSingle?.run { val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); params.addRule(RelativeLayout.ALIGN_PARENT_END); params.marginEnd = DensityConverter.dpToPxInt(15); params.bottomMargin = DensityConverter.dpToPxInt(75); layoutParams = params; }

        terkepLayerModul.scheduleRefresh(0)

        // Bounds are applied after the starting camera move has been requested.
        applyLocationFromSettings()
    }

    /**
     * Runs on the IO dispatcher. With no remembered center it stores null.
     */
    private fun saveCurrentCameraCenter() {
        lifecycleScope.launch(Dispatchers.IO) {
            AppPreferences.updateSettingsInfo { it.lastCameraCenter = cameraCenter?.let { center -> SettingsInfo.LocationObj(center) } }
        }
    }

    /**
     * Lazy, so it is built only when layerTarget selects it.
     */
    private val googleMapCallback by lazy { GoogleMapCallback(this) }

    inner class GoogleMapCallback(private val fragment: MapFragment) : com.google.android.gms.maps.OnMapReadyCallback {
        override fun onMapReady(googleMap: GoogleMap) {
            googleMap.setBuildingsEnabled(false)
            googleMap.setIndoorEnabled(false)
            googleMap.setTrafficEnabled(false)
            googleMap.uiSettings.apply {
                setAllGesturesEnabled(true)
                setMyLocationButtonEnabled(false)
                setZoomControlsEnabled(false)
                setCompassEnabled(true)
                setMapToolbarEnabled(true)
            }
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(fragment.requireContext(), R.raw.map_style))

            // The first idle event, from the initial positioning, is ignored. Until then the move
            // listener does nothing; afterwards each move cancels a pending refresh so a user
            // gesture is not overridden.
            var positionInitialized: Boolean = false
            googleMap.setOnCameraIdleListener {
                if (!positionInitialized) { positionInitialized = true; return@setOnCameraIdleListener }
                // After an expanded-sheet state or a handled click, overlays are refreshed and the
                // map's position is copied in unless the sheet is modify-locked; the click flag is
                // then cleared. If nothing is remembered yet, the copy is forced. Otherwise the
                // remembered target is left alone. Every idle event after the first is saved.
                if (fragment.viewModel.bottomSheet.isSheetExpanded || fragment.clickHandled) {
                    fragment.terkepLayerModul.scheduleRefresh()
                    updateCameraFromMap(false); fragment.clickHandled = false
                } else if (fragment.cameraCenter == null || fragment.cameraZoom == null) {
                    updateCameraFromMap(true)
                }
                fragment.saveCurrentCameraCenter()
            }
            googleMap.setOnCameraMoveListener { if (!positionInitialized) return@setOnCameraMoveListener; fragment.handler.removeMessages(0) }
            // Each clickable shape must carry an ItemGroup tag. handleTag's result says whether
            // the click was consumed; for markers, true suppresses the map's default handling.
            googleMap.setOnMarkerClickListener { marker -> fragment.handleTag(marker.tag as BaseTerkepLayer.ItemGroup<*>) }
            googleMap.setOnCircleClickListener { circle -> fragment.handleTag(circle.tag as BaseTerkepLayer.ItemGroup<*>) }
            googleMap.setOnPolygonClickListener { polygon -> fragment.handleTag(polygon.tag as BaseTerkepLayer.ItemGroup<*>) }
            googleMap.setOnPolylineClickListener { polyline -> fragment.handleTag(polyline.tag as BaseTerkepLayer.ItemGroup<*>) }

            fragment.applyMapLayout()
        }

        /**
         * force bypasses the sheet's modify lock, which is needed to fill an empty target.
         */
        private fun updateCameraFromMap(force: Boolean) {
            if (force || fragment.viewModel.bottomSheet.isModifyLocked.not()) {
                fragment.cameraCenter = fragment.mapController.target
                fragment.cameraZoom = fragment.mapController.zoom
            }
        }
    }

    private val huaweiMapCallback by lazy { HuaweiMapCallback(this) }

    /**
     * Mirrors the Google callback, except that no map style is loaded and the idle listener checks
     * only whether the sheet is expanded.
     */
    inner class HuaweiMapCallback(private val fragment: MapFragment) : OnMapReadyCallback {
        override fun onMapReady(huaweiMap: HuaweiMap) {
            huaweiMap.apply {
                isBuildingsEnabled = false
                isIndoorEnabled = false
                isTrafficEnabled = false
            }.uiSettings.apply {
                setAllGesturesEnabled(true)
                isMyLocationButtonEnabled = false
                isZoomControlsEnabled = false
                isCompassEnabled = true
                isMapToolbarEnabled = true
            }

            var positionInitialized: Boolean = false
            huaweiMap.setOnCameraIdleListener {
                if (!positionInitialized) { positionInitialized = true; return@setOnCameraIdleListener }
                if (fragment.viewModel.bottomSheet.isSheetExpanded) {
                    fragment.terkepLayerModul.scheduleRefresh()
                    updateCameraFromMap(false)
                } else if (fragment.cameraCenter == null || fragment.cameraZoom == null) {
                    updateCameraFromMap(true)
                }
                fragment.saveCurrentCameraCenter()
            }
            huaweiMap.setOnCameraMoveListener { if (!positionInitialized) return@setOnCameraMoveListener; fragment.handler.removeMessages(0) }
            huaweiMap.setOnMarkerClickListener { marker -> fragment.handleTag(marker.tag as BaseTerkepLayer.ItemGroup<*>) }
            huaweiMap.setOnCircleClickListener { circle -> fragment.handleTag(circle.tag as BaseTerkepLayer.ItemGroup<*>) }
            huaweiMap.setOnPolygonClickListener { polygon -> fragment.handleTag(polygon.tag as BaseTerkepLayer.ItemGroup<*>) }
            huaweiMap.setOnPolylineClickListener { polyline -> fragment.handleTag(polyline.tag as BaseTerkepLayer.ItemGroup<*>) }

            fragment.applyMapLayout()
        }

        private fun updateCameraFromMap(force: Boolean) {
            if (force || fragment.viewModel.bottomSheet.isModifyLocked.not()) {
                fragment.cameraCenter = fragment.mapController.target
                fragment.cameraZoom = fragment.mapController.zoom
            }
        }
    }

    /**
     * The map callback is chosen once, as the map extension is (getMapExtension): Google when its
     * feature is enabled, else Huawei when its flag is on. A plain object is used when neither applies.
     */
    private val layerTarget: Any by lazy {
        when {
            FeatureGate.isGoogleMapEnabled -> {
                googleMapCallback
            }
            HmsAvailability.isResourceFlagEnabled() -> {
                huaweiMapCallback
            }
            else -> {
                Any()
            }
        }
    }

    /**
     * Dispatches on the tag's item class, returning false for unknown kinds so the map handles
     * them. A stop point animates straight to zoom 17 with rotations reset and opens no sheet.
     * Stop groups and places set the target without moving, lock zoom, open a sheet and set
     * clickHandled.
     */
    private fun handleTag(tag: BaseTerkepLayer.ItemGroup<*>): Boolean = when (tag.itemClass()) {
        StopGroupWithStops::class -> {
            FlowHelper.trackClick(FlowHelper.ClickType.H_MAP_CLICK_LAYER_STOP_GROUP)
            val stopGroup = tag.firstItem<StopGroupWithStops>()
            setCameraTarget(stopGroup.stopGroup.centerLatLng)
            terkepLayerModul.lockZoom()
            viewModel.bottomSheet.showStopGroup({ viewModel.searchController.scheduleOnBefore() }, null, SheetViewModel.StopGroupPayload(stopGroup)); clickHandled = true
            true
        }
        StopPoint::class -> {
            FlowHelper.trackClick(FlowHelper.ClickType.H_MAP_CLICK_MARKER_STOP)
            animateCameraTo(tag.firstItem<StopPoint>().latLngPair, 17f, resetRotations = true)
            true
        }
        Place::class -> {
            FlowHelper.trackClick(FlowHelper.ClickType.H_MAP_CLICK_LAYER_PLACE)
            val place = tag.firstItem<Place>()
            // Zoom follows the radius tier (tiny 15, small 13, medium 11, large 10). Any other
            // place passes null, which keeps the previous zoom.
            val zoom = when {
                place.isTinyRadius -> 15f
                place.hasSmallRadius -> 13f
                place.hasMediumRadius -> 11f
                place.hasLargeRadius -> 10f
                else -> null
            }
            setCameraTarget(place.centerLatLng, zoom)
            terkepLayerModul.lockZoom()
            viewModel.bottomSheet.showSettlement({ viewModel.searchController.scheduleOnBefore() }, null, SheetViewModel.SettlementArgs(place))
            clickHandled = true
            true
        }
        else -> false
    }

    /**
     * Set by handleTag; read and cleared only by the Google idle listener.
     */
    private var clickHandled: Boolean = false

    /**
     * Uses the database's coordinate bounds when present and calls refresh when there are none.
     */
    fun applyLocationFromSettings() {
        GtfsDatabaseReader.getCoordinateBounds().let {
            if (it == null) mapController.refresh() else mapController.setBounds(it.getSouthWest(), it.getNorthEast())
        }
    }
}
