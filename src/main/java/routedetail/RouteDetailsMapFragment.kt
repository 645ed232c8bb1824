/*
 * Shows the selected route's stops as markers on an embedded map, backed by Google or Huawei map
 * services depending on which is available on the device. onCreateView binds the layout, registers
 * the marker click listener and hands a creation callback to mapPresenter.restoreState. When the
 * map is ready, the matching ready callback sets padding and gestures, builds the stop markers
 * through stopSelector and frames the camera. New requests, stop selections and departure results
 * later rebuild those markers, and map errors swap the menu for an error legend. The fragment
 * subscribes to SettingsStore only between onStart and onStop.
 */
package routedetail

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedDispatcher
import app.data.GtfsDatabaseReader
import app.device.DensityConverter
import app.dialog.DialogHelper
import app.map3.AbstractMapExtension as MapController
import app.map3.MapExtension
import app.maps.FeatureGate
import app.maps.HmsAvailability
import app.maps.NetworkStatus
import app.maps.SettingsStore
import app.model.holder.DetailHolder
import app.model.route.RouteDetailsAction
import app.model.route.VehicleGroup
import app.observer.ObservableHandler
import app.preferences.AppPreferences
import app.route.provider.RouteProvider
import app.routedetails.MapItemBuilder
import app.timetable.Direction
import app.timetable.GroupedStop
import app.timetable.StopAsPayload
import app.timetable.StopTime
import animation.ViewAnimator
import app.ui.binding.BlockMapBinding
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import config.RouteConfig
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.FullScreenMapActivity
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.imageview.DescriptionImageView
import hu.hd.jalterix.view.mapview.BlockMapView
import java.io.Serializable
import routedetails.BaseRouteDetailsFragment
import sdk.provider.PermissionHelper
import ui.callback.NewRequestListener
import com.google.android.gms.maps.OnMapReadyCallback as GoogleOnMapReadyCallback

/**
 * Acts as the route details pager page at index 2 and reacts to stop selection, new request and
 * settings events.
 */
