/*
 * Builds the trip list for one route request in a single pass. Service dates, directions and stop
 * schedules are loaded into the request only when missing, and then the direction and stop
 * selection is settled. After that, trips for the selected date are queried from the local
 * database and realtime changes are merged into them. Up to ten trips from later service dates are
 * then appended. Any failed check returns early with a RouteError on the DetailHolder and no
 * timetable. The request object is mutated step by step and carries state between steps, so the
 * loading steps must run before the selection checks and the query.
 */
package app.route.provider

import app.agency.AgencyKeyLink
import app.data.GtfsDatabaseReader
import app.model.holder.DetailHolder
import app.maps.NetworkStatus
import app.map2.Timetable
import app.timetable.StopTime
import app.transit.TransitSourceRegistry
import app.crash.CrashReporter
import config.RouteConfig
import hu.hd.jalterix.modul.gtfs.exception.NoSelectedDirectionException
import hu.hd.jalterix.modul.gtfs.exception.NoSelectedStopException
import hu.hd.jalterix.modul.report.FlowHelper
import log.LogFacade
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TripSearcher {

    /**
     * Collects the trip id of each stop time in timetable order; used as the lazily evaluated id
     * supplier for the realtime query.
     */
    private fun toTripIds(timetable: Timetable): List<String> = timetable.map(StopTime::getTripId)

    /**
     * Always returns a holder: reference carries a RouteError on failure or an empty result, and
     * detail is set only when the query stage is reached.
     */
    fun findTrips(request: RouteConfig): DetailHolder {
        val result = DetailHolder()
        val localGtfsService = GtfsDatabaseReader
        FlowHelper.logFlow(request.toFlow("Before fetch"))
        LogFacade.info({ "LocalGtfsService" }, { "route_key => ${request.route.key}" })
        // Resolves the agency from the route's single agency id; with no match the request's
        // agency becomes null.
        request.agency = AgencyKeyLink.fromKeys(listOf(request.route.agencyID)).agencies().firstOrNull()

        // The three fields and the flag are set inside the callback, so later searches for the
        // same route skip this fetch once the callback has run.
        if (!request.route.datesLoaded) {
            localGtfsService.getRouteDates(request.route.key) { dates, firstArrTimes, lastDepTimes ->
                request.route.serviceDates = dates
                request.route.firstArrTimes = firstArrTimes
                request.route.lastDepTimes = lastDepTimes
                request.route.datesLoaded = true
            }
        }

        // Directions are grouped by vehicle group before the maps are built; a null result leaves
        // the request without directions, which the NO_DIRECTION check below then catches.
        if (!request.hasDirections()) {
            localGtfsService.getDirections(request.route.key, false)?.let { directions ->
                directions.forEach { request.addDirection(it.vehicleGroup, it) }
                request.buildDirectionMaps()
            }
        }

        if (!request.hasStopSchedules()) {
            // Uses the shapes of every loaded direction, not only the selected one.
            val shapeIds = request.allDirections.map { it.shapeId.toInt() }.toList()
            request.stopSchedules = localGtfsService.getShapes(request.route.key, shapeIds)
        }

        // A stored preconfiguration takes precedence, and a default is generated only if applying
        // it fails. Without one, a default is generated only when nothing is selected and the
        // selection is not editable.
        if (request.hasPreConfig()) {
            if (!request.applyPreConfig()) {
                request.generateDefaultConfig()
            }
        } else if (!request.hasSelectedDirection() && !request.isSelectionEditable()) {
            request.generateDefaultConfig()
        }

        FlowHelper.logFlow(request.toFlow("After generated config"))
        // The three checks run in this order and each one logs the flow, reports an exception and
        // returns its own error. A non-editable selection ends with INVALID_ROUTE, logged as a
        // missing stop.
        if (!request.hasSelectedDirection()) {
            FlowHelper.logFlow(request.toFlow("No selected direction"))
            CrashReporter.report(NoSelectedDirectionException())
            result.reference = RouteError.NO_DIRECTION
            return result
        }
        if (!request.selectedDirection.hasStops()) {
            FlowHelper.logFlow(request.toFlow("No stops"))
            CrashReporter.report(RuntimeException("Invalid stop set: ${request.selectedDirection.describeStops()}"))
            result.reference = RouteError.INVALID_ROUTE
            return result
        }
        if (!request.isSelectionEditable()) {
            FlowHelper.logFlow(request.toFlow("No selected stop"))
            CrashReporter.report(NoSelectedStopException())
            result.reference = RouteError.INVALID_ROUTE
            return result
        }

        val routeKey = request.route.key
        val selectedStops = request.selectedStopsGroup
        // The date must be non-null here or the `!!` throws; it is compared below with yyyyMMdd
        // integers.
        val mainDate = request.date!!.toInt()
        // The last argument is null here, while the later-date queries pass the remaining trip
        // quota in that position.
        var mainTimetable = localGtfsService.findTripsByStops(
            routeKey,
            selectedStops,
            mainDate, null,
            true,
            false,
            null
        )

        // A null result becomes an empty timetable for the same date, so later service dates can
        // still add trips.
        if (mainTimetable == null) mainTimetable = Timetable(mainDate)
        mainTimetable.beginTransaction()
        // Realtime changes are applied before later dates are appended, so only trips of the
        // selected date can receive them.
        applyRealtimeUpdates(request, mainTimetable)

        // Append trips from later service dates, at most 10 in total
        val serviceDateInts = request.route.serviceDates
        if (serviceDateInts != null && serviceDateInts.isNotEmpty()) {
            var count = 0
            val maxCount = 10
            // The clone keeps the request's own calendar unchanged. The threshold is the day after
            // the selected date, formatted as yyyyMMdd so that integer order matches date order,
            // and earlier or equal service dates are skipped.
            val thresholdCal = request.dateCalendar.clone() as Calendar
            thresholdCal.add(Calendar.DATE, 1)
            val thresholdDateInt = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(thresholdCal.time).toInt()

            for (forcedDate in serviceDateInts) {
                val dateInt = forcedDate.toInt()
                if (dateInt >= thresholdDateInt) {
                    // Each query asks only for the remaining quota. For example, if the first
                    // later date returns 4 trips, count becomes 4 and the next query asks for 6.
                    // If that query returns 6, count reaches 10 and the loop stops.
                    val forcedTrips = localGtfsService.findTripsByStops(
                        routeKey,
                        selectedStops,
                        dateInt,
                        null,
                        true,
                        false,
                        maxCount - count
                    )
                    // Null or empty results neither change the count nor stop the loop.
                    if (forcedTrips != null && forcedTrips.size > 0) {
                        mainTimetable.beginTransaction()
                        mainTimetable.addAll(forcedTrips)
                        mainTimetable.commitTransaction()
                        count += forcedTrips.size
                        if (count >= maxCount) break
                    }
                }
            }
        }

        // Prepared once after all appends, so the timetable reflects both the realtime merge and
        // the added dates.
        mainTimetable.prepare()
        result.detail = mainTimetable

        // An empty result gets a date-specific message when the selected date is before today, and
        // the general one otherwise.
        if (!result.hasPositiveCount()) {
            if (request.isBeforeToday()) {
                result.reference = RouteError.NO_FIND_TRIP_SELECTED_DATE
            } else {
                result.reference = RouteError.NO_FIND_TRIP_WHENEVER
            }
        }
        return result
    }

    /**
     * Runs only when static trips exist, the request is for today and the network is connected.
     * The trip source is chosen by the route's GTFS id and queried for the selected stop, which
     * must be non-null here. The returned changes are merged into the given timetable in place.
     */
    fun applyRealtimeUpdates(request: RouteConfig, staticDepartures: Timetable) {
        if (!staticDepartures.isEmpty() && request.isToday() && NetworkStatus.isNetworkConnected()) {
            val tripSource = TransitSourceRegistry.getTripSource(request.route.gtfsID)
            val changes = tripSource.queryTripsForStop(
                null,
                { toTripIds(staticDepartures) },
                request.route, request.selectedStop!!.stopID,
                request.date!!.toInt(), request.selectedDirection, true, true
            )
            staticDepartures.mergeFrom(changes)
        }
    }
}
