/*
 * A bottom sheet that lists transit stop groups for one of four requests: a place, an agency, a
 * place filtered to one agency, or a set of stop keys. onPayloadReceived shows the loading
 * indicator, creates a LoadTimer and picks one show path. Each path sets the header at once, then
 * launches a coroutine that reads GtfsDatabaseReader and switches to the main thread to fill the
 * RouteListController. Every path finishes in loadStopGroups, loadAgencyKeys or showEmptyState,
 * and each of those stops the timer and hides the loading indicator. The back handler is active
 * only while the fragment is resumed.
 */
package app.contact

import sheet.SheetViewModel
import app.coroutine.CoroutineLauncher
import app.agency.AgencyCollection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.data.GtfsDatabaseReader
import app.home.agency.AbstractAgencyFragment
import animation.ViewAnimator
import app.ui.binding.FragmentRoutesBinding
import app.ui.routelist.RouteListController
import app.agency.AgencyKeyLink
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupByPlaceWithoutStops
import hu.hd.jalterix.modul.report.FlowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.items.HeaderItem
import animation.Item
import items.PlaceListItem

class TerkepMegallokSheet : AbstractAgencyFragment<FragmentRoutesBinding, SheetViewModel.Payload>() {

    /**
     * Set from the payload and returned by getSelectedPlace; it stays null for agency-only and
     * stop-key requests.
     */
    private var place: Place? = null
    private lateinit var adapter: RouteListController
    /**
     * Created in onPayloadReceived, while every completion path calls timer.stop, so a load must
     * not finish before a payload has arrived.
     */
    private lateinit var timer: LoadTimer

