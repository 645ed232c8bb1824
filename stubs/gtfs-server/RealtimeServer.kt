/*
 * Stand-in for the realtime service of gtfsId 2 that app.budapest.BudapestSource reads (a
 * OneBusAway-style API whose host the code doesn't name; not in the project, can't be had): a
 * stop's arrivals and departures and a trip's details, on loopback, with the JDK's
 * com.sun.net.httpserver. The answers are computed from a GTFS database (the sample one in the
 * tests): the trips of the feed's routes, each [RealtimeServer.delaySeconds] late. Paths and JSON
 * shapes follow the app's response classes (service/api/gtfs/realtime/config/budapest/response):
 * arrivals-and-departures-for-stop.json?stopId=, trip-details.json?tripId=&date=.
 */
package gtfsserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.sqlite.SQLiteDataSource
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Serves the trips of feed [gtfsID] in [database]; times are in the machine's time zone, as the
 * app reads them.
 */
class RealtimeServer(val database: File, private val gtfsID: Int = 2) {
    /** How late every trip runs. */
    @Volatile
    var delaySeconds: Long = 120

    private val gson = GsonBuilder().create()
    private lateinit var server: HttpServer

    /** The base URL BudapestSource takes. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): RealtimeServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/arrivals-and-departures-for-stop.json") { handle(it, ::arrivalsAndDepartures) }
        server.createContext("/trip-details.json") { handle(it, ::tripDetails) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    //region Endpoints
    /** Today's stop times at the stop. */
    private fun arrivalsAndDepartures(query: Map<String, String>): JsonObject? {
        val stopID = query["stopId"] ?: return null
        return JsonObject().apply {
            addProperty("stopId", stopID)
            add("stopTimes", stopTimes("s.id = ?", stopID, today()))
            add("alertIds", JsonArray())
            add("nearbyStopIds", JsonArray())
        }
    }

    /** The stop times of one trip on its service date; the trip id may carry the feed prefix. */
    private fun tripDetails(query: Map<String, String>): JsonObject? {
        val tripID = query["tripId"]?.substringAfter('_') ?: return null
        val date = query["date"]?.toIntOrNull() ?: today()
        val stopTimes = stopTimes("t.id = ?", tripID, date).takeIf { it.size() > 0 } ?: return null
        val prefixedID = stopTimes[0].asJsonObject["tripId"].asString
        return JsonObject().apply {
            addProperty("tripId", prefixedID)
            addProperty("serviceDate", date.toString())
            add("vehicle", JsonObject().apply { addProperty("tripId", prefixedID) })
            add("stopTimes", stopTimes)
            add("alertIds", JsonArray())
        }
    }
    //endregion

    //region Helpers
    /**
     * The stop times (`StopTimeResponse`) of the feed's trips running on [date] that match
     * [condition]: unix seconds, predicted = scheduled + [delaySeconds].
     */
    private fun stopTimes(condition: String, value: String, date: Int): JsonArray {
        val day = LocalDate.parse(date.toString(), DateTimeFormatter.BASIC_ISO_DATE)
        val result = JsonArray()
        SQLiteDataSource().apply { url = "jdbc:sqlite:${database.path}" }.connection.use { connection ->
            connection.prepareStatement(
                """
                select g.data_prefix || '_' || t.id, s.id, ss.sequence, th.headsign, dep.initial_time,
                    dts.dep_elapsed_by_initial, arr.initial_time, dts.arr_elapsed_by_initial
                from trip t join route r on r.key = t.route_key join gtfs_info g on g.id = r.gtfs_id
                    join stop_set ss on ss.id = t.stop_set_id join stop s on s.key = ss.stop_key
                    join trip_delta_times dts on dts.id = t.delta_time_id and dts.stop_sequence = ss.sequence
                    join trip_initial_times dep on dep.id = t.initial_dep_time_id
                    join trip_initial_times arr on arr.id = t.initial_arr_time_id
                    left join trip_headsigns th on th.id = t.headsign_id
                where r.gtfs_id = ? and $condition and t.service_id in
                    (select service_id from calendar_date where date = ? and exception_type = 1)
                order by dep.initial_time, ss.sequence
                """.trimIndent()
            ).use { statement ->
                statement.setInt(1, gtfsID)
                statement.setString(2, value)
                statement.setInt(3, date)
                val rows = statement.executeQuery()
                while (rows.next()) {
                    val departure = seconds(day, rows.getString(5), rows.getLong(6))
                    val arrival = seconds(day, rows.getString(7), rows.getLong(8))
                    result.add(JsonObject().apply {
                        addProperty("tripId", rows.getString(1))
                        addProperty("serviceDate", date.toString())
                        addProperty("stopId", rows.getString(2))
                        addProperty("stopSequence", rows.getInt(3))
                        addProperty("stopHeadsign", rows.getString(4))
                        addProperty("departureTime", departure)
                        addProperty("arrivalTime", arrival)
                        addProperty("predictedDepartureTime", departure + delaySeconds)
                        addProperty("predictedArrivalTime", arrival + delaySeconds)
                    })
                }
            }
        }
        return result
    }

    private fun seconds(day: LocalDate, initialTime: String, elapsedMinutes: Long): Long =
        day.atTime(LocalTime.parse(initialTime)).atZone(ZoneId.systemDefault()).toEpochSecond() + elapsedMinutes * 60

    private fun today(): Int = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE).toInt()

    /** The OneBusAway envelope: `{code, currentTime, text, version, data: {entry, references}}`; 404 without an entry. */
    private fun handle(exchange: HttpExchange, endpoint: (Map<String, String>) -> JsonObject?) {
        exchange.responseHeaders.add("Connection", "close")
        exchange.use {
            val entry = endpoint(query(it))
            val code = if (entry == null) 404 else 200
            val body = JsonObject().apply {
                addProperty("code", code)
                addProperty("currentTime", System.currentTimeMillis())
                addProperty("text", if (entry == null) "Not found" else "OK")
                addProperty("version", 2)
                if (entry != null) add("data", JsonObject().apply {
                    add("entry", entry)
                    add("references", JsonObject().apply {
                        listOf("agencies", "alerts", "stops", "trips").forEach { name -> add(name, JsonArray()) }
                        add("routes", JsonObject())
                    })
                })
            }
            val bytes = gson.toJson(body).toByteArray()
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(code, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }
    //endregion
}
