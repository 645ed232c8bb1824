/*
 * Shows a full-screen map for the route provider named by an intent extra, with an info bar
 * showing the route header and the next departures. The map backend is picked on first use: Google
 * callbacks when FeatureGate is enabled, otherwise Huawei when HMS is available, otherwise a bare
 * placeholder object. A marker tap stores the marker in selectedMarker and moves the camera to it.
 * When the camera then idles within 50 m of that marker, the stop menu opens; map clicks and
 * non-developer camera moves drop the selection. Trip requests go through TripDetailsManager with
 * request code 789, and results are received only between onStart and onStop.
 */
package hu.hd.jalterix.app.activity

import app.model.route.RouteDetailsAction
import app.adapter.departures.TripDepartureAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedDispatcher
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import app.ui.base2.BaseActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.gw.swipeback.custom.SBLMapViewFrame
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback as HuaweiMapReadyCallback
import com.huawei.hms.maps.model.LatLng as HuaweiLatLng
import com.huawei.hms.maps.model.Marker as HuaweiMarker
import app.ui.binding.MapScreenBinding
import app.details.RouteDetailsFragment
import app.screen.intent.EmailFragment
import app.device2.GeoMath
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import app.gtfs.TripDetailsManager
import app.map3.AbstractMapExtension
import app.map3.AbstractMapExtension.MapCreateCallback
import app.map3.AbstractMapExtension.MapErrorCode
import app.map3.MapExtension
import app.timetable.StopAsPayload
import app.navbar.ColorTarget
import app.route.provider.RouteProvider
import app.routedetails.MapItemBuilder
import app.routedetails.RouteMarkerActions
import app.maps.FeatureGate
import app.maps.HmsAvailability
import app.receivers.GpsProviderReceiver
import app.preferences.AppPreferences
import util.ContextUtils
import app.navbar.TransitionHelper
import animation.ViewAnimator
import app.device.AndroidVersion
import app.device.DensityConverter
import java.io.Serializable
import java.util.Locale

/**
 * Implements TripListener so onTripReady can open the trip details sheet for requests this screen
 * made.
 */
