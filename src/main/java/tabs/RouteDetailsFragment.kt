/*
 * Shows one trip's stop-by-stop times as the first tab of the route details pager. The host calls
 * onDepartureSelected with the request and the chosen departure. The fragment then cancels any
 * earlier load and reads the trip's schedule from the GTFS database on the IO dispatcher.
 * buildItems pairs each time with a stop of the direction, and the result goes into a
 * StopListAdapter built around the request's selected stop. Row actions go out through
 * MoreOptionsNotifier and requestManager, and the fab scrolls back to the selected row. loadJob is
 * the only shared state, and it ensures that only the latest request fills the list.
 */
package tabs

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.adapter.departures.ItemListBase
import app.crash.CrashReporter
import app.data.GtfsDatabaseReader
import app.model.holder.DetailHolder
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import app.timetable.Direction
import app.timetable.GroupedStop
import app.timetable.StopAsPayload
import app.timetable.StopTime
import app.ui.binding.RecyclerScreenBinding
import config.RouteConfig
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import routedetails.BaseRouteDetailsFragment
import stops.item.TripDepartureItem

/**
 * First page of the route details screen: the selected departure's run along the stops of its
 * direction, each stop with the time that departure reaches it. A tap on a stop selects it as the
 * starting stop; a long tap opens its stop menu.
 */
class RouteDetailsFragment : BaseRouteDetailsFragment<RecyclerScreenBinding>() {

    /**
     * The running schedule load; it is cancelled before each new departure, so a slower earlier
     * load cannot overwrite the list.
     */
    private var loadJob: Job? = null

    override val screenContent: FlowHelper.ScreenContent?
        get() = null

    override val pageIndex: Int
        get() = 0

    override fun getTitleResId(): Int = R.string.route_details_tab_stops

    override fun getFabImageResId(): Int = R.drawable.ic_tab_stops

    override fun setFabEnabled(enable: Boolean) {
        // The enabled state is passed to the progress view; onRequestFinished turns it off again.
        setViewEnabled(binding.progress, enable, true)
    }

    override fun onRequestFinished() {
        setViewEnabled(binding.progress, false, true)
    }

    /** The fab moves the list back to the selected stop. */
    override fun onFabClicked(): Boolean {
        // Without an adapter (still loading, or cleared after an error) the click is not handled
        // and false is returned.
        val adapter = binding.recyclerView.adapter as StopListAdapter? ?: return false
        // selectedIndex is never negative, so the scroll target is never -1.
        binding.recyclerView.scrollToPosition(adapter.selectedIndex)
        return true
    }

    override fun onLocationChanged(location: Location) {}

    override fun onGpsStateChanged(enabled: Boolean) {}

    override fun onDepartureSelected(request: RouteConfig, departureResponse: DetailHolder, nextDeparture: StopTime?, fromService: Boolean) {
        // A detached fragment or a killed request manager ignores the call entirely.
        if (!isAdded || requestManager.isKilled) return
        // The earlier load is dropped even on the error path below, so its result cannot appear
        // under the new title.
        loadJob?.cancel()
        updateFabIcon()
        // A response with a reference, or no next departure, clears the list and shows the
        // reference's errorRes as the title, or the unknown-error string when there is no
        // reference.
        if (departureResponse.hasReference || nextDeparture == null) {
            binding.recyclerView.adapter = null
            binding.title.setText(departureResponse.reference?.errorRes ?: R.string.string_unknown_error)
            return
        }
        binding.title.text = nextDeparture.effectiveDepartureTime
        // Direction and selected stop are read here on the main thread, so the coroutine works
        // with this request's values.
        val direction = request.getDirectionByStopSetId(nextDeparture.getStopSetId())
        val selectedStop = request.selectedStop
        loadJob = lifecycleScope.launch {
            // The trip's times at every stop come from the database, off the main thread.
            val items = withContext(Dispatchers.IO) {
                try {
                    // A null schedule leaves items null, which clears the adapter just as a
                    // failure does.
                    GtfsDatabaseReader.getTripSchedule(nextDeparture.getTripId(), nextDeparture.getDate(), request.route.key, nextDeparture.getStopSetId())
                        ?.let { buildItems(direction, it.getAllTripsOrThrow()) }
                } catch (e: Exception) {
                    // Any exception, including one from getAllTripsOrThrow, is reported, and the
                    // list stays without an adapter.
                    CrashReporter.report(e)
                    null
                }
            }
            // The fragment may have been detached while the query ran, so the binding is touched
            // only while it is still added.
            if (isAdded) {
                binding.recyclerView.adapter = items?.let { StopListAdapter(it, selectedStop) }
            }
        }
    }

    /**
     * Pairs each time of the trip with its stop in the direction; the search goes on from the last
     * match, so the stops stay in direction order.
     */
    private fun buildItems(direction: Direction, times: List<StopTime>): List<TripDepartureItem> {
        // lastPos stays on the last match, not after it, so a repeated stop key matches again.
        // Example: for stops A,B,C,D and times at B,D,B, B takes index 1 and D takes index 3. The
        // second B is not found from 3 on, so it is dropped.
        var lastPos = 0
        val items = ArrayList<TripDepartureItem>()
        times.forEach { time ->
            val index = (lastPos until direction.stops.size).firstOrNull { direction.stops[it].stopKey == time.getStopKey() }
            // Times whose stop is not in the direction from lastPos onward are skipped.
            if (index != null) {
                items.add(TripDepartureItem(direction.stops[index], time))
                lastPos = index
            }
        }
        return items
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is set first; the view returned is the one the base class gives.
        setBinding(RecyclerScreenBinding.inflate(inflater, container, false))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The stops of the trip; the times are compared with the time at the selected stop.
     */
    private inner class StopListAdapter(private val items: List<TripDepartureItem>, private val currentStop: GroupedStop) :
        ItemListBase<TripDepartureItem>(items) {

        /**
         * Row of the selected stop, or 0 when the trip does not pass it.
         */
        val selectedIndex: Int = items.indexOfFirst { it.stop == currentStop }.coerceAtLeast(0)

        override fun getStopAt(index: Int): GroupedStop = items[index].stop

        override fun getSelectedStop(): GroupedStop = currentStop

        override fun isEditable(): Boolean = true

        /**
         * getOrNull gives null for an index past the list instead of throwing.
         */
        override fun getScheduleAt(index: Int): StopTime? = items.getOrNull(index)?.tripDeparture

        override fun getStopIndices(): Pair<GroupedStop, Int> = currentStop to selectedIndex

        override fun setStartStop(stop: GroupedStop) {
            // Asks for the stop menu of this stop, identified by its stop set id and index.
            MoreOptionsNotifier.requireOptionSingle(
                RouteDetailsAction.ROUTE_DETAILS_SHOW_STOP_MENU,
                StopAsPayload(stop.stopSetID, stop.index)
            )
        }

        override fun setEndStop(stop: GroupedStop) {
            FlowHelper.logClick(FlowHelper.ClickType.RD_STOP_SELECTED)
            // The click is logged, then the stop is passed to requestManager with slot 1.
            requestManager.selectStop(stop, 1)
        }

        /**
         * True only for the selected stop.
         */
        override fun canAddStop(stop: GroupedStop): Boolean = stop == currentStop

        /**
         * True only for the last stop in the list.
         */
        override fun removeStop(stop: GroupedStop): Boolean = stop == items.last().stop

        /**
         * True only for the first stop in the list.
         */
        override fun containsStop(stop: GroupedStop): Boolean = stop == items.first().stop
    }
}
