package app.data

import android.database.Cursor
import android.database.sqlite.SQLiteDatabaseCorruptException
import app.runtime.AppConfig
import app.converter.AgencyKeyLink
import app.crash.CrashReporter
import app.map2.DurationSchedule
import app.maps.DateUtils
import app.timetable.StopPoint
import app.timetable.StopTime
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.PlaceCoverage
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.search.SearchAgencyResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchPlaceResult
import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef

object GtfsDatabaseReader {

    interface DatabaseCallback {
        fun onDatabaseChecked(hasDatabase: Boolean)
    }

    /**
     * The pattern matches the yyyyMMdd integer dates used in queries. SimpleDateFormat is not
     * thread-safe, and this instance is shared by the whole object.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    private val database = DatabaseHolder { openDatabase() }

    @JvmStatic
    val databaseHolder: DatabaseHolder
        get() = database

    private fun runQuery(query: String): Cursor? =
        runCatching {
            // A closed or missing database, or a query with no rows, yields null, so callers
            // cannot tell an empty result from an unavailable database.
            database.value?.takeIf { it.isOpen }?.query(query)?.takeIf { it.moveToFirst() }
        }.onFailure { e ->
            CrashReporter.report(e)
            // A corrupt database file triggers deletion of the database files. Any other failure
            // is reported and swallowed in release builds, but rethrown in debug builds.
            when (e) {
                is SQLiteDatabaseCorruptException ->
                    GtfsDatabaseManager.forceDeleteFiles(false)

                else ->
                    if (AppConfig.isDebug) throw e
            }
        }.getOrNull()

    private fun dateCondition(linkPrefix: String, operator: String, date: Int): String {
        // Builds a comparison against a date column whose name is prefixed by the given table
        // alias, for example "d." with ">=" and 20240101 gives "d.date >= 20240101".
        return "${linkPrefix}date $operator $date"
    }

    // agency list

    private fun initAgencyList(holder: ObjectRef<MutableList<SearchAgencyResult>?>) {
        holder.element = mutableListOf()
    }

    private fun readAgencyResult(holder: ObjectRef<MutableList<SearchAgencyResult>?>, cursor: Cursor) {
        holder.element!!.add(
            SearchAgencyResult(
                meta = GtfsSearchResult.Meta(
                    exactMatch = cursor.readBoolean(0),
                    startsWith = cursor.readBoolean(1),
                    endsWith = cursor.readBoolean(2),
                    contains = cursor.readBoolean(3)
                ),
                term = cursor.getString(4),
                agency = getAgency(cursor.getInt(5), true)
            )
        )
    }

    private fun distanceExpression(
        location: Pair<Double, Double>,
        latName: String,
        lonName: String,
        asName: String = "distance"
    ): String {
        val latPos = location.first
        val lngPos = location.second
        // The great-circle distance uses the spherical law of cosines with an Earth radius of
        // 6371, so the result is in kilometres. The location values are inserted directly into the
        // SQL.
        return "(6371 * acos(cos (radians(${latPos})) * cos(radians(${latName})) * cos(radians(${lonName}) - radians(${lngPos})) + sin(radians(${latPos})) * sin(radians(${latName})))) AS $asName"
    }

    private fun searchAgencies(
        column: String,
        value: String,
        containsEnabled: Boolean,
        withPlaceIDs: List<Int>?
    ): List<SearchAgencyResult>? {
        val result = ObjectRef<MutableList<SearchAgencyResult>?>()
        // quotes are doubled so the search text stays inside its SQL literals
        val escapedValue = value.replace("'", "''")

        // With the contains match disabled the column is the constant 0, so only the equals,
        // starts-with and ends-with flags can select a row.
        val c = if (containsEnabled) """case when a.$column like '%$escapedValue%' then 1 else 0 end""" else "0"

        runQuery(
            """
                select 	
                	(case when a.$column = '$escapedValue' then 1 else 0 end) v_equals,
                	(case when a.$column like '$escapedValue%' then 1 else 0 end) v_starts_with,
                	(case when a.$column like '%$escapedValue' then 1 else 0 end) v_ends_with,
                	($c) v_contains,
                
                    a.$column,
                    a.id
                from agency a
                where (v_equals = 1 or v_starts_with = 1 or v_ends_with = 1 or v_contains = 1)
                    ${if (!withPlaceIDs.isNullOrEmpty()) "and a.place_id in (${withPlaceIDs.joinToString(",")})" else ""} and a.parent_id = a.id
                order by v_equals = 1 desc, v_starts_with = 1 desc, v_ends_with = 1 desc, v_contains = 1 desc
            """.trimIndent(),
            { initAgencyList(result) }
        ) {
            readAgencyResult(result, this)
        }

        return result.element
    }

    private fun searchPlaces(
        column: String,
        value: String,
        limit: Int
    ): List<SearchPlaceResult>? {
        val result = ObjectRef<MutableList<SearchPlaceResult>?>()
        // quotes are doubled so the search text stays inside its SQL literals
        val escapedValue = value.replace("'", "''")

        runQuery(
            """
            select
                (case when $column = '$escapedValue' then 1 else 0 end) v_equals,
                (case when $column like '$escapedValue%' then 1 else 0 end) v_starts_with,
                (case when $column like '%$escapedValue' then 1 else 0 end) v_ends_with,
                (case when $column like '%$escapedValue%' then 1 else 0 end) v_contains,
                
                $column,
                pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
                pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
                pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids
            from place_info pi
            where pi.id = pi.parent_id and pi.frequency > 0
                and (v_equals = 1 or v_starts_with = 1 or v_ends_with = 1 or v_contains = 1)
            order by v_equals = 1 desc, v_starts_with = 1 desc, v_ends_with = 1 desc, v_contains = 1 desc,
                sort_order
            ${if (limit > 0) "limit $limit" else ""}
        """.trimIndent(),
            { initPlaceList(result) }
        ) {
            readPlaceResult(result, this)
        }

        // Agencies for every returned place are loaded in one batch, and nothing is loaded when
        // the query produced no rows.
        val placeAgencyIDs = result.element?.flatMap { x -> x.place.agencies.ids }
        placeAgencyIDs?.let { loadAgenciesByIDs(it) }

        return result.element
    }

    private fun initPlaceList(holder: ObjectRef<MutableList<SearchPlaceResult>?>) {
        holder.element = mutableListOf()
    }

    private fun readPlaceResult(holder: ObjectRef<MutableList<SearchPlaceResult>?>, cursor: Cursor) {
        holder.element!!.add(
            SearchPlaceResult(
                meta = GtfsSearchResult.Meta(
                    exactMatch = cursor.readBoolean(0),
                    startsWith = cursor.readBoolean(1),
                    endsWith = cursor.readBoolean(2),
                    contains = cursor.readBoolean(3)
                ),
                term = cursor.getString(4),
                place = Place(
                    id = cursor.getInt(5),
                    parentPlaceID = cursor.getInt(6),
                    name = cursor.getString(7),
                    normalizedName = cursor.getString(8),
                    countryCode = cursor.getString(9),
                    latitude = cursor.getDouble(10),
                    longitude = cursor.getDouble(11),
                    centerLatitude = cursor.getDouble(12),
                    centerLongitude = cursor.getDouble(13),
                    radiusAvg = cursor.getFloat(14),
                    radiusMed = cursor.getFloat(15),
                    sortOrder = cursor.getInt(16),
                    frequency = cursor.getInt(17),
                    coverage = cursor.getInt(18),
                    agencies = AgencyKeyLink.keysOf(cursor.readIntList(19)!!)
                )
            )
        )
    }

    private fun readGroupStop(
        groups: androidx.collection.a_2<Int, StopGroup>,
        places: HashMap<Int, Place>,
        holder: ObjectRef<MutableMap<StopGroup, ArrayList<StopPoint>>?>,
        cursor: Cursor
    ) {
        // Column 3 must name a group that is already in the groups map, otherwise the not-null
        // assertion throws.
        val group = groups[cursor.getInt(3)]!!
        val placeID = cursor.getInt(13)
        // Each place is built only once per places map, so a repeated place ID reuses the first
        // instance, and its bounds lookup, instead of reading columns 14 to 27 again.
        val place = places.getOrPut(placeID) {
            Place(
                id = placeID,
                parentPlaceID = cursor.getInt(14),
                name = cursor.getString(15),
                normalizedName = cursor.getString(16),
                countryCode = cursor.getString(17),
                latitude = cursor.getDouble(18),
                longitude = cursor.getDouble(19),
                centerLatitude = cursor.getDouble(20),
                centerLongitude = cursor.getDouble(21),
                radiusAvg = cursor.getFloat(22),
                radiusMed = cursor.getFloat(23),
                sortOrder = cursor.getInt(24),
                frequency = cursor.getInt(25),
                coverage = cursor.getInt(26),
                agencies = AgencyKeyLink.keysOf(cursor.readIntList(27)!!)
            ).also { newPlace ->
                getPlaceBounds(newPlace.parentPlaceID)?.let { bounds ->
                    newPlace.minLatitude = bounds[0]
                    // The bounds array is read in the order min latitude, min longitude, max
                    // latitude, max longitude.
                    newPlace.minLongitude = bounds[1]
                    newPlace.maxLatitude = bounds[2]
                    newPlace.maxLongitude = bounds[3]
                }
            }
        }
        val parentPlace = if (place.isParent) {
            place
        } else {
            // A child place's parent is fetched from the database when it is not already cached,
            // and the parent must exist or this throws.
            places.getOrPut(place.parentPlaceID) { getPlace(place.parentPlaceID)!! }
        }
        val stopPoint = StopPoint(
            cursor.getInt(0),
            cursor.getInt(2),
            cursor.getString(1),
            cursor.getInt(3),
            cursor.getString(4),
            cursor.getString(5),
            if (cursor.isNull(6)) null else cursor.getString(6),
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getInt(10),
            if (cursor.isNull(11)) null else cursor.getString(11),
            place,
            parentPlace,
            AgencyKeyLink.keysOf(cursor.readIntList(12)!!)
        )
        // A null list in column 9 leaves links null, whereas the agency list in column 12 must be
        // non-null.
        stopPoint.links = cursor.readIntList(9)?.let { AgencyKeyLink.linksOf(it) }
        stopPoint.distance = cursor.getFloat(28)
        holder.element!!.getOrPut(group) { ArrayList() }.add(stopPoint)
    }

    private fun initPlaceCoverageList(holder: ObjectRef<MutableList<PlaceCoverage>?>) {
        holder.element = mutableListOf()
    }

    private fun readPlaceCoverage(holder: ObjectRef<MutableList<PlaceCoverage>?>, cursor: Cursor) {
        holder.element!!.add(PlaceCoverage(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2)))
    }

    private fun initDepartures(holder: ObjectRef<DurationSchedule?>, date: Int) {
        holder.element = DurationSchedule(date)
    }

    private fun readDeparture(date: Int, holder: ObjectRef<DurationSchedule?>, serviceDate: IntRef, cursor: Cursor) {
        val previousHour = holder.element!!.lastDeparture?.hour ?: -1
        val hour = cursor.getInt(8)
        val departureDate: Int
        // a departure at hour 0 right after one at hour 23 runs on the following day
        if (previousHour == 23 && hour == 0) {
            val calendar = DateUtils.newCalendar()
            // The day after is always computed from the original date, not from the current
            // service date, so a second midnight crossing in one result still yields date plus
            // one. For example, 20240131 becomes 20240201 through the calendar rollover.
            calendar.time = dateFormat.parse(date.toString())!!
            calendar.add(Calendar.DATE, 1)
            departureDate = dateFormat.format(calendar.time).toInt()
            // Stored so that every later row in the same read reuses the shifted date until
            // another 23 to 0 jump occurs.
            serviceDate.element = departureDate
        } else {
            departureDate = serviceDate.element
        }
        val departure = StopTime(
            date,
            departureDate,
            cursor.getString(1),
            cursor.getString(2),
            cursor.getInt(3),
            cursor.getString(4),
            cursor.getInt(5),
            cursor.getInt(6),
            cursor.getInt(7),
            cursor.getInt(8),
            cursor.getInt(9),
            0,
            cursor.getInt(10),
            cursor.getInt(11),
            0,
            null,
            null,
            null,
            null,
            null,
            null,
            if (cursor.isNull(12)) null else cursor.getString(12),
            if (cursor.isNull(13)) null else cursor.getString(13),
            if (cursor.isNull(14)) null else cursor.getInt(14) == 1,
            if (cursor.isNull(15)) null else cursor.getInt(15) == 1,
            if (cursor.isNull(16)) null else cursor.getInt(16) == 1,
            if (cursor.isNull(17)) null else cursor.getInt(17) == 1
        )
        departure.prepare()
        // A rejected departure aborts the whole read by throwing; the schedule is recalculated
        // after each accepted row rather than once at the end.
        if (!holder.element!!.add(departure)) {
            throw RuntimeException("Error while add trip departure")
        }
        holder.element!!.recalculate()
    }

    private fun readIdLists(
        callback: (List<Int>?, List<String>?, List<String>?) -> Unit,
        cursor: Cursor
    ) {
        // A null column gives a null list. Every entry in column 0 must parse as an integer, so an
        // empty string or a stray comma throws.
        val ids = cursor.getString(0)?.split(",")?.map { it.toInt() }
        val secondColumn = cursor.getString(1)?.split(",")
        val thirdColumn = cursor.getString(2)?.split(",")
        callback(ids, secondColumn, thirdColumn)
    }

    private fun stopSetQuery(routeKey: Int?, stopSetIDs: Set<Int>?): String {
        val conditions = listOfNotNull(
            if (routeKey == null) null else "d.route_key = $routeKey",
            if (!stopSetIDs.isNullOrEmpty()) "d.stop_set_id IN(${stopSetIDs.joinToString(",")})" else null
        ).takeIf { it.isNotEmpty() }
        // Every condition is prefixed with "and" because the query's where clause already has a
        // join condition. With no route key and no stop sets, every direction is included.
        val filter = conditions?.joinToString(" and ")?.let { " and $it" } ?: ""
        return "select d.stop_set_id as id, d.route_key, ss.stop_key, s.info_id,\n" +
            "                    (dense_rank() over (partition by d.stop_set_id order by ss.sequence)) as sequence, ss.sequence as parent_sequence,\n" +
            "                    ss.shape_sequence,\n" +
            "                    (dense_rank () over(partition by d.stop_set_id order by ss.group_sequence)) as group_sequence,\n" +
            "                    ss.group_sequence as parent_group_sequence\n" +
            "                from direction d, stop_set ss, stop s\n" +
            "                where d.stops_by = ss.id and ss.stop_key = s.key\n" +
            "                    " + filter + "\n" +
            "                    and case\n" +
            "                        when (select count(exclude_sequence) from stop_set_exclude where stop_set_id = d.stop_set_id) > 0 then ss.sequence not in(select exclude_sequence from stop_set_exclude where stop_set_id = d.stop_set_id)\n" +
            "                        when (select count(include_sequence) from stop_set_include where stop_set_id = d.stop_set_id) > 0 then ss.sequence \tin(select include_sequence from stop_set_include where stop_set_id = d.stop_set_id)\n" +
            "                        else ss.sequence\n" +
            "                    end\n" +
            "                order by d.route_key, d.stop_set_id, ss.sequence"
    }

    private fun <T> initList(holder: ObjectRef<MutableList<T>?>) {
        holder.element = mutableListOf()
    }

    private fun readFirstFloat(cursor: Cursor): Float =
        cursor.getFloat(0)

    private fun initIntegerList(holder: ObjectRef<MutableList<Int>?>) {
        holder.element = mutableListOf()
    }

    private fun readIntegerIds(holder: ObjectRef<MutableList<Int>?>, c: Cursor) {
        holder.element!!.add(c.getInt(0))
    }
}