class FullScreenMapActivity : BaseActivity<MapScreenBinding>(),
    TripDetailsManager.TripListener {
    /**
     * Holds a Google Marker or a Huawei Marker depending on the backend, so it is typed Any and
     * each callback class casts it to its own type. The marker listeners set it, onCameraIdle
     * reads it and then always clears it.
     */
    private var selectedMarker: Any? = null

    private val sheetController: MapExtension by lazy { createSheetController(this) }
    /**
     * Resolved lazily from the intent extra and may be null. onCreate finishes the screen when it
     * is null, so later uses rely on `!!` after that check.
     */
    private val providerSession: RouteProvider? by lazy { createProviderSession(this) }
    private val stopMenuHelper: MapItemBuilder by lazy { createStopMenuHelper(this) }
    private val googleMapCallback: GoogleMapCallbacks by lazy { createGoogleMapCallback(this) }
    private val huaweiMapCallback: HuaweiMapCallbacks by lazy { createHuaweiMapCallback(this) }
    /**
     * Reading this resolves only the callback for the chosen backend, so the other backend's
     * callback object is never created.
     */
    private val mapCallbackTarget: Any by lazy { createMapCallbackTarget(this) }
    private val googleMarkerListener: GoogleMap.OnMarkerClickListener by lazy { createGoogleMarkerListener(this) }
    private val huaweiMarkerListener: HuaweiMap.OnMarkerClickListener by lazy { createHuaweiMarkerListener(this) }
    /**
     * Same backend choice as mapCallbackTarget, but for marker clicks; onCreate hands it to
     * sheetController.
     */
    private val mapInteractionTarget: Any by lazy { createMapInteractionTarget(this) }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.PA_ROUTE_DETAILS_FULL_MAP
    }

    /**
     * Runs at the end of onCreate, after the map state is restored and providerSession is known to
     * be non-null.
     */
    private fun setupViews() {
        binding.includedContent.progress.visibility = View.GONE
        binding.mapFrame.setSwipeBackLayout(swipeBackLayout)
        if (AndroidVersion.isEnabledByDefault()) {
            val layoutParams = binding.mapFrame.layoutParams as ViewGroup.MarginLayoutParams
            // A negative margin pushes the frame past the bottom edge; for example, a 126 px
            // navigation bar gives bottomMargin -126.
            if (navigationBarHeight > 0) {
                // Extend the bottom boundary so the map shows underneath the navigation bar
                layoutParams.bottomMargin = navigationBarHeight * -1
            }
        }
        initExtraViews()
        bindRouteHeader()
        bindStopList()
        ViewAnimator.animate(binding.floatingButton)
    }

    /**
     * Replaces both icon and listener, so the last caller wins: setupFab installs camera
     * centering, and the missing-provider error path installs the help sheet.
     */
    private fun setFabAction(
        @DrawableRes icon: Int,
        clickListener: View.OnClickListener,
    ) {
        binding.floatingButton.setImageResource(icon)
        binding.floatingButton.setOnClickListener(clickListener)
    }

    /**
     * Can run from MapCreateCallback.initialise and again from onMapReady when GPS is on; each run
     * reapplies the same icon, listener, insets and header.
     */
    private fun setupFab() {
        setFabAction(R.drawable.ic_gps_fixed_24dp) { onFabClick(this, it) }
        ContextUtils.applyWindowInsets(binding.mapFrame, true, true, true)
        bindRouteHeader()
    }

    /**
     * Moves the map camera to the default city position; the view argument is not used.
     */
    private fun onFabClick(activity: FullScreenMapActivity, view: View) {
        activity.sheetController.moveToDefaultCityPosition()
    }

    /**
     * Resolves title and subtitle to strings here but passes the message id through, because
     * showInfoBar resolves it itself and treats null as "hide the label".
     */
    private fun showMessageRes(
        @DrawableRes icon: Int,
        @StringRes title: Int,
        @StringRes subTitle: Int,
        @StringRes message: Int,
        showCustomContent: Boolean,
    ) {
        showInfoBar(
            icon, getString(title), getString(subTitle),
            message, showCustomContent
        )
    }

    /**
     * A null icon clears the image, a null message hides the label, and showCustomContent controls
     * the container that bindStopList fills with the departures grid.
     */
    private fun showInfoBar(
        @DrawableRes icon: Int?,
        title: String,
        subTitle: String,
        @StringRes message: Int?,
        showCustomContent: Boolean,
    ) {
        binding.includedContent.icon.setImageDrawable(icon?.let { resources.getDrawable(it) })
        binding.includedContent.primaryText.animateText(title)
        binding.includedContent.secondaryText.animateText(subTitle)
        binding.includedContent.label.text = message?.let { resources.getString(it) }
        binding.includedContent.label.visibility =
            if (message != null) View.VISIBLE else View.GONE
        // Error paths pass false here, so the departures grid is hidden while an error message is
        // shown.
        binding.includedContent.container.visibility =
            if (showCustomContent) View.VISIBLE else View.GONE
    }

    private fun initExtraViews() {}

    private fun bindRouteHeader() {
        // requireConfig supplies the selected stop and its route; the `!!` depends on onCreate
        // having already rejected a null session.
        val route = providerSession!!.requireConfig()
        val side = route.selectedStop
        val desc = route.route
        // Shows "city, stop" only when the stop name does not already hold the city's name,
        // otherwise just the stop name.
        val stopName = if (!side.placeNameIsInStopName()) "${side.placeParent.name}, ${side.stopName}" else side.stopName
        // The subtitle is the stop label, a space, then the lowercased transit_by string; for stop
        // "Main Square" under parent "City A" it starts "City A, Main Square". No message is
        // passed, so the label stays hidden, and the custom container stays visible for the
        // departures.
        showInfoBar(/* icon = */ desc.routeType.iconRes,
            /* title = */ desc.shortName,
            /* subTitle = */ stopName + " " + getString(R.string.transit_by).lowercase(Locale.ROOT),
            /* message = */ null,
            /* showCustomContent = */ true)
    }

    /**
     * Builds a one-row grid of upcoming trips from getNextTrips(true, 5), or hides the container
     * when there are none or detail is null.
     */
    private fun bindStopList() {
        val stopList = providerSession!!.requireResult().detail?.getNextTrips(true, 5)
        if (stopList != null && !stopList.isEmpty()) {
            val grid = GridView(this)
            val adapter = TripDepartureAdapter(stopList)
            grid.stretchMode = GridView.STRETCH_COLUMN_WIDTH
            // The column count follows the trip count up to 5. For example, 3 trips give 3
            // stretched columns, and 5 or more give 5.
            if (stopList.size < 5) { // At most 5 columns
                grid.numColumns = stopList.size
            } else {
                grid.numColumns = 5
            }
            grid.adapter = adapter
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { // Set top-margin above GridView
                topMargin = DensityConverter.dpToPxInt(10)
            }
            binding.includedContent.container.run {
                // Clearing first means repeated calls replace the grid instead of stacking a
                // second one under it.
                removeAllViewsInLayout()
                addView(grid, layoutParams)
                visibility = View.VISIBLE
            }
        } else { // Hide the container if there is nothing to show
            binding.includedContent.container.run {
                removeAllViewsInLayout()
                visibility = View.GONE
            }
        }
    }

    /**
     * Reacts only to request code 789, the code onOptionRequired uses; results with other codes
     * are ignored.
     */
    override fun onTripReady(routeKey: Int, tripID: String, requestCode: Int) {
        when (requestCode) {
            789 -> {
                // The fragment tag includes the uppercased trip id, so each trip's details sheet
                // has its own tag.
                RouteDetailsFragment
                    .newInstance(providerSession!!.providerId, tripID)
                    .show(supportFragmentManager, "TRIP_DETAILS_${tripID.uppercase(Locale.ROOT)}")
            }
        }
    }

    /**
     * The passed ColorTarget is not used; the bar is tinted with the theme's colorPrimary at 75%
     * alpha.
     */
    override fun onNavigationBarSetup(navigationBar: ColorTarget) {
        setNavigationBarColor(resolveAttr(R.attr.colorPrimary))
        setNavigationBarAlpha(0.75f)
    }

    /**
     * Order matters: validate the provider, inflate the binding, restore the map, then set up
     * views that read the binding and the session.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading providerSession here triggers its lazy lookup. Returning before setBinding
        // ensures no later step touches an unset binding.
        if (!intent.hasExtra(BUNDLE_TAG_PROVIDER_KEY) || providerSession == null) {
            finishAffinity()
            return
        }
        setBinding(MapScreenBinding.inflate(layoutInflater))
        setContentView(binding.root)
        // sheetController.clear is called only when the settings info is not disabled.
        if (!AppPreferences.getSettingsInfo().isDisabled) {
            sheetController.clear()
        }
        sheetController.apply {
            setAnimatorDelay(750)
            // Receives the Google or Huawei marker listener, or a plain Any when neither backend
            // is available.
            setOnMarkerClickListener(mapInteractionTarget)
            // The three lambdas supply the map callback target, this activity as lifecycle owner,
            // and the saved state bundle unchanged.
            restoreState(savedInstanceState, object : MapCreateCallback(
                { supplyMapCallbackTarget(this@FullScreenMapActivity) },
                { asLifecycleOwner(this@FullScreenMapActivity) },
                { identityBundle(savedInstanceState) },
            ) {
                override fun getMapViewFrame(): SBLMapViewFrame {
                    return this@FullScreenMapActivity.binding.mapFrame
                }

                override fun getOnBackPressedDispatcher(): OnBackPressedDispatcher {
                    return this@FullScreenMapActivity.onBackPressedDispatcher
                }

                // Map setup completion installs the centering FAB and rebinds the header.
                override fun initialise() {
                    this@FullScreenMapActivity.setupFab()
                }

                // Low RAM and initializer errors close the screen. A missing connection or a
                // missing provider keeps it open with an explanatory info bar.
                override fun reportError(errorCode: MapErrorCode) {
                    when (errorCode) {
                        MapErrorCode.ERROR_NO_CONNECTION -> {
                            this@FullScreenMapActivity.showMessageRes(
                                icon = R.drawable.ic_info_outline_24dp,
                                title = R.string.failed,
                                subTitle = R.string.conn_failed,
                                message = R.string.conn_failed_desc,
                                showCustomContent = false
                            )
                        }
                        MapErrorCode.ERROR_NOT_AVAILABLE_MIN_RAM -> finish()
                        MapErrorCode.ERROR_MISSING_OR_DISABLED_PROVIDER -> {
                            // With no map available, the FAB changes from centering to opening the
                            // contact email sheet.
                            this@FullScreenMapActivity.setFabAction(R.drawable.ic_help_outline_24dp) {
                                EmailFragment.newInstance(getString(R.string.contact_us_email)).showSheet(this@FullScreenMapActivity.supportFragmentManager)
                            }
                            this@FullScreenMapActivity.showMessageRes(
                                icon = R.drawable.ic_network,
                                title = R.string.no_map,
                                subTitle = R.string.no_map_desc_short,
                                message = R.string.no_map_desc,
                                showCustomContent = false
                            )
                            // Applies insets with false as the first flag, unlike setupFab, which
                            // passes true.
                            ContextUtils.applyWindowInsets(this@FullScreenMapActivity.binding.mapFrame, false, true, true)
                        }
                        MapErrorCode.ERROR_ON_MAP_INITIALIZER -> finish()
                    }
                }
            })
        }
        // Runs after restoreState whether or not the map succeeded, so the header and departures
        // are always bound.
        setupViews()
    }

    override fun onLowMemory() {
        // Forwards the low-memory signal to the map view before the activity's own handling.
        binding.mapFrame.onLowMemory()
        super.onLowMemory()
    }

    public override fun onStart() {
        super.onStart()
        // The subscription spans onStart to onStop, so onTripReady is registered only while the
        // screen is started.
        TripDetailsManager.subscribe(this)
    }

    public override fun onStop() {
        TripDetailsManager.unsubscribe(this)
        super.onStop()
    }

    /**
     * Tries the base class first, then RouteMarkerActions.handleMarkerAction, and only then the
     * cases below. Each of the four handled cases returns true.
     */
    override fun onOptionRequired(id: RouteDetailsAction, payloads: Array<Serializable>?): Boolean {
        if (!super.onOptionRequired(id, payloads)) {
            if (!RouteMarkerActions.handleMarkerAction(this, id, payloads)) {
                when (id) {
                    RouteDetailsAction.ROUTE_DETAILS_SHOW_STOP_MENU -> {
                        (payloads!![0] as StopAsPayload?)?.let {
                            RouteMarkerActions.showMarkerSheet(providerSession!!, it, this)
                        }
                        return true
                    }

                    // Both stop-selection actions simply close the map and return to the previous
                    // screen.
                    RouteDetailsAction.ROUTE_DETAILS_MAIN_SELECT_STOP -> {
                        finish()
                        return true
                    }

                    RouteDetailsAction.ROUTE_DETAILS_MAIN_SELECT_OPPSOTIDE_SIDE -> {
                        finish()
                        return true
                    }

                    RouteDetailsAction.ROUTE_DETAIL_TRIP_SELECTED -> {
                        // The request is sent only when the session is not busy. True is returned
                        // either way, so a busy session silently drops the tap.
                        val request = payloads!![0] as TripDetailsManager.TripRequest
                        if (!providerSession!!.isBusy) {
                            TripDetailsManager.request(
                                request,
                                providerSession!!.requireConfig(),
                                789
                            )
                        }
                        return true
                    }

                    else -> {}
                }
            }
        }
        return false
    }

    /**
     * Google Maps side of the map wiring, reached through mapCallbackTarget. It reads and writes
     * the activity's selectedMarker and uses its sheetController and stopMenuHelper.
     */
    private class GoogleMapCallbacks(private val activity: FullScreenMapActivity) : OnMapReadyCallback {

        private fun onMapClick(lng: LatLng) {
            activity.selectedMarker = null
        }

        /**
         * Opens the stop menu when the camera stops on the tapped marker, either exactly or within
         * 50 m as measured by GeoMath. For example, a 12 m gap opens the menu and an 80 m gap does
         * not.
         */
        private fun onCameraIdle() {
            if (activity.selectedMarker != null) {
                val marker = activity.selectedMarker as Marker
                activity.sheetController.getGoogleMap().getCameraPosition()?.also { cameraPos ->
                    val target = cameraPos.target
                    val position = marker.position
                    if (target == position) {
                        // The marker tag must be a StopAsPayload, or this cast throws.
                        activity.stopMenuHelper.showStopMenu(marker.tag as StopAsPayload)
                    } else {
                        val meterDiff: Float? = GeoMath.distanceBetweenLatLng(
                            Pair(target.latitude, target.longitude),
                            Pair(position.latitude, position.longitude)
                        )
                        if (meterDiff!! <= 50f) {
                            activity.stopMenuHelper.showStopMenu(marker.tag as StopAsPayload)
                        }
                    }
                }
            }
            // Cleared on every idle, so a later unrelated pan cannot reopen the menu for an old
            // tap.
            activity.selectedMarker = null
        }

        private fun onCameraMoveStarted(reason: Int) {
            // Camera moves other than developer animations clear the selection
            if (reason != 3) {
                activity.selectedMarker = null
            }
        }

        /**
         * Runs once the Google map exists. It wires the listeners, pads the map and, if the
         * session is idle, builds the map items around the selected stop.
         */
        override fun onMapReady(googleMap: GoogleMap) {
            if (GpsProviderReceiver.isGpsEnabled()) { // Attach FAB action if enabled
                activity.setupFab()
            }
            // The built-in location button is hidden; the floating button is the on-map control.
            googleMap.uiSettings.isMyLocationButtonEnabled = false
            googleMap.setOnMapClickListener { lng -> onMapClick(lng) }
            googleMap.setOnCameraIdleListener { onCameraIdle() }
            googleMap.setOnCameraMoveStartedListener { reason -> onCameraMoveStarted(reason) }
            val padding: Int = DensityConverter.dpToPxInt(10)
            // The bottom padding is 5 dp plus the info bar height, so map controls and centering
            // stay clear of the bar. At density 2, the sides get 20 px and the bottom gets 10 px
            // plus the bar.
            googleMap.setPadding(
                /* left = */ padding,
                /* top = */ padding,
                /* right = */ padding,
                /* bottom = */ DensityConverter.dpToPxInt(5) +
                        activity.resources.getDimensionPixelSize(R.dimen.info_bar_height)
            )
            // Items are built only when the provider is not busy, passing the selected stop's
            // coordinates.
            if (!activity.providerSession!!.isBusy) {
                activity.stopMenuHelper.buildItems(
                    activity.providerSession!!,
                    false,
                    activity.providerSession!!.requireConfig().selectedStop.latLngPair,
                )
            }
        }
    }

    /**
     * Mirrors GoogleMapCallbacks with HMS types and the same 50 m, reason 3 and padding rules, so
     * a change to one usually needs the same change in the other.
     */
    private class HuaweiMapCallbacks(private val activity: FullScreenMapActivity) : HuaweiMapReadyCallback {

        private fun onMapClick(lng: HuaweiLatLng) {
            activity.selectedMarker = null
        }

        private fun onCameraIdle() {
            if (activity.selectedMarker != null) {
                val marker = activity.selectedMarker as HuaweiMarker
                activity.sheetController.getHuaweiMap().getCameraPosition()?.also { cameraPos ->
                    val target = cameraPos.target
                    val position = marker.position
                    if (target == position) {
                        activity.stopMenuHelper.showStopMenu(marker.tag as StopAsPayload)
                    } else {
                        val meterDiff: Float? = GeoMath.distanceBetweenLatLng(
                            Pair(target.latitude, target.longitude),
                            Pair(position.latitude, position.longitude)
                        )
                        if (meterDiff!! <= 50f) {
                            activity.stopMenuHelper.showStopMenu(marker.tag as StopAsPayload)
                        }
                    }
                }
            }
            activity.selectedMarker = null
        }

        private fun onCameraMoveStarted(reason: Int) {
            // Camera moves other than developer animations clear the selection
            if (reason != 3) {
                activity.selectedMarker = null
            }
        }

        override fun onMapReady(huaweiMap: HuaweiMap) {
            if (GpsProviderReceiver.isGpsEnabled()) { // Attach FAB action if enabled
                activity.setupFab()
            }
            huaweiMap.uiSettings.isMyLocationButtonEnabled = false
            huaweiMap.setOnMapClickListener { lng -> onMapClick(lng) }
            huaweiMap.setOnCameraIdleListener { onCameraIdle() }
            huaweiMap.setOnCameraMoveStartedListener { reason -> onCameraMoveStarted(reason) }
            val padding: Int = DensityConverter.dpToPxInt(10)
            huaweiMap.setPadding(
                /* p0 = */ padding,
                /* p1 = */ padding,
                /* p2 = */ padding,
                /* p3 = */ DensityConverter.dpToPxInt(5) +
                        activity.resources.getDimensionPixelSize(R.dimen.info_bar_height)
            )
            if (!activity.providerSession!!.isBusy) {
                activity.stopMenuHelper.buildItems(
                    activity.providerSession!!,
                    false,
                    activity.providerSession!!.requireConfig().selectedStop.latLngPair,
                )
            }
        }
    }

    companion object {
        private const val BUNDLE_TAG_PROVIDER_KEY = "BUNDLE_TAG_PROVIDER_KEY"

        /**
         * A null providerKey is stored as is; onCreate then finds no provider and finishes the
         * screen.
         */
        fun launch(context: Context, providerKey: String?) {
            val intent = Intent(context, FullScreenMapActivity::class.java).apply {
                putExtra(BUNDLE_TAG_PROVIDER_KEY, providerKey)
            }
            // Starts the screen with the transition options built by TransitionHelper.
            context.startActivity(intent, TransitionHelper.createLaunchOptions(context))
        }

        private fun createSheetController(activity: FullScreenMapActivity): MapExtension {
            return AbstractMapExtension.getMapExtension(activity)
        }

        private fun createProviderSession(activity: FullScreenMapActivity): RouteProvider? {
            // Returns null when the extra is absent or no provider matches it.
            return RouteProvider.findProvider(activity.intent.getStringExtra(BUNDLE_TAG_PROVIDER_KEY))
        }

        private fun createStopMenuHelper(activity: FullScreenMapActivity): MapItemBuilder {
            // The lambda lets MapItemBuilder check whether the activity is destroyed or finishing.
            return MapItemBuilder(activity.sheetController) { activity.isDestroyed || activity.isFinishing }
        }

        private fun createGoogleMapCallback(activity: FullScreenMapActivity): GoogleMapCallbacks {
            return GoogleMapCallbacks(activity)
        }

        private fun createHuaweiMapCallback(activity: FullScreenMapActivity): HuaweiMapCallbacks {
            return HuaweiMapCallbacks(activity)
        }

        /**
         * The Google gate is checked first, so Huawei is used only when it is off. Any() is the
         * placeholder when neither backend is available.
         */
        private fun createMapCallbackTarget(activity: FullScreenMapActivity): Any {
            return if (FeatureGate.isEnabled()) {
                activity.googleMapCallback
            } else if (HmsAvailability.isAvailable()) {
                activity.huaweiMapCallback
            } else {
                Any()
            }
        }

        private fun createMapInteractionTarget(activity: FullScreenMapActivity): Any {
            return if (FeatureGate.isEnabled()) {
                activity.googleMarkerListener
            } else if (HmsAvailability.isAvailable()) {
                activity.huaweiMarkerListener
            } else {
                Any()
            }
        }

        private fun createGoogleMarkerListener(activity: FullScreenMapActivity): GoogleMap.OnMarkerClickListener {
            return GoogleMap.OnMarkerClickListener { marker -> onGoogleMarkerSelected(activity, marker) }
        }

        /**
         * Stores the marker for onCameraIdle and animates to it at zoom 17. Returning false lets
         * the map also run its default marker-click handling.
         */
        private fun onGoogleMarkerSelected(activity: FullScreenMapActivity, marker: Marker): Boolean {
            activity.selectedMarker = marker
            val stopPos = marker.position
            activity.sheetController.moveToPosition(Pair(stopPos.latitude, stopPos.longitude), true, 17.0f)
            return false
        }

        private fun createHuaweiMarkerListener(activity: FullScreenMapActivity): HuaweiMap.OnMarkerClickListener {
            return HuaweiMap.OnMarkerClickListener { marker -> onHuaweiMarkerSelected(activity, marker) }
        }

        /**
         * Huawei counterpart of onGoogleMarkerSelected with the same zoom and return value.
         */
        private fun onHuaweiMarkerSelected(activity: FullScreenMapActivity, marker: HuaweiMarker): Boolean {
            activity.selectedMarker = marker
            val stopPos = marker.position
            activity.sheetController.moveToPosition(Pair(stopPos.latitude, stopPos.longitude), true, 17.0f)
            return false
        }

        /**
         * These three helpers back the lambdas given to MapCreateCallback in onCreate;
         * identityBundle returns the bundle unchanged.
         */
        private fun supplyMapCallbackTarget(activity: FullScreenMapActivity): Any {
            return activity.mapCallbackTarget
        }

        private fun asLifecycleOwner(activity: FullScreenMapActivity): LifecycleOwner {
            return activity
        }

        private fun identityBundle(savedInstanceState: Bundle?): Bundle? {
            return savedInstanceState
        }
    }
}
