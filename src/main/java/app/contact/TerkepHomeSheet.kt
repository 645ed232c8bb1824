/*
 * Shows what the map is focused on in a bottom sheet: a stop group, a place or the camera centre,
 * plus an online/offline label, the data download date, an agency footer row, a three-item action
 * menu and a native ad card. Map overlay callbacks and onResume call postDisplayUpdate, which
 * reads the shared LocationHolder singleton on a later UI-thread pass and rewrites the title and
 * subtitle. Network, database and map listeners are registered in onStart and removed in reverse
 * order in onStop. The back callback is enabled only between onResume and onPause.
 */
package app.contact

import sheet.SheetViewModel
import app.maps.NetworkStatus
import app.maps.ClipboardHelper
import app.device.DensityConverter
import numbers.MathHelper
import app.coroutine.CoroutineLauncher
import app.ui.binding.TimetableScreenBinding
import app.receivers.NetworkStateReceiver
import ads.NativeAdPresenter
import app.agency.AgencyCollection
import app.agency.NullableIdSet
import app.data.GtfsDatabaseReader
import app.maps.SettingsStore
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.doOnPreDraw
import com.google.android.material.divider.MaterialDividerItemDecoration
import hu.hd.jalterix.R
import hu.hd.jalterix.app.AppCore
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.RestApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.home.agency.AbstractAgencyFragment
import app.notifier.GtfsDatabaseStateNotifier
import app.ui.adapter.ItemListAdapter
import app.map.overlay.NearbyOverlayManager
import app.map.overlay.LocationHolder

class TerkepHomeSheet : AbstractAgencyFragment<TimetableScreenBinding, SheetViewModel.AgencyPayload>() {

    // region back
    class MenuItem(
        val icon: Int,
        val title: Int,
        val bold: Boolean,
        val isEnabled: () -> Boolean
    ) {
        /**
         * Equality and hash use only the title resource, so two items with the same title are
         * equal whatever their icon, bold flag or isEnabled lambda; onMenuItemSelected also
         * dispatches on the title alone.
         */
        override fun equals(other: Any?): Boolean {
            return other is MenuItem && other.title == title
        }

        override fun hashCode(): Int {
            return title
        }

        override fun toString(): String {
            return "MenuItem(icon=$icon, title=$title, bold=$bold, isEnabled=$isEnabled)"
        }
    }

    /**
     * Created disabled so it cannot intercept back presses before the fragment is resumed;
     * onResume enables it and onPause disables it again.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                // The branch order decides a press: online and scrolled down scrolls to the top,
                // no routes triggers a refresh, and only otherwise does the presenter finish; when
                // offline the scroll check is skipped entirely.
                viewModel.isOnline() && !binding.scrollView.isAtTop -> binding.scrollView.tryScrollToTop()
                !viewModel.hasRoutes() -> viewModel.refresh()
                else -> presenter.finish()
            }
        }
    }
    // endregion

    override fun getScreenContent() = FlowHelper.ScreenContent.BS_H_HOME


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Once loaded, the binding, back callback, inset hook and ad are not set up again, so the
        // back callback is never registered twice.
        if (isLoaded) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        TimetableScreenBinding.inflate(inflater, container, false).also { setBinding(it) }

        // Bound to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        presenter.onBackPressedDispatcher.addCallback(this, backCallback)

        binding.clock.timeZone = Calendar.getInstance().timeZone.id

        // Runs once, just before the next draw; the content height becomes the activity's bottom
        // inset only while the home page is active and the sheet is collapsed. The cast requires
        // the presenter to be a HomeActivity.
        binding.contentLayout.doOnPreDraw {
            if (viewModel.isHomePageActive() && !viewModel.isExpanded()) {
                (presenter as HomeActivity).setContentInsets(bottom = it.height)
            }
        }

        binding.contentLayout.setOnClickListener { onHeaderClick(it) }

        // Debug builds hide the ad card; otherwise the first access to mapHelper builds the ad
        // presenter, and loading highlights the card while opening the ad restores the header
        // colour.
        if (AppCore.isDebug) {
            binding.cardView.visibility = View.GONE
        } else {
            mapHelper.value.loadAd(onAdLoaded = { applyAdCardHighlight() }, onAdOpened = { applyAdCardDefault() })
        }

        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun refreshViewModel() {
        viewModel.reload()
    }

    override fun getSelectedPlace() = LocationHolder.orCreate.place


    // region state
    override fun onPause() {
        backCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Repeated on every resume so the menu, online label and download date reflect anything
        // that changed while paused.
        refreshMenu()
        updateOnlineLabel()
        updateDateText()

        backCallback.isEnabled = true

    }

    // endregion

    override fun onStart() {
        super.onStart()

        viewModel.loadAll(true)

        mapController.terkepLayerModul.addCallback(mapListener)

        NetworkStateReceiver.subscribe(connectionListener)
        GtfsDatabaseStateNotifier.subscribe(databaseListener)

    }

    /**
     * Undoes the three registrations from onStart in reverse order before calling super.
     */
    override fun onStop() {
        GtfsDatabaseStateNotifier.unsubscribe(databaseListener)
        NetworkStateReceiver.unsubscribe(connectionListener)

        mapController.terkepLayerModul.removeCallback(mapListener)

        super.onStop()
    }

