package app.transit

import app.map2.Timetable
import app.timetable.Direction
import app.timetable.Route
import app.timetable.TripInfo

/**
 * Interface for querying trip-related information from external data sources.
 */
interface TripSource {

    /**
     * Queries information about a specific trip.
     */
    fun queryTripInfo(
        requestCode: Int?, route: Route?, tripID: String, selectedStopID: String,
        date: Int, direction: Direction, enableLongTimeWork: Boolean
    ): TripInfo?

    /**
     * Queries timetable information for a specific stop.
     */
    fun queryTripsForStop(
        requestCode: Int?, tripIDs: () -> List<String>, route: Route, stopID: String,
        date: Int, direction: Direction?, onlyDepartures: Boolean, enableLongTimeWork: Boolean
    ): Timetable?

    /**
     * Holds the default TripSource, created lazily.
     */
    companion object TripSourceHolder {
        // One shared null source for the whole process, so callers always get a non-null
        // TripSource.
        private val _lazy = lazy { NullTripSource() }

        val source: TripSource get() = _lazy.value

        /**
         * Null implementation that returns null for all queries.
         * Used as the default when no city-specific source applies.
         */
        class NullTripSource : TripSource {
            override fun queryTripInfo(
                requestCode: Int?,
                route: Route?,
                tripID: String,
                selectedStopID: String,
                date: Int,
                direction: Direction,
                enableLongTimeWork: Boolean
            ): TripInfo? = null

            /**
             * The tripIDs supplier is never invoked, so building that list costs nothing here.
             */
            override fun queryTripsForStop(
                requestCode: Int?,
                tripIDs: () -> List<String>,
                route: Route,
                stopID: String,
                date: Int,
                direction: Direction?,
                onlyDepartures: Boolean,
                enableLongTimeWork: Boolean
            ) = null
        }
    }
}
