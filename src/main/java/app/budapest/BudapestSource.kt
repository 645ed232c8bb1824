package app.budapest

import app.map2.Timetable
import app.timetable.Direction
import app.timetable.Route
import app.timetable.TripInfo
import app.transit.TripSource

/**
 * Realtime trip source of gtfsId 2. It is dormant: the registry hands it out only while
 * `SettingsInfo.isTripSourceEnabled()`, which no screen sets. The service's host and paths are not
 * in the code, so [baseUrl] is a setting that stays empty, and with it empty every query answers
 * null, as the default source does.
 */
class BudapestSource : TripSource {

    override fun queryTripInfo(
        requestCode: Int?, route: Route?, tripID: String, selectedStopID: String,
        date: Int, direction: Direction, enableLongTimeWork: Boolean
    ): TripInfo? = if (baseUrl.isEmpty()) null else TripSource.source.queryTripInfo(
        requestCode, route, tripID, selectedStopID, date, direction, enableLongTimeWork)

    override fun queryTripsForStop(
        requestCode: Int?, tripIDs: () -> List<String>, route: Route, stopID: String,
        date: Int, direction: Direction?, onlyDepartures: Boolean, enableLongTimeWork: Boolean
    ): Timetable? = if (baseUrl.isEmpty()) null else TripSource.source.queryTripsForStop(
        requestCode, tripIDs, route, stopID, date, direction, onlyDepartures, enableLongTimeWork)

    companion object {
        /** Base URL of the realtime service; empty, since the code names none. */
        var baseUrl: String = ""
    }
}