    // region other
    private fun refreshMenu() {
        postDisplayUpdate()

        showAgencies(LocationHolder.orCreate.selectedRoute)

        // Menu items are built only once: if the adapter already has items, the display and
        // agencies are refreshed but the adapter is not replaced.
        if ((binding.recyclerView.adapter?.itemCount ?: 0) > 0) {
            return
        }

        setMenuItems(
            listOf(
                MenuItem(R.drawable.ic_search_black_24dp, R.string.action_search, false) { true },
                MenuItem(R.drawable.ic_outline_departure_board_24, R.string.action_timetable, false) { true },
                MenuItem(R.drawable.ic_map_black_24dp, R.string.action_routes, false) { true }
            ),
            this::onMenuItemSelected
        )
    }

    private fun onMenuItemSelected(menuItem: MenuItem) {
        when (menuItem.title) {
            R.string.action_routes -> viewModel.openRoutes()
            R.string.action_timetable -> viewModel.openTimetable()
            // Runs in a coroutine because the place fallback queries the GTFS database; every
            // viewModel call inside switches back to Dispatchers.Main.
            R.string.action_search -> CoroutineLauncher.launch {
                val locationHolder = LocationHolder.orCreate
                val selection = locationHolder.stopSelection
                val stopGroup = locationHolder.stopGroup
                val place = locationHolder.place
                // Try the explicit selection first, then the stop group's routes, then the place's routes
                when {
                    // The branches are empty because selectWhenAvailable has already opened the
                    // search; the first non-empty source wins. For example, an empty selection and
                    // a stop group with routes opens a search filtered by that group's routes, and
                    // the place lookup never runs. If all three are null or empty, the search
                    // opens with an unfiltered RouteSelection.
                    selectWhenAvailable { selection } -> {}
                    selectWhenAvailable { stopGroup?.stopGroup?.relatedRoutes } -> {}
                    selectWhenAvailable { place?.let { GtfsDatabaseReader.getRoutesByPlaceId(it.parentPlaceID) } } -> {}
                    else -> withContext(Dispatchers.Main) { viewModel.openSearch(filter = SheetViewModel.RouteSelection()) }
                }
            }
            else -> {}
        }
    }

    private suspend fun selectWhenAvailable(routesProvider: () -> NullableIdSet?): Boolean {
        val selection = routesProvider.invoke()
        // Null and empty are treated alike, so the caller moves on to the next route source.
        if (selection.isNullOrEmpty()) {
            return false
        }
        withContext(Dispatchers.Main) { viewModel.openSearch(filter = SheetViewModel.RouteSelection(routes = selection)) }
        return true
    }

    private fun showAgencies(routeName: AgencyCollection?) = agencyRow(routeName, binding.footerBinding, true)

