/*
 * Shows a sheet listing transit routes, or a grouped list of agencies, for whatever a payload
 * names: a place, an agency, both, or a set of route keys. onPayloadReceived picks one loader.
 * Each loader sets the header, reads GtfsDatabaseReader inside CoroutineLauncher and passes the
 * result to loadRoutes or loadAgencyLinks. Those two switch to the main thread to fill the
 * adapter, or fall back to showEmptyState. Each of these end points stops the timer and hides the
 * loading indicator started in onPayloadReceived. The adapter and binding are set up in
 * onCreateView, so that must run before any loader.
 */
package app.contact

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import animation.ViewAnimator
import app.data.GtfsDatabaseReader
import app.ui.binding.ListScreenBinding
import app.timetable.Route
import sheet.SheetViewModel
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.report.FlowHelper
import app.agency.AgencyKeyLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.agency.AgencyCollection
import app.agency.NullableIdSet
import app.ui.routelist.RouteListController
import animation.Item
import app.ui.items.HeaderItem
import app.home.agency.AbstractAgencyFragment
import app.coroutine.CoroutineLauncher
import app.model.route.RouteType

/**
 * Contains route lists from:
 * * single agency (with sub-agencies)
 * * single place
 * * single place and agency
 */
class MapRoutesSheet : AbstractAgencyFragment<ListScreenBinding, SheetViewModel.Payload>() {
    /**
     * Assigned only when the layout is first inflated in onCreateView; every render path writes
     * through it.
     */
    private lateinit var adapter: RouteListController
    /**
     * Replaced on each payload, so every end path stops the timer belonging to the latest request.
     */
    private lateinit var timer: AbstractAgencyFragment.LoadTimer

    /**
     * Kept from the last payload so getSelectedPlace can report it; null when the payload had no
     * place.
     */
    private var place: Place? = null
    /**
     * True when the payload carried non-empty route keys, even if a place or agency branch is
     * taken; loadRoutes uses it to pick the list header text.
     */
    private var hasSubAgencies: Boolean = false
    /**
     * Created disabled; onResume and onPause toggle it, so system back only reaches it while the
     * sheet is resumed.
     */
    private val backCallback: BackPressCallback = BackPressCallback()

    /** Sets the dropdown header with provided text. */
    private fun setHeader(title: String, subTitle: String, headerColor: Int) {
        binding.dateText.text = title
        binding.subTitle.text = subTitle
        binding.frame.setBackgroundColor(headerColor)
        binding.fastScroller.setBubbleColor(headerColor)
    }

    /** Shows all routes related to provided agency. */
    private fun loadByAgency(agency: Agency) {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string, so
        // agency.color must be a parseable color.
        setHeader(agency.name, agency.longName, Color.parseColor(agency.color))

        // Tries the agency's own routes first; a root agency with none falls back to listing
        // related agencies, otherwise the empty state is shown.
        CoroutineLauncher.launchWithHandler {
            val isLoaded = loadByAgencyRequested(agency)
            if (isLoaded) return@launchWithHandler

            // if no routes were found, try loading child agencies
            if (!agency.isRoot) {
                // The views are only touched inside Dispatchers.Main, because this block may run
                // on another thread.
                withContext(Dispatchers.Main) { showEmptyState() }
                return@launchWithHandler
            }

            val isLoadedSub = loadSubAgencies(agency)
            if (!isLoadedSub) withContext(Dispatchers.Main) { showEmptyState() }
        }
    }

    /** Returns true if route links were loaded. */
    private suspend fun loadByAgencyRequested(agency: Agency): Boolean {
        // A null reader result makes all three derived values null, and the check below then
        // returns false. Example: route types [bus, bus, tram] give routeTypes [bus, tram].
        val routeLinks = GtfsDatabaseReader.getRouteKeysByAgencyIDs(listOf(agency.id))?.toRouteList()
        val routeTypes = routeLinks?.map { it.routeType }?.distinct()
        val agencyLinks = routeLinks?.map { it.agencyID }?.let { AgencyKeyLink.fromIds(it) }

        if (routeLinks.isNullOrEmpty()) return false
        loadRoutes(routeLinks, routeTypes, agencyLinks, false)

        return true
    }

    /** Returns true if child agencies are loaded. */
    private suspend fun loadSubAgencies(agency: Agency): Boolean {
        // Fetched by the agency's parentID and copied into a mutable list so the parent entry can
        // be removed below.
        val agencyIds = GtfsDatabaseReader.getAgencyIDs(agency.parentID, true)?.toMutableList()

        if (agencyIds.isNullOrEmpty()) {
            return false
        }

        // remove requested agency from listing
        val parentPos = agencyIds.indexOf(agency.parentID)

        if (parentPos >= 0) {
            agencyIds.removeAt(parentPos)
        }
        val agencies = AgencyKeyLink.fromIds(agencyIds)

        loadAgencyLinks(agencies)
        return true
    }

