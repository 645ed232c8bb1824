/*
 * Shows the user's saved favorites as one list, with a header for each kind: agencies, routes,
 * stop groups and places. When the sheet is shown or resumed, loadFavorites fetches all stored
 * favorites. generateFavorites then looks each one up in the GTFS database on the IO dispatcher
 * and builds the sorted sections. It switches to the main dispatcher to hand the items to the
 * RouteListController and update the count subtitle. A loading flag and a LoadTimer bracket each
 * load, and back handling is active only while the fragment is resumed.
 */
package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.collection.ArraySet
import animation.Item
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.favorites.FavoritesManager
import app.home.agency.AbstractAgencyFragment
import app.ui.items.HeaderItem
import sheet.SheetViewModel
import app.crash.CrashReporter
import app.map.layer.NearbyStopsLayer
import app.map2.RouteIndex.RouteIndexHelper.sortStops
import app.timetable.RouteSegment
import app.ui.binding.ListWithFastScrollBinding
import app.ui.routelist.RouteListController
import animation.ViewAnimator
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.favorites.model.items.AgencyFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.PlaceFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.RouteFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.jalterix.modul.report.FlowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MapFavoritesSheet : AbstractAgencyFragment<ListWithFastScrollBinding, SheetViewModel.AgencyPayload>() {
    /**
     * Created disabled; onResume enables it and onPause disables it. A press cancels a busy load
     * first, refreshes when the list is already scrolled to the top, and otherwise scrolls back to
     * the top.
     */
    private inner class BackPressCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (viewModel.isBusy) {
                viewModel.cancelLoading()
            } else if (binding.recycler.isAtTop()) {
                viewModel.refresh()
            } else {
                binding.recycler.scrollBackToTop(30)
            }
        }
    }

    private val backPressCallback = BackPressCallback()

    private lateinit var adapter: RouteListController

    /**
     * Set for the whole of a load and cleared in the load callback, so an overlapping call to
     * loadFavorites is dropped rather than queued.
     */
    private var loading = false

    /**
     * Assigned only in onCreateView's first-time setup, and loadFavorites needs it, so a load must
     * not start before the view has been created.
     */
    private lateinit var timer: AbstractAgencyFragment.LoadTimer

    override fun getScreenContent() = FlowHelper.ScreenContent.BS_H_KEDVENCEK

    override fun onSheetShown() {
        loadFavorites()
    }

    /**
     * After the inherited selection handling, the nearby-stops map layer is switched on.
     */
    override fun onStopGroupSelected(stopGroup: StopGroup) {
        super.onStopGroupSelected(stopGroup)

        NearbyStopsLayer.setNearbyEnabled(true)
    }

    override fun isFullScreen() = true

    /**
     * The back button's rotation follows the scrim alpha as the sheet is dragged.
     */
    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)

        with(binding) {
            back.applyBackRotation(alpha)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflation, back-callback registration and adapter setup run only while isLoaded is
        // false; on later calls only the superclass call below runs, with the existing binding.
        if (!isLoaded) {
            setBinding(ListWithFastScrollBinding.inflate(inflater, container, false))

            // Registering with this fragment as owner ties the callback to the fragment's
            // lifecycle.
            requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)

            with(binding) {
                ViewAnimator.attach(back)

                frame.setOnClickListener {
                    viewModel.openSettings()
                }

                back.setOnClickListener {
                    // The on-screen back button runs the same three-way logic as the system back
                    // gesture.
                    backPressCallback.handleOnBackPressed()
                }

                adapter = RouteListController(binding.recycler, this@MapFavoritesSheet)
            }

            timer = LoadTimer()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        // Disabled before the superclass pause so a paused sheet no longer takes back presses.
        backPressCallback.isEnabled = false

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        backPressCallback.isEnabled = true

        // onSheetShown also calls loadFavorites; when both fire together, the loading flag makes
        // the second call return at once.
        loadFavorites()
    }

    override fun onStart() {
        super.onStart()

        viewModel.requestLoad(true)
    }

    private fun loadFavorites() {
        if (loading) return

        loading = true

        timer.start()

        FavoritesManager.loadAll {
            // The callback calls the suspend generateFavorites, so it runs in a coroutine. Without
            // a cached GTFS database, or with a null or empty list, the empty state is shown and
            // nothing is looked up.
            if (!GtfsDatabaseManager.hasCachedGtfs() || it.isNullOrEmpty()) {
                showNoResultState()
            } else {
                generateFavorites(it)
            }

            loading = false

            timer.stop(binding.title)
        }
    }

    /**
     * Used both for the early empty case and when every favorite failed to resolve; the subtitle
     * then reads a count of "0".
     */
    private fun showNoResultState() {
        adapter.clearItems()
        binding.noResult.visibility = View.VISIBLE
        binding.recycler.visibility = View.GONE
        binding.subtitle.text = resources.getString(
            R.string.kedvencek_x_kedvenc,
            "0"
        )
    }

    /**
     * Works in two passes over the favorites. The first gathers IDs into a set per kind and
     * bulk-loads agencies and routes. The second resolves each favorite one by one and sorts it
     * into a typed list or into deletedList. Example: favorites [Agency 5, Route 12, Agency 5]
     * give agenciesID {5} and routesID {12}, so loadAgencies receives [5] once.
     */
    private suspend fun generateFavorites(favorites: List<BaseFavoriteModel>) {
        val routes = ArrayList<RouteSegment>()
        val places = ArrayList<Place>()
        val stopGroups = ArrayList<StopGroupWithStops>()
        val agencies = ArrayList<Agency>()
        val deletedList = ArrayList<BaseFavoriteModel>()
        val items = ArrayList<Item>()

        // Counts list entries but not headers. Two agencies and three routes give seven items,
        // including two headers, and a count of 5 for the subtitle.
        var count = 0

        // Adds the list to the shown items and counts its entries
        fun appendCounted(list: List<Item>) {
            items.addAll(list)
            count += list.size
        }

        withContext(Dispatchers.IO) {
            val agenciesID = ArraySet<Int>()
            val placesID = ArraySet<Int>()
            val routesID = ArraySet<Int>()
            val stopGroupID = ArraySet<Int>()

            favorites.forEach { favorite ->
                when (favorite) {
                    is AgencyFavorite -> {
                        agenciesID.add(favorite.agencyID)
                    }

                    is RouteFavorite -> {
                        routesID.add(favorite.routeKey)
                    }

                    is StopGroupFavorite -> {
                        stopGroupID.add(favorite.stopGroupID)
                    }

                    is PlaceFavorite -> {
                        placesID.add(favorite.placeID)
                    }
                }
            }

            // Each bulk load runs only when at least one favorite of that kind exists.
            if (agenciesID.isNotEmpty()) {
                GtfsDatabaseReader.loadAgencies(agenciesID.toList(), true)
            }

            if (routesID.isNotEmpty()) {
                GtfsDatabaseReader.loadRoutes(routesID.toList(), true)
            }

            // Set by runSafely when any lookup throws, and then blocks the removal of unmatched
            // favorites below.
            var lookupFailed = false

            // Runs a lookup; a failure is reported and yields null
            fun <T> runSafely(block: () -> T?): T? {
                return try {
                    block()
                } catch (e: Throwable) {
                    CrashReporter.report(e)
                    lookupFailed = true
                    null
                }
            }

            // Every favorite that finds no match, including one whose lookup threw, lands in
            // deletedList; the list is removed from storage only when no lookup threw.
            favorites.forEach { favorite ->
                when (favorite) {
                    is AgencyFavorite -> {
                        val agency = runSafely {
                            GtfsDatabaseReader.getAgency(favorite.agencyID, false)
                        }

                        if (agency != null) {
                            agencies.add(agency)
                        } else {
                            deletedList.add(favorite)
                        }
                    }
                    is RouteFavorite -> {
                        val route = runSafely {
                            GtfsDatabaseReader.getRoute(favorite.routeKey, false)
                        }

                        if (route != null) {
                            routes.add(RouteSegment(route, favorite))
                        } else {
                            deletedList.add(favorite)
                        }
                    }
                    is StopGroupFavorite -> {
                        val stopGroup = runSafely {
                            // Asks for a single ID, and firstOrNull turns a null or empty result
                            // into null, which sends the favorite to deletedList.
                            GtfsDatabaseReader.getStopGroupsWithStops(
                                listOf(favorite.stopGroupID),
                                false
                            )?.firstOrNull()
                        }

                        if (stopGroup != null) {
                            stopGroups.add(stopGroup)
                        } else {
                            deletedList.add(favorite)
                        }
                    }
                    is PlaceFavorite -> {
                        val place = runSafely {
                            GtfsDatabaseReader.getPlace(favorite.placeID)
                        }

                        if (place != null) {
                            places.add(place)
                        } else {
                            deletedList.add(favorite)
                        }
                    }
                }
            }

            if (deletedList.isNotEmpty() && !lookupFailed) {
                FavoritesManager.removeAll(favorites, deletedList)
            }

            // Sections always appear in this order: agencies, routes, stop groups, places. A
            // header is added only for a section that has entries.
            if (agencies.isNotEmpty()) {
                items.add(HeaderItem(null, null, R.string.agencies_title))
                appendCounted(agencies.sortedWith(AgencyNameComparator()))
            }

            if (routes.isNotEmpty()) {
                items.add(HeaderItem(null, null, R.string.routes_title))
                appendCounted(routes.sortStops())
            }

            if (stopGroups.isNotEmpty()) {
                items.add(HeaderItem(null, null, R.string.settlements_title))
                // Stop groups are bucketed by the placeParent of their first stop. Example: A(X),
                // B(Y), C(X) gives X:[A, C] and Y:[B]. The buckets are emitted in the keys'
                // sortOrder, with each bucket sorted by first stop name and no header per place.
                val sortedByPlace = stopGroups
                    .groupByTo(LinkedHashMap()) { it.stops.first().placeParent }

                sortedByPlace.keys.sortedWith(PlaceNameComparator()).forEach { place ->
                    sortedByPlace[place]!!.takeIf { it.isNotEmpty() }?.let { stopGroups ->
                        appendCounted(stopGroups.sortedWith(StopGroupNameComparator()))
                    }
                }
            }

            if (places.isNotEmpty()) {
                items.add(HeaderItem(null, null, R.string.places_title))
                appendCounted(places.sortedWith(PlaceSortComparator()))
            }
        }

        // Adapter and view changes are made on the main thread, after all database work has
        // finished.
        withContext(Dispatchers.Main) {
            if (items.isEmpty()) {
                showNoResultState()
            } else {

                adapter.changeAllTo(false) {
                    adapter.setItems(items, false)
                }

                binding.noResult.visibility = View.GONE
                binding.recycler.visibility = View.VISIBLE
                binding.subtitle.text = resources.getString(
                    R.string.kedvencek_x_kedvenc,
                    count.toString()
                )
            }
        }
    }

    /**
     * compareValues places a null name before any non-null name.
     */
    private class AgencyNameComparator : Comparator<Agency> {
        override fun compare(o1: Agency, o2: Agency): Int {
            return compareValues(o1.name, o2.name)
        }
    }

    /**
     * Despite its name it compares sortOrder, and it decides the order of the place buckets in the
     * stop-group section.
     */
    private class PlaceNameComparator : Comparator<Place> {
        override fun compare(o1: Place, o2: Place): Int {
            return compareValues(o1.sortOrder, o2.sortOrder)
        }
    }

    /**
     * Orders the places section by sortOrder, the same key used for the stop-group buckets.
     */
    private class PlaceSortComparator : Comparator<Place> {
        override fun compare(o1: Place, o2: Place): Int {
            return compareValues(o1.sortOrder, o2.sortOrder)
        }
    }

    /**
     * Orders by the first stop's name; a group with no stops yields null and sorts first.
     */
    private class StopGroupNameComparator : Comparator<StopGroupWithStops> {
        override fun compare(o1: StopGroupWithStops, o2: StopGroupWithStops): Int {
            return compareValues(o1.stops.firstOrNull()?.stopName, o2.stops.firstOrNull()?.stopName)
        }
    }
}