    private fun showCopyableValue(visibleValue: String?, clipboardLabel: String?, clipboardValue: String?) {
        binding.subtitleText.text = visibleValue
        // A long click copies only when there is a non-empty clipboard value; otherwise the
        // listener is cleared so an earlier location's coordinates cannot be copied.
        binding.subtitleText.setOnLongClickListener(
            if (clipboardValue?.isNotEmpty() == true) View.OnLongClickListener {
                copyToClipboard(clipboardLabel, clipboardValue, it)
            } else {
                null
            }
        )
    }

    private fun setTitle(title: String?) {
        binding.animatedText.setTitle(title)
    }

    private fun updateDateText() {
        // The stored download time is parsed with the REST date format and shown as yyyy-MM-dd;
        // with no stored time the footer shows "-".
        val formattedDate: String =
            SettingsStore.getGtfsInfo().downloadedTime?.let { downloadedAt ->
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(RestApi.createDateFormat().parse(downloadedAt)!!)
            } ?: "-"
        binding.footerText.text = resources.getString(R.string.text_downloaded_at, formattedDate)
    }

    /**
     * The default reads the current connection state for onResume, while the network listener
     * passes the state it was notified with.
     */
    private fun updateOnlineLabel(online: Boolean = NetworkStatus.isNetworkConnected) {
        binding.titleText.text = if (online) "Online" else "Offline"
        binding.titleText.setTextColor(resources.getColor(if (online) R.color.textColorOnline else R.color.textColorOffline))
    }

    private fun setMenuItems(items: List<MenuItem>, onClick: (MenuItem) -> Unit) {
        fun createDivider() = MaterialDividerItemDecoration(binding.recyclerView.context, MaterialDividerItemDecoration.VERTICAL).apply {
            dividerThickness = DensityConverter.dpToPx(1)
            dividerColor = resources.getColor(R.color.dividerColor)
            isLastItemDecorated = false
        }

        with(binding.recyclerView) {
            visibility = View.VISIBLE
            adapter = ItemListAdapter(items, onClick)
            // Adds the divider only when none exists, so repeated calls do not stack dividers; the
            // last row gets no divider.
            if (itemDecorationCount == 0) {
                addItemDecoration(createDivider())
            }
        }

    }

    // endregion

    // region map
    private val mapListener = object : NearbyOverlayManager.OverlayListener() {
        // Route changes are ignored here; agency changes refresh the footer, and stop, place or
        // camera changes refresh the header text.
        override fun onRoutesChanged(routes: NullableIdSet?) {}

        override fun onAgenciesChanged(agencies: AgencyCollection?) {
            showAgencies(agencies)
        }

        override fun onStopChanged(stop: StopGroupWithStops?) {
            postDisplayUpdate()
        }

        override fun onPlaceChanged(place: Place?) {
            postDisplayUpdate()
        }

        override fun onCameraChanged(radiusInKm: Float, cameraCenter: Pair<Double, Double>, cameraZoom: Float) {
            postDisplayUpdate()
        }
    }

    /**
     * Posting to the root view queues updateDisplay on the UI thread after the current work, so it
     * reads LocationHolder after the change that triggered it; each call queues a separate run.
     */
    private fun postDisplayUpdate() = binding.root.post(this::updateDisplay)

    private fun updateDisplay() {
        val singletonLocation = LocationHolder.orCreate
        val place: Place? = singletonLocation.place
        val stopGroup: StopGroupWithStops? = singletonLocation.stopGroup
        val screenCenter: Pair<Double, Double>? = singletonLocation.location
        // Priority is stop group, then place, then camera centre; with none of them the map title
        // and "-" are shown, with copying disabled.
        when {
            stopGroup != null -> showStopGroup(stopGroup)
            place != null -> showPlace(place)
            screenCenter != null -> showScreenCenter(screenCenter)
            else -> {
                setTitle(resources.getString(R.string.title_map))
                showCopyableValue("-", null, null)
            }
        }
    }

    private fun showScreenCenter(screenCenter: Pair<Double, Double>) {
        setTitle(resources.getString(R.string.title_map))
        showLocation(screenCenter)
    }