class RouteDetailsMapFragment :
    BaseRouteDetailsFragment<BlockMapBinding>(),
    RouteProvider.StopSelectionListener,
    NewRequestListener,
    SettingsStore.SettingsKey {

    private val mapPresenter: MapExtension by lazy {
        // requireContext throws if the fragment is not attached, so the first access must happen
        // after attachment, as it does from onCreateView.
        MapController.getMapExtension(requireContext())
    }

    private val stopSelector by lazy {
        // The builder also gets a check that turns true once the fragment is no longer added.
        MapItemBuilder(mapPresenter) { !isAdded }
    }

    private val googleMapCallback by lazy {
        // The callback keeps a reference to this fragment and reads its binding, so it must only
        // fire while the view exists.
        GoogleMapReadyCallback(this)
    }

    private val huaweiMapCallback by lazy {
        HuaweiMapReadyCallback(this)
    }

    // callback of whichever map service is available on the device
    private val mapCallbackHolder by lazy {
        when {
            // Google is checked first, so on a device offering both services the Google callback
            // wins. With neither, a plain Any matches no callback type.
            FeatureGate.instance.isGoogleServicesAvailable() -> googleMapCallback
            HmsAvailability.instance.isHuaweiServicesAvailable() -> huaweiMapCallback
            else -> Any()
        }
    }

    private val googleMarkerListener by lazy {
        GoogleMap.OnMarkerClickListener {
            // Every marker's tag must be a StopAsPayload; a null or other tag makes this cast
            // throw. Returning true marks the click as handled.
            stopSelector.showStopMenu(it.tag as StopAsPayload)
            true
        }
    }

    private val huaweiMarkerListener by lazy {
        HuaweiMap.OnMarkerClickListener {
            stopSelector.showStopMenu(it.tag as StopAsPayload)
            true
        }
    }

    /**
     * Chosen in the same order as mapCallbackHolder, Google first, so the listener's type matches
     * the map in use. It is what gets passed to setOnMarkerClickListener.
     */
    private val markerListenerHolder by lazy {
        when {
            FeatureGate.instance.isGoogleServicesAvailable() -> googleMarkerListener
            HmsAvailability.instance.isHuaweiServicesAvailable() -> huaweiMarkerListener
            else -> Any()
        }
    }

    /**
     * Passed to moveHere so that actions switch the pager to this page.
     */
    override val pageIndex: Int
        get() = 2

    override val screenContent: FlowHelper.ScreenContent
        get() = FlowHelper.ScreenContent.PF_ROUTE_DETAILS_MAP

    override fun getTitleResId(): Int {
        // The title and the FAB icon both follow the my-location button state, so they change
        // together.
        return if (mapPresenter.isMyLocationButtonEnabled) {
            R.string.mnu_my_location_map
        } else {
            R.string.route_detail_map
        }
    }

    override fun getFabImageResId(): Int {
        return if (mapPresenter.isMyLocationButtonEnabled) {
            R.drawable.ic_origo_map_active
        } else {
            R.drawable.ic_origo_map_passive
        }
    }

    override fun setFabEnabled(enable: Boolean) {}

    override fun onNewRequest(newRequest: RouteConfig) {
        // A new request rebuilds the markers with no focus position.
        stopSelector.buildItems(requestManager, true, null)
    }

    override fun onRequestFinished() {}

    override fun onOptionRequired(id: RouteDetailsAction, options: Array<Serializable>?): Boolean {
        when (id) {
            RouteDetailsAction.ROUTE_DETAILS_MAIN_JUMP_TO_OWN_POSITION -> {
                // Switches to this page first, then moves the camera to the default city position.
                moveHere(pageIndex, true)
                mapPresenter.moveToDefaultCityPosition(true)
                return true
            }

            RouteDetailsAction.ROUTE_DETAILS_MAIN_MAP_MOVE_TO_SELECTED_STOP -> {
                moveHere(pageIndex, true)
                // Throws if the request manager has no config yet.
                val config = requestManager.config!!
                val latLng = config.selectedStop.latLngPair
                // Only moves, at zoom 17, when the selected stop lies inside what the mapPresenter
                // reports containing. Otherwise the camera stays where it is.
                if (mapPresenter.containsLatLng(latLng)) {
                    mapPresenter.moveToPosition(latLng, true, 17F)
                }
                return true
            }

            else -> {}
        }
        // Any other action is left to other handlers.
        return false
    }

    override fun onLocationChanged(location: Location) {}

    override fun onPermissionGranted(permission: PermissionHelper.PermissionType, requestCode: Int, position: Int, fromLocationFab: Boolean) {}

    override fun onPermissionRationale(permission: PermissionHelper.PermissionType, requestCode: Int, position: Int, fromLocationFab: Boolean) {}

    override fun onPermissionDenied(permission: PermissionHelper.PermissionType, requestCode: Int, stringRes: Int, first: Boolean) {}

    override fun onGpsStateChanged(gpsEnabled: Boolean) {}

    override fun onStopSelected(direction: Direction, directionType: VehicleGroup, stop: GroupedStop?, handlerType: Int) {
        // A killed request manager is skipped. Otherwise the stop must be non-null, or the !!
        // throws.
        if (!requestManager.isKilled()) {
            stopSelector.buildItems(requestManager, true, stop!!.latLngPair)
        }
    }

    override fun onDepartureSelected(request: RouteConfig, departureResponse: DetailHolder, nextDeparture: StopTime?, fromService: Boolean) {
        // The isAdded check guards the binding access below, which needs a live view.
        if (isAdded && !requestManager.isKilled()) {
            if (departureResponse.hasPositiveCount()) {
                // Markers are rebuilt only while the map is attached. When the map already holds
                // items no focus position is passed, only null.
                if (mapPresenter.hasMap()) {
                    stopSelector.buildItems(
                        requestManager,
                        false,
                        if (mapPresenter.hasItems()) null else request.selectedStop.latLngPair
                    )
                }
                // The sign image shows only when the request has several selected types; otherwise
                // it is removed from layout.
                binding.signImage.visibility = if (request.hasMultipleSelectedType()) View.VISIBLE else View.GONE
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must come first, since every later step reads binding.
        setBinding(BlockMapBinding.inflate(inflater, container, false))
        // Registered before the map is created, so marker clicks are routed from the start.
        mapPresenter.setOnMarkerClickListener(markerListenerHolder)

        // The map is cleared only while the settings info is not disabled.
        if (!AppPreferences.instance.getSettingsInfo().isDisabled) {
            mapPresenter.clear()
        }

        setupDescriptionImages()

        // While a finger is down or moving over the map, pull-to-refresh is turned off unless its
        // child can scroll. Lifting the finger turns it back on.
        binding.blockMap.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                    // hand the gesture to the map instead of pull-to-refresh
                    if (!swipeRefresh.isChildScrollable()) {
                        swipeRefresh.isEnabled = false
                    }
                }

                MotionEvent.ACTION_UP -> {
                    swipeRefresh.isEnabled = true
                }
            }
            // Returning false leaves the event unconsumed, so the map still gets the gesture.
            false
        }

        // The property reference defers reading mapCallbackHolder, and with it picking the map
        // service, until the controller asks for it.
        mapPresenter.restoreState(savedInstanceState, object : MapController.MapCreateCallback(
            this::mapCallbackHolder,
            { this@RouteDetailsMapFragment },
            { savedInstanceState }
        ) {
            override fun getOnBackPressedDispatcher(): OnBackPressedDispatcher {
                return requireActivity().onBackPressedDispatcher
            }

            override fun getMapViewFrame(): BlockMapView {
                return binding.blockMap
            }

            override fun reportError(errorCode: MapController.MapErrorCode) {
                // No connection and a disabled location provider each get their own error legend.
                // Too little RAM shows nothing, and a failed initialiser falls back to the default
                // error state.
                when (errorCode) {
                    MapController.MapErrorCode.ERROR_NO_CONNECTION -> {
                        showErrorState(
                                R.drawable.network_error_state,
                                R.string.error_no_connection,
                                R.string.connect_to_internet,
                                R.string.no_route_see_on_map
                        )
                    }

                    MapController.MapErrorCode.ERROR_MISSING_OR_DISABLED_PROVIDER -> {
                        // The FAB icon is refreshed before the error legend hides the menu.
                        updateFabIcon()
                        showErrorState(
                                R.drawable.location_disabled_state,
                                R.string.http_location_disabled,
                                R.string.enable_location_provider_title,
                                R.string.route_detail_map
                        )
                    }

                    MapController.MapErrorCode.ERROR_NOT_AVAILABLE_MIN_RAM -> {}

                    MapController.MapErrorCode.ERROR_ON_MAP_INITIALIZER -> {
                        showDefaultErrorState()
                    }
                }
            }

            override fun initialise() {
                // Runs once the map is created and restores the normal menu layout.
                showMenuItems()
            }
        })

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onBackPressed(): Boolean {
        // While rotation is enabled, back opens the map dialog and is consumed. Otherwise
        // moveToDefaultCityPosition decides whether back was handled.
        if (mapPresenter.rotateEnabled) {
            DialogHelper.getInstance().showMapDialog(fragmentManager)
            return true
        }
        return mapPresenter.moveToDefaultCityPosition()
    }

    override fun onLowMemory() {
        // The map view is told first, then the base fragment.
        binding.blockMap.onLowMemory()
        super.onLowMemory()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unsubscribe in onStop, so settings changes reach this fragment only
        // while it is started.
        ObservableHandler.subscribe(SettingsStore.instance, this)
    }

    override fun onStop() {
        ObservableHandler.unsubscribe(SettingsStore.instance, this)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the map view the swipe-refresh layout once the base class has set up the view.
        binding.blockMap.setBlockView(swipeRefresh)
    }

    private fun setupDescriptionImages() {
        // Every child of menu_landscape must be a DescriptionImageView, or the cast below throws.
        // Each one routes its clicks through ViewAnimator to onMenuItemClick.
        val parentLayout = binding.root.findViewById<ViewGroup>(R.id.menu_landscape)
        val childCount = parentLayout.childCount
        for (i in 0 until childCount) {
            val childView = parentLayout.getChildAt(i)
            val animator = ViewAnimator.forView(childView as DescriptionImageView)
            animator.setListener { v -> onMenuItemClick(v!!) }
        }
    }

    private fun onMenuItemClick(view: View) {
        // The full-map item logs the click before launching the activity with the provider id. The
        // other items ask the request manager to pick a stop.
        when (view.id) {
            R.id.menu_show_on_full_map -> {
                FlowHelper.instance.logClick(FlowHelper.ClickType.RD_SHOW_ON_FULL_MAP)
                FullScreenMapActivity.launch(view.context, requestManager.providerId)
            }

            R.id.menu_first_stop -> requestManager.selectFirstStop()
            R.id.menu_last_stop -> requestManager.selectLastStop()
            R.id.menu_other_side_stop -> requestManager.selectOppositeSideStop()
            R.id.menu_nearby -> requestManager.selectNearbyStop()
            else -> {}
        }
    }

    private fun centerMapOnStop() {
        // Frames the padded coordinate bounds from the GTFS database. With no bounds, the map is
        // only refreshed.
        val bounds = GtfsDatabaseReader.getCoordinateBounds()?.withPadding()
        if (bounds != null) {
            mapPresenter.setBounds(bounds.getSouthWest(), bounds.getNorthEast())
        } else {
            mapPresenter.refresh()
        }
    }

    private fun showMenuItems() {
        // Undoes showErrorState: enables the bottom layout, disables the legend content and shows
        // the top layout again.
        applyViewEnabled(binding.bottomLayout, true, true, true)
        setViewEnabled(binding.legendBinding.contentLayout, false, true)
        binding.topLayout.visibility = View.VISIBLE
    }

    /**
     * Any null id clears its field. For example, a null msg sets message.text to null.
     */
    private fun showErrorState(imageId: Int?, title: Int?, subTitle: Int?, msg: Int?) {
        applyViewEnabled(binding.bottomLayout, false, true, true)
        binding.legendBinding.icon.setImageDrawable(imageId?.let { resources.getDrawable(it) })
        binding.legendBinding.title.text = title?.let { resources.getString(it) }
        binding.legendBinding.subTitle.text = subTitle?.let { resources.getString(it) }
        binding.legendBinding.message.text = msg?.let { resources.getString(it) }
        binding.topLayout.visibility = View.GONE
        setViewEnabled(binding.legendBinding.contentLayout, true, true)
    }

    private fun showDefaultErrorState() {
        // The fallback legend used when map initialisation fails.
        showErrorState(
                R.drawable.refresh_error_state,
                R.string.error_no_connection,
                R.string.service_not_available,
                R.string.location_search_not_accessible
        )
    }

    /**
     * Sets up a ready Google map and then places the route's markers on it.
     */
    private class GoogleMapReadyCallback(
        val fragment: RouteDetailsMapFragment
    ) : GoogleOnMapReadyCallback {

        override fun onMapReady(googleMap: GoogleMap) {
            // Only with a network connection is the legend hidden and the bottom layout enabled.
            // Offline, both stay as they were.
            if (NetworkStatus.instance.isNetworkConnected()) {
                fragment.setViewEnabled(fragment.binding.legendBinding.contentLayout, false, false)
                fragment.applyViewEnabled(fragment.binding.bottomLayout, true, false, true)
            }
            // Bottom padding keeps the map clear of the system bar, the app bar and the
            // display-mode value, plus 20 dp. For example, 48 + 56 + 0 + 40 px (20 dp at density
            // 2) gives 144 px.
            val mapPaddingBottom = fragment.getModel().navigationBarHeight + fragment.appBar.height + fragment.getDisplayMode() + DensityConverter.dpToPxInt(20)
            googleMap.setPadding(0, DensityConverter.dpToPxInt(10), DensityConverter.dpToPxInt(5), mapPaddingBottom)

            val uiSettings = googleMap.uiSettings
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.setAllGesturesEnabled(true)
            uiSettings.isZoomControlsEnabled = false

            // Only the Google map gets this raw JSON style; the Huawei callback applies none.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(fragment.requireContext(), R.raw.google_map_y_style_json))

            if (!fragment.requestManager.isKilled()) {
                // Markers are built focused on the selected stop; requireConfig needs a config to
                // be present.
                fragment.stopSelector.buildItems(fragment.requestManager, false, fragment.requestManager.requireConfig().selectedStop.latLngPair)
            }
            // Runs after the markers are built, so the camera ends on the database bounds, or on a
            // refresh when there are none.
            fragment.centerMapOnStop()
        }
    }

    /**
     * Does the same setup as the Google callback for a Huawei map, minus the map style.
     */
    private class HuaweiMapReadyCallback(
        val fragment: RouteDetailsMapFragment
    ) : OnMapReadyCallback {

        override fun onMapReady(huaweiMap: HuaweiMap) {
            if (NetworkStatus.instance.isNetworkConnected()) {
                fragment.setViewEnabled(fragment.binding.legendBinding.contentLayout, false, false)
                fragment.applyViewEnabled(fragment.binding.bottomLayout, true, false, true)
            }
            // Unlike the Google callback, the bottom padding adds only 10 dp.
            val mapPaddingBottom = fragment.getModel().navigationBarHeight + fragment.appBar.height + fragment.getDisplayMode() + DensityConverter.dpToPxInt(10)
            huaweiMap.setPadding(0, DensityConverter.dpToPxInt(10), DensityConverter.dpToPxInt(5), mapPaddingBottom)

            val uiSettings = huaweiMap.uiSettings
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.setAllGesturesEnabled(true)
            uiSettings.isZoomControlsEnabled = false

            if (!fragment.requestManager.isKilled()) {
                fragment.stopSelector.buildItems(fragment.requestManager, false, fragment.requestManager.requireConfig().selectedStop.latLngPair)
            }
            fragment.centerMapOnStop()
        }
    }

    /**
     * Declared without members.
     */
    companion object
}