    /**
     * Starts disabled; onResume and onPause toggle it. A press first steps back in the view model,
     * then scrolls the list to the top, and only when already at the top refreshes the sheet.
     */
    private val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (viewModel.canNavigateBack())
                viewModel.navigateBack()
            else if (!binding.recyclerView.isAtTop())
                binding.recyclerView.scrollBackToTop(30)
            else viewModel.refreshSheet()
        }
    }

    override fun getSelectedPlace(): Place? = place

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.headerIcon.applyBackRotation(alpha)
    }

    /**
     * Branch order matters: a payload carrying both a place and an agency takes the combined path.
     * With neither, stop keys are required, and a null or empty list throws.
     */
    override fun onPayloadReceived(payload: SheetViewModel.Payload) {
        homeHelper.showLoading()
        timer = LoadTimer()

        place = payload.place

        val agency = payload.agency
        if (place != null && agency != null) {
            // The non-null assertion is needed because place is a mutable property, so Kotlin
            // cannot smart-cast it after the null check.
            showPlaceWithAgency(place!!, agency)
        } else if (place != null) {
            showPlace(place!!)
        } else if (agency != null) {
            showAgency(agency)
        } else {
            val stopKeys = payload.stopKeys
            if (stopKeys.isNullOrEmpty())
                throw RuntimeException("Invalid request: no input")
            showStopKeys(stopKeys)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // For an already loaded fragment, the view is not inflated again and the back callback is
        // not registered a second time.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)

        val binding = FragmentRoutesBinding.inflate(inflater, container, false)
        setBinding(binding)
        // Registering with this fragment as lifecycle owner removes the callback when the fragment
        // is destroyed.
        presenter.onBackPressedDispatcher.addCallback(this, backCallback)

        ViewAnimator.fade(views = arrayOf(binding.headerIcon, binding.statusText))
        binding.frame.setOnClickListener { viewModel.showHeaderDetails() }
        // The header icon runs the same three-step back logic as the system back button.
        binding.headerIcon.setOnClickListener { backCallback.handleOnBackPressed() }
        binding.statusText.setOnClickListener { viewModel.openContact() }

        adapter = RouteListController(binding.recyclerView, this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        backCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = true
    }

    override fun onStart() {
        super.onStart()
        viewModel.requestLoad(fetchAgencies = true)
    }

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_MEGALLOK

    /**
     * showEmptyState later reads the title back from emptyText and the colour from the frame's
     * background. setBackgroundColor installs the ColorDrawable that its cast expects.
     */
    private fun setHeader(title: String, subTitle: String, headerColor: Int) {
        binding.emptyText.text = title
        binding.countText.text = subTitle
        binding.frame.setBackgroundColor(headerColor)
        binding.fastScroller.setBubbleColor(headerColor)
    }

    private fun bindAgencies(agencies: AgencyCollection, withLongName: Boolean) {
        applyAgencyColors(binding.listPanel, agencies.agencies())
        agencyRow(agencies, binding.header, false)
        applyAgencyLabel(binding.countText, agencies, withLongName)
    }

    /**
     * The agency's own stops are tried first. If there are none, a non-root agency shows the empty
     * state, and a root agency falls back to listing its sibling agencies.
     */
    private fun showAgency(agency: Agency) {
        val agencies = AgencyKeyLink.fromIds(listOf(agency.id))
        setHeader(agency.name, agency.longName, Color.parseColor(agency.color))
        bindAgencies(agencies, true)

        CoroutineLauncher.launch {
            if (loadStopsForAgency(agency, agencies)) return@launch
            if (!agency.isRoot) {
                withContext(Dispatchers.Main) { showEmptyState() }
                return@launch
            }
            if (!loadSubAgencyStops(agency)) withContext(Dispatchers.Main) { showEmptyState() }
        }
    }

    /**
     * Returns false for a null or empty result without touching views, so the caller can choose
     * the fallback. After the list is built, the agency header is bound again.
     */
    private suspend fun loadStopsForAgency(agency: Agency, agencies: AgencyCollection): Boolean {
        val flatData = GtfsDatabaseReader.getStopGroupsByAgency(agency.id, frequencyCheck = false)
        val stopGroupsByAgency = flatData ?: emptyList()
        if (stopGroupsByAgency.isEmpty()) return false
        loadStopGroups(stopGroupsByAgency.groupByPlace(), stopGroupsByAgency.size, agencies)
        withContext(Dispatchers.Main) { bindAgencies(agencies, true) }
        return true
    }

    private suspend fun loadSubAgencyStops(agency: Agency): Boolean {
        // Agency ids come from the parent, and the parent's own id is removed. For example, ids
        // [5, 7, 9] with parentID 5 become [7, 9]. Only the first match is removed, and an emptied
        // list still returns true.
        val agencyIds = GtfsDatabaseReader.getAgencyIDs(agency.parentID, routeCheck = true)?.toMutableList()
        if (agencyIds.isNullOrEmpty()) return false
        agencyIds.indexOf(agency.parentID).takeIf { it >= 0 }?.let { agencyIds.removeAt(it) }
        val agencies = AgencyKeyLink.fromIds(agencyIds)
        loadAgencyKeys(agencies)
        return true
    }

    private fun showPlace(place: Place) {
        setHeader(place.name, "", resources.getColor(R.color.walking_path))
        CoroutineLauncher.launch {
            // Stops are gathered for every child of the place's parent, so sibling places appear
            // alongside the selected one.
            // With no child place ids the empty state is shown instead of a list.
            val childrenPlaceIds = GtfsDatabaseReader.getChildPlaceIds(place.parentPlaceID) ?: return@launch loadAndBindAgencies(null)
            val stopGroupsByPlaces = GtfsDatabaseReader.getStopGroupsByPlaces(childrenPlaceIds, false)
            loadAndBindAgencies(stopGroupsByPlaces)
        }
    }

    private fun showPlaceWithAgency(place: Place, agency: Agency) {
        setHeader(place.name, "", resources.getColor(R.color.walking_path))

        CoroutineLauncher.launch {
            // Without child place ids, passing nulls sends loadStopGroups straight to the empty
            // state.
            val childrenPlaceIds = GtfsDatabaseReader.getChildPlaceIds(place.parentPlaceID) ?: return@launch loadStopGroups(null, 0, null)
            // Unlike showPlace, this query is limited to stop groups of the given agency.
            val stopGroupsByPlaces = GtfsDatabaseReader.getStopGroupsByPlaces(childrenPlaceIds, agency.id, false)
            val agencies = AgencyKeyLink.fromIds(listOf(agency.id))
            // The count shown is the number of stop groups, not the number of places.
            loadStopGroups(stopGroupsByPlaces?.groupByPlace(), stopGroupsByPlaces?.size ?: 0, agencies)
            withContext(Dispatchers.Main) {
                bindAgencies(agencies, false)
            }
        }
    }

    private fun showStopKeys(stopKeys: List<Int>) {
        val title = getString(R.string.error_name)
        setHeader(title, "", resources.getColor(R.color.walking_path))

        CoroutineLauncher.launch {
            val stopGroups = GtfsDatabaseReader.getStopGroupsByStopKeys(stopKeys, false)
            loadAndBindAgencies(stopGroups)
        }
    }

    private suspend fun loadAndBindAgencies(stopGroups: List<StopGroupByPlaceWithoutStops>?) {
        // Agency ids from all stop groups are flattened as they are, duplicates included. A null
        // input yields null agencies, and loadStopGroups then shows the empty state even when stop
        // groups exist.
        val agencies = stopGroups
            ?.mapNotNull { it.stopGroup.agencies?.ids }
            ?.flatten()
            ?.let { AgencyKeyLink.fromIds(it) }

        loadStopGroups(stopGroups?.groupByPlace(), stopGroups?.size ?: 0, agencies)

        // The header agencies are bound only when at least one agency was found.
        if (!agencies.isNullOrEmpty())
            withContext(Dispatchers.Main) { bindAgencies(agencies, false) }
    }

    /**
     * Groups by placeParent in the order each place is first seen, since mutableMapOf keeps
     * insertion order. For example, A1, B1, A2 become {A: [A1, A2], B: [B1]}.
     */
    private fun List<StopGroupByPlaceWithoutStops>.groupByPlace(): MutableMap<Place, MutableList<StopGroupByPlaceWithoutStops>> {
        val groups = mutableMapOf<Place, MutableList<StopGroupByPlaceWithoutStops>>()
        forEach { stopGroup ->
            groups.getOrPut(stopGroup.placeParent) { mutableListOf() }.add(stopGroup)
        }
        return groups
    }

    /**
     * Hops to the main thread before touching views; every path that calls this ends with
     * the loading indicator hidden and the timer stopped, so an empty or null map still clears the
     * spinner.
     */
    private suspend fun loadStopGroups(stopGroups: Map<Place, List<StopGroupByPlaceWithoutStops>>?, totalSize: Int, agencies: AgencyCollection?) = withContext(Dispatchers.Main) {
        // A missing agency collection empties the list even when stop groups are present.
        if (stopGroups.isNullOrEmpty() || agencies.isNullOrEmpty()) {
            showEmptyState()
            updateStopCountText(0)
            return@withContext
        }

        // The zoom level follows the number of distinct places, not the number of stop groups.
        updateZoomLevel(stopGroups.size)
        val items = mutableListOf<Item>()
        // With several places, each place row is followed by its stops; a single place gets one
        // generic header instead. Two places holding 3 and 1 stops give 6 items.
        if (stopGroups.size > 1) {
            stopGroups.forEach { (place, stopGroups) ->
                items.add(PlaceListItem(place))
                items.addAll(stopGroups)
            }
        } else {
            items.add(HeaderItem(null, null, R.string.header_nearby_available_stops))
            items.addAll(stopGroups.values.flatten())
        }

        // Copied into a read-only list before it is handed to the adapter.
        val list = items.toList()

        binding.recyclerView.visibility = View.VISIBLE
        binding.sidePanel.visibility = View.GONE
        adapter.changeAllTo {
            _notifyAdapter(list)
        }

        updateStopCountText(totalSize)
    }

    /**
     * Lists agencies rather than stops. Agencies without a place come first under the national
     * header, then those with a place under the regional header. Each header is added only when
     * its group is non-empty.
     */
    private suspend fun loadAgencyKeys(agencyKeyLink: AgencyCollection) = withContext(Dispatchers.Main) {
        val agencies = agencyKeyLink.agencies()

        applyAgencyColors(binding.listPanel, agencies)

        binding.recyclerView.visibility = View.VISIBLE
        binding.sidePanel.visibility = View.GONE

        val items = mutableListOf<Item>()
        val agenciesNoPlace = agencies.filter { !it.hasPlace }
        val agenciesPlace = agencies.filter { it.hasPlace }

        agenciesNoPlace.forEachIndexed { index, agency ->
            if (index == 0) items.add(HeaderItem(null, null, R.string.header_nearby_national_operators))
            items.add(agency)
        }

        agenciesPlace.forEachIndexed { index, agency ->
            if (index == 0) items.add(HeaderItem(null, null, R.string.header_nearby_regional_operators))
            items.add(agency)
        }

        adapter.changeAllTo {
            _notifyAdapter(items)
        }

        // Here the footer counts agencies, although it reuses the available-stops label.
        val formatArgs = agencies.size.toString()
        binding.footerText.text = getString(R.string.label_available_stops, formatArgs)
        timer.stop(binding.titleText)
        homeHelper.hideLoading()
    }

    private fun _notifyAdapter(items: List<Item>) {
        adapter.setItems(items)
    }

    /**
     * Closes a successful load: writes the footer count, stops the timer and hides the loading
     * indicator.
     */
    private fun updateStopCountText(stopGroupCount: Int) {
        val count = stopGroupCount.toString()
        binding.footerText.text = getString(R.string.label_available_stops, count)
        timer.stop(binding.titleText)
        homeHelper.hideLoading()
    }

    private fun showEmptyState() {
        // Keeps the current title and header colour and only swaps the subtitle for the error
        // string. The cast needs the ColorDrawable that setHeader installed.
        val title = binding.emptyText.text.toString()
        val subTitle = getString(R.string.error_name)
        val color = (binding.frame.background as ColorDrawable).color
        setHeader(title, subTitle, color)

        // Mirrors the list paths: the list is cleared and hidden, and the side panel is shown in
        // its place.
        adapter.clearItems()
        binding.recyclerView.visibility = View.GONE
        binding.sidePanel.visibility = View.VISIBLE
        timer.stop(binding.titleText)
        homeHelper.hideLoading()
    }
}