    private fun showStopGroup(stopGroup: StopGroupWithStops) {
        // Requires a non-empty stops list, because first() throws otherwise.
        val firstStop = stopGroup.stops.first()
        val place: Place = firstStop.place
        // With a last distance, the subtitle shows a route-type stop label instead of the place
        // name. If every related route is a bus, one distinct label remains and it is used; bus
        // and tram routes give two labels and fall back to text_routes.
        if (firstStop.hasLastDistance) {
            // The stop label of the routes' types when they share one; with null routes, or with
            // several labels, the generic R.string.text_routes label is used.
            val title = stopGroup.stopGroup.relatedRoutes
                ?.asRouteList()
                ?.map { it.routeType.stopNaturalNameRes }
                ?.distinct()
                ?.let {
                    when (it.size) {
                        1 -> it.first()
                        else -> R.string.text_routes
                    }
                }
                ?: R.string.text_routes
            setTitle(firstStop.stopDescription)
            showCopyableValue(resources.getString(title), null, null)
        } else {
            setTitle(firstStop.stopDescription)
            showCopyableValue(place.name, null, null)
        }
    }

    private fun showPlace(place: Place) {
        setTitle(place.name)
        showLocation(place.centerLatLng)
    }

    private val connectionListener = object : NetworkStateReceiver.NetworkListener {
        override fun onNetworkStateChanged(enabled: Boolean) = updateOnlineLabel(enabled)
    }

    private val databaseListener = object : GtfsDatabaseReader.DatabaseCallback {
        override fun onDatabaseChecked(hasDatabase: Boolean) = updateDateText()
    }

    /**
     * The subtitle shows both coordinates at 4 decimals joined by "  -  ", while the clipboard
     * receives them at 6 decimals joined by two spaces.
     */
    private fun showLocation(position: Pair<Double, Double>) = showCopyableValue(
        formatCoordinates(position, 4, "  -  "),
        resources.getString(R.string.label_text_clipboard_position),
        formatCoordinates(position, 6, "  ")
    )

    private fun formatCoordinates(position: Pair<Double, Double>, decimalPlaces: Int, separator: String): String {
        val output = listOf(
            formatCoordinate(position.first, decimalPlaces),
            formatCoordinate(position.second, decimalPlaces)
        )
        return output.joinToString(separator)
    }

    private fun formatCoordinate(coordinate: Double, decimalPlaces: Int): String {
        val string = MathHelper.round(coordinate, decimalPlaces).toString()
        // Left-pads with zeros to at least seven characters, so "1.5" becomes "00001.5"; longer
        // strings are unchanged.
        return string.padStart(7, '0')
    }

    /**
     * Lazy because the binding does not exist at construction; it is first read in onCreateView
     * after setBinding.
     */
    private val mapHelper = lazy {
        NativeAdPresenter(this, binding.headerBinding.adView, R.string.admob_native_home, binding.cardView)
    }

    // endregion

    // region scrolling
    private fun onHeaderClick(view: View) {
        // Tapping the header both scrolls the sheet to the top and asks the view model to reset
        // the map view.
        binding.scrollView.tryScrollToTop()
        resetMapView()
    }

    private fun resetMapView() = viewModel.resetMapView()

    private fun applyAdCardHighlight() =
        when {
            // Ad callbacks can arrive at any time, so the card colour changes only while the
            // fragment is resumed.
            !isResumed -> {}
            else -> binding.cardView.setCardBackgroundColor(resources.getColor(R.color.secondaryVariantColor))
        }

    private fun applyAdCardDefault() =
        when {
            !isResumed -> {}
            else -> binding.cardView.setCardBackgroundColor(resources.getColor(R.color.headerColor))
        }

    private fun copyToClipboard(label: String?, text: String, view: View): Boolean {
        // A null label falls back to a fixed text, and returning true consumes the long click.
        view.context.let { ClipboardHelper.copyToClipboard(it, label ?: "MenetBrand", text) }
        return true
    }

    // endregion
}