    private fun loadByPlace(place: Place) {
        setHeader(place.name, resources.getString(R.string.nearby), resources.getColor(R.color.regal_blue))

        CoroutineLauncher.launchWithHandler {
            // No null check here: loadRoutes shows the empty state for null or empty input.
            val routeLinks = GtfsDatabaseReader.getRoutesByPlaceId(place.parentPlaceID)?.toRouteList()
            val routeTypes = routeLinks?.map { it.routeType }?.distinct()
            val agencyLinks = routeLinks?.map { it.agencyID }?.let { AgencyKeyLink.fromIds(it) }

            loadRoutes(routeLinks, routeTypes, agencyLinks, false)
        }
    }

    private fun loadByPlaceWithAgency(place: Place, agency: Agency) {
        setHeader(place.name, resources.getString(R.string.nearby), resources.getColor(R.color.regal_blue))

        CoroutineLauncher.launchWithHandler {
            // When no child place ids come back, the empty state is shown instead of a list.
            val placeGroupIds = GtfsDatabaseReader.getChildPlaceIds(place.parentPlaceID)
            if (placeGroupIds == null) {
                withContext(Dispatchers.Main) { showEmptyState() }
                return@launchWithHandler
            }
            val routeLinks = GtfsDatabaseReader.getRouteKeysByPlaceIds(placeGroupIds, agency.id)?.toRouteList()
            val routeTypes = routeLinks?.map { it.routeType }?.distinct()
            // Built from the requested agency alone rather than from the route rows, so the agency
            // row shows just that agency.
            val agencyLinks = AgencyKeyLink.fromIds(listOf(agency.id))

            loadRoutes(routeLinks, routeTypes, agencyLinks, false)
        }
    }

    /** Shows routes by route keys. */
    private fun loadByRouteKeys(routeLink: NullableIdSet) {
        // Placeholder header, replaced below when the routes come from exactly one agency.
        setHeader(resources.getString(R.string.nearby), "-", resources.getColor(R.color.regal_blue))

        CoroutineLauncher.launchWithHandler {
            val routes = routeLink.toRouteList()
            val routeTypes = routes.map { it.routeType }.distinct()
            val agencyLinks = AgencyKeyLink.fromIds(routes.map { it.agencyID })

            // if multiple agencies are joined into the header, list their names out in sub-title
            val subAgencyTitle: Boolean = agencyLinks.size > 1

            // With one agency the header shows its details; with more, the placeholder stays and
            // loadRoutes writes the agency names into the sub-title; with none, loadRoutes shows
            // the empty state.
            if (agencyLinks.size == 1) {
                withContext(Dispatchers.Main) {
                    // show agency data in the drop-down
                    val agency = agencyLinks.agencies().first()
                    setHeader(agency.name, agency.longName, Color.parseColor(agency.color))
                }
            }

            loadRoutes(routes, routeTypes, agencyLinks, subAgencyTitle)
        }
    }

    private suspend fun loadRoutes(
        routes: List<Route>?,
        routeTypes: List<RouteType>?,
        agencies: AgencyCollection?,
        withAgencySubTitle: Boolean,
    ) = withContext(Dispatchers.Main) {
        // The whole body runs on Main. A null or empty value in any of the three inputs ends in
        // the empty state instead of a partial list.
        if (routes.isNullOrEmpty() || routeTypes.isNullOrEmpty() || agencies.isNullOrEmpty()) {
            showEmptyState()
            return@withContext
        }
        val routeCount = routes.size
        updateZoomLevel(routeCount)
        applyRouteColors(binding.headerColors, routes, routeTypes)
        agencyRow(agencies, binding.agencies, false)
        // list agency names in the sub-title only when requested
        if (withAgencySubTitle) applyAgencyLabel(binding.subTitle, agencies)

        // The header text depends only on whether the payload carried route keys, not on which
        // loader called.
        val headerToSet = when {
            hasSubAgencies -> 2132017635
            else -> R.string.nearby
        }

        val listToSet: MutableList<Item> = mutableListOf()
        // The header goes first, so adapter positions for routes start at 1.
        listToSet.add(HeaderItem(null, null, headerToSet))
        listToSet.addAll(routes)

        // A read-only copy is what reaches the adapter.
        val finalList: List<Item> = listToSet.toList()

        // hide no-result box, show results
        binding.recycler.visibility = View.VISIBLE
        binding.noResult.visibility = View.GONE
        adapter.changeAllTo {
            renderRoutes(finalList)
        }
        // The count shown is routes only; the header item is not included.
        binding.emptyText.text = resources.getString(R.string.empty_list, routeCount.toString())
        // The timer is stopped and loading hidden only after the adapter has its items.
        timer.stop(binding.title)
        homeHelper.hideLoading()
    }

