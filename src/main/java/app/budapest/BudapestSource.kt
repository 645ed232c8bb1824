package app.budapest

import app.map2.DurationSchedule
import app.map2.Timetable
import app.maps.DateUtils
import app.timetable.Direction
import app.timetable.Route
import app.timetable.StopTime
import app.timetable.TripInfo
import app.transit.TripSource
import base.BaseSerializable
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.ArrivalAndDepartureResponse
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.StopTimeResponse
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.TripDetailsResponse
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.data.EntryWithReference
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Calendar

/**
 * Realtime trip source of gtfsId 2. It is dormant: the registry hands it out only while
 * `SettingsInfo.isTripSourceEnabled()`, which no screen sets. The service's host is not in the
 * code, so [baseUrl] is a setting; while it is empty every query answers null, as the default
 * source does. A failed or unsuccessful call answers null too: the timetable keeps its schedule.
 */
class BudapestSource : TripSource {

    /**
     * The realtime service's endpoints, relative to [baseUrl]; each answers one entry with its
     * references ([EntryWithReference]).
     */
    interface BudapestApi {
        @GET("arrivals-and-departures-for-stop.json")
        fun arrivalsAndDepartures(@Query("stopId") stopID: String): Call<EntryWithReference<ArrivalAndDepartureResponse>>

        @GET("trip-details.json")
        fun tripDetails(@Query("tripId") tripID: String, @Query("date") date: Int): Call<EntryWithReference<TripDetailsResponse>>
    }

    /**
     * The live state of one trip: its stop times with the predicted times, as a schedule the trip
     * details merge by stop ([DurationSchedule.mergeAll]).
     */
    override fun queryTripInfo(
        requestCode: Int?, route: Route?, tripID: String, selectedStopID: String,
        date: Int, direction: Direction, enableLongTimeWork: Boolean
    ): TripInfo? {
        val entry = load { it.tripDetails(tripID, date) }?.takeIf { it.isHasStopTimes } ?: return null
        return TripInfo(tripID, route ?: return null, date, direction).apply {
            schedule = DurationSchedule(date).also { schedule ->
                entry.stopTimes!!.forEach { schedule.add(it.toStopTime(date, direction)) }
                schedule.prepare()
            }
        }
    }

    /**
     * The live departures at [stopID] of the trips [tripIDs] names (the realtime ids carry an
     * agency prefix, compared through [StopTimeResponse.getTripIDKey]), as a timetable the static
     * one merges by trip ([Timetable.mergeFrom]).
     */
    override fun queryTripsForStop(
        requestCode: Int?, tripIDs: () -> List<String>, route: Route, stopID: String,
        date: Int, direction: Direction?, onlyDepartures: Boolean, enableLongTimeWork: Boolean
    ): Timetable? {
        val entry = load { it.arrivalsAndDepartures(stopID) }?.takeIf { it.isHasStopTimes } ?: return null
        val trips = tripIDs().toSet()
        return Timetable(date).also { timetable ->
            entry.stopTimes!!.filter { it.getTripIDKey() in trips }
                .forEach { timetable.add(it.toStopTime(date, direction)) }
            timetable.prepare()
        }
    }

    /** The entry of a successful answer, or null (no base URL, no connection, an error answer). */
    private fun <E : BaseSerializable?> load(call: (BudapestApi) -> Call<EntryWithReference<E>>): E? = try {
        api()?.let { call(it).execute().body() }?.takeIf { it.isSuccess() && it.hasData() }?.entry
    } catch (e: Exception) {
        null
    }

    /**
     * A stop time of the service date [date]: the scheduled times and, when the service predicts
     * any, the predicted ones (a missing predicted arrival or departure takes the other), marked
     * realtime. One past midnight is dated on its own day, as the schedule's stop times are.
     */
    private fun StopTimeResponse.toStopTime(date: Int, direction: Direction?): StopTime {
        val scheduled = getDepartureTime() ?: getArrivalTime()
        val departure = scheduled.toTime()
        val arrival = (getArrivalTime() ?: getDepartureTime()).toTime()
        val predictedDeparture = (getPredictedDepartureTime() ?: getPredictedArrivalTime())?.toTime()
        val predictedArrival = (getPredictedArrivalTime() ?: getPredictedDepartureTime())?.toTime()
        val stop = direction?.stops?.firstOrNull { it.stopID == stopID }
        return StopTime(
            date, scheduled?.let { DateUtils.getDateByTimestampt("", it.timeInMillis).toInt() } ?: date, getTripIDKey(), "", stop?.stopKey ?: -1, stopID.orEmpty(),
            direction?.stopSetId ?: -1, stopSequence ?: -1, direction?.shapeId ?: -1,
            departure.first, departure.second, departure.third,
            arrival.first, arrival.second, arrival.third,
            predictedDeparture?.first, predictedDeparture?.second, predictedDeparture?.third,
            predictedArrival?.first, predictedArrival?.second, predictedArrival?.third,
            stopHeadsign, null, null, null, null, null
        ).apply {
            setRealtime(predictedDeparture != null)
            initCalendars()
        }
    }

    /** Hour, minute and second of the day; all -1 (no time) when missing. */
    private fun Calendar?.toTime(): Triple<Int, Int, Int> = if (this == null) Triple(-1, -1, -1)
    else Triple(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), get(Calendar.SECOND))

    companion object {
        /**
         * Base URL of the realtime service: the system property `jalterix.realtime.url` when set
         * (a local server), else empty, since the code names none.
         */
        var baseUrl: String = System.getProperty("jalterix.realtime.url").orEmpty()

        /** The service built for the current [baseUrl]. */
        private var api: Pair<String, BudapestApi>? = null

        @Synchronized
        private fun api(): BudapestApi? {
            val url = baseUrl.takeIf { it.isNotEmpty() } ?: return null
            api?.takeIf { it.first == url }?.let { return it.second }
            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BudapestApi::class.java)
                .also { api = url to it }
        }
    }
}