    /**
     * Agencies without places are listed first, then those with places. A group's header is added
     * only at index 0, so an empty group gets no header. Example: [A(place), B(no place),
     * C(place)] becomes [header, B, header, A, C].
     */
    private suspend fun loadAgencyLinks(agencyKeyLink: AgencyCollection) = withContext(Dispatchers.Main) {
        val agencies: List<Agency> = agencyKeyLink.toAgencyList()
        applyAgencyColors(binding.headerColors, agencies)

        // hide no-result box, show results
        binding.recycler.visibility = View.VISIBLE
        binding.noResult.visibility = View.GONE

        val listToSet = mutableListOf<Item>()
        val agenciesWithoutPlaces = agencies.filter { !it.hasPlace }
        val agenciesWithPlaces = agencies.filter { it.hasPlace }

        // add agencies without places under their own header
        agenciesWithoutPlaces.forEachIndexed { i, agency ->
            if (i == 0) listToSet.add(HeaderItem(null, null, 2132017664))
            listToSet.add(agency)
        }
        // add agencies with places under their own header
        agenciesWithPlaces.forEachIndexed { i, agency ->
            if (i == 0) listToSet.add(HeaderItem(null, null, 2132017665))
            listToSet.add(agency)
        }

        adapter.changeAllTo {
            renderSubAgencies(listToSet)
        }
        // The count is agencies only; header items are not included.
        binding.emptyText.text = resources.getString(R.string.empty_list, agencies.size.toString())
        timer.stop(binding.title)
        homeHelper.hideLoading()
    }

    private fun renderRoutes(items: List<Item>) {
        adapter.setItems(items)
    }

    private fun renderSubAgencies(items: List<Item>) {
        adapter.setItems(items)
    }

    private fun showEmptyState() {
        // Resets the header to generic texts and a fixed color, so nothing from an earlier agency
        // or place is left on screen.
        applyHeaderColor(binding.headerColors, R.color.regal_blue)
        binding.emptyText.text = resources.getString(R.string.empty_list, "0")
        binding.dateText.setText(R.string.nearby)
        binding.subTitle.setText(R.string.no_details)
        binding.emptyText.text = resources.getString(R.string.empty_list, "0")
        binding.recycler.visibility = View.GONE
        binding.noResult.visibility = View.VISIBLE
        timer.stop(binding.title)
        homeHelper.hideLoading()
    }

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_JARATOK

    override fun getSelectedPlace(): Place? = place

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)

        // The back arrow's rotation follows the scrim alpha as the sheet moves.
        binding.back.applyBackRotation(alpha)
    }

    override fun onPayloadReceived(payload: SheetViewModel.Payload) {
        homeHelper.showLoading()
        // Must be created before any loader starts, since every end path calls timer.stop.
        timer = AbstractAgencyFragment.LoadTimer()
        place = payload.place
        // sub-routes displaying flag
        hasSubAgencies = !payload.routeLinks.isNullOrEmpty()

        val place = payload.place
        val agency = payload.agency

        // Order sets priority: place with agency, then place alone, then agency, and route keys
        // only when neither is present.
        when {
            // show routes by place and agency
            place != null && agency != null -> loadByPlaceWithAgency(place, agency)

            // show routes by place
            place != null -> loadByPlace(place)

            // show routes by agency
            agency != null -> loadByAgency(agency)

            else -> {
                val keys = payload.routeLinks

                // show routes by route keys
                if (keys.isNullOrEmpty()) showEmptyState()
                else loadByRouteKeys(keys)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // re-use layout
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        // inflate layout to be re-used
        setBinding(ListScreenBinding.inflate(inflater, container, false))
        // add back button handling
        presenter.onBackPressedDispatcher.addCallback(this, backCallback)

        // setup header
        ViewAnimator.prepare(views = arrayOf(binding.back, binding.timeText))

        // listen to events
        binding.frame.setOnClickListener(::onHeaderClick)
        binding.back.setOnClickListener(::onBackClick)
        binding.timeText.setOnClickListener(::onFilterClick)

        // Created after the binding exists, because it needs the recycler.
        adapter = RouteListController(binding.recycler, this)
        val result = super.onCreateView(inflater, container, savedInstanceState)

        return result
    }

    override fun onPause() {
        // Disabled before super.onPause so a paused sheet does not take back presses.
        backCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = true
    }

    override fun onStart() {
        super.onStart()
        // Reports the sheet state to the view model on every start, not just the first.
        viewModel.updateSheetState(true)
    }

    private fun onHeaderClick(view: View) {
        // show agency selection
        viewModel.openAgencySelection()
    }

    private fun onBackClick(view: View) {
        // Called directly rather than through the dispatcher, so the header's back button works
        // whether or not the callback is enabled.
        backCallback.handleOnBackPressed()
    }

    private fun onFilterClick(view: View) {
        viewModel.openFilter()
    }

    /**
     * Each press handles one step: close agency selection, else scroll the list to the top, else
     * close the sheet. Repeated presses therefore step back one level at a time.
     */
    private inner class BackPressCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                // close agency selection
                viewModel.isAgencySelectionOpen() -> {
                    viewModel.closeAgencySelection()
                }
                // scroll top if not top
                !binding.recycler.isAtTop() -> {
                    binding.recycler.scrollBackToTop(30)
                }
                else -> viewModel.closeSheet()
            }
        }
    }
}
