package app.data

import android.location.Location
import androidx.collection.ArrayMap
import app.map2.DurationSchedule
import app.map2.RouteBounds
import app.timetable.GroupedStop
import app.timetable.Route
import idset.NullableIdSet
import keylink.AgencyKeyLink
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.PlaceCoverage
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.jalterix.modul.gtfs.model.search.SearchAgencyResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchPlaceResult

object GtfsDatabaseReader {

    private val database = DatabaseCache { openDatabase() }

    fun getStopSetDetails(
        stopSetID: Int, routeKey: Int,
        location: Location?,
        stopDeltaTimes: List<String>,
        excludeSequences: String?, includeSequences: String?
    ): List<GroupedStop>? {
        var stops: List<GroupedStop>? = null

        // Exclusion wins over inclusion: when excludeSequences is non-empty, includeSequences is
        // ignored. dense_rank renumbers the surviving rows from 1 without gaps, while
        // parent_sequence keeps the stored ss.sequence. For example, excluding "2" from stops 1..4
        // gives sequences 1,2,3 with parent_sequence 1,3,4.
        val query = """
                    Select d.stop_set_id,
                            (dense_rank() over (order by ss.sequence)) as sequence,
                            (dense_rank() over(order by ss.group_sequence)) as group_sequence,
                            ss.sequence as parent_sequence,
                            s.key, s.id, s.info_id, s.group_id, si.name, si.normalized_name, s.description, s.latitude, s.longitude, s.enter_exit, sg.related_routes, ss.shape_sequence, s.frequency, s.agency_ids,
                            pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
                            pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
                            pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids
                     from direction d, stop_set ss, stop s, stop_group sg, stop_info si, place_info pi
                     where d.stops_by = ss.id and ss.stop_key = s.key and s.group_id = sg.id and s.info_id = si.id and pi.id = s.place_id
                            ${
            if (excludeSequences.isNullOrEmpty())
                if (includeSequences.isNullOrEmpty()) ""
                else "and ss.sequence     in(${sequenceList(includeSequences)})"
            else "and ss.sequence not in(${sequenceList(excludeSequences)})"
        }
                            and d.stop_set_id = $stopSetID
                            and d.route_key = $routeKey
                     order by ss.sequence
            """.trimIndent()

        query.runTimedQuery("findStopSetDetails",
            onInit = {
                stops = mutableListOf()
            },
            looper = { c ->
                (stops as ArrayList)
                    .readStopTime(stopDeltaTimes = stopDeltaTimes, atGPS = location, cursor = c)
            })
        // Several stops can share one group_sequence, so every stop in the first group and every
        // stop in the last group is flagged, not just the end rows. A single-group list gets both
        // flags on every stop.
        stops?.let {
            // Mark every stop of the first and of the last stop group
            it.firstOrNull()?.let { fst ->
                val sequenceStart = fst.groupSequence
                it.forEach { gp ->
                    if (gp.groupSequence == sequenceStart) gp.startStopGroup = true
                }
            }
            it.lastOrNull()?.let { lst ->
                val sequenceEnd = lst.groupSequence
                it.reversed().forEach { gp ->
                    if (gp.groupSequence == sequenceEnd) gp.terminalStopGroup = true
                }
            }
        }

        stops?.let { sl ->
            if (sl.isNotEmpty()) {
                // Related route IDs and agency IDs from the loaded stops are cached up front, so
                // later lookups for them hit the cache.
                sl.mapNotNull {
                    it.extraInfo?.ids
                }.flatten().also {
                    cacheIdSets(it)
                }
                // Agency IDs are gathered from the parent place, the place and the stop itself.
                // Duplicates are passed through as they are.
                sl.map {
                    it.placeParent?.agencies?.ids?.toList() ?: listOf()
                }.plus(sl.map {
                    it.place?.agencies?.ids?.toList() ?: listOf()
                }).plus(sl.map {
                    it.agencyIDs?.ids ?: emptySet()
                }).flatten().toList().also {
                    cacheIds(it)
                }
            }
        }

        return stops
    }

    /**
     * Each entry is parsed to Int before it reaches the SQL, so only integers are spliced into the
     * IN list. For example, " 3, 5" becomes "3,5". A non-numeric or empty entry throws
     * NumberFormatException.
     */
    private fun sequenceList(sequences: String): String =
        sequences.split(',').map { it.trim().toInt() }.joinToString(",")

    fun findNearestStopGroups(
        location: Pair<Double, Double>,
        nearestLimitInKM: Float?,
        resultLimit: Int?
    ): ArrayMap<Int, StopGroup>? {
        var stopGroupsWithScale: ArrayMap<Int, StopGroup>? = null

        // The distance alias comes from distanceSql and is used in the WHERE filter. "LIMIT 0 , n"
        // means offset 0 and at most n rows.
        val echoStopGroupQuery = """
            select sg.id, sg.center_latitude, sg.center_longitude, sg.size, sg.distance_avg, sg.distance_med,
                    sg.related_routes, sg.agency_ids, ${distanceSql(
            location,
            "sg.center_latitude",
            "sg.center_longitude"
        )}
            from stop_group sg
            ${nearestLimitInKM?.let { "where distance <= $it" } ?: ""}
            ${resultLimit?.let { "LIMIT 0 , $it;" } ?: ""}
        """.trimIndent()

        echoStopGroupQuery.runTimedQuery(
            onInit = {
                stopGroupsWithScale = ArrayMap()
            },
            looper = { cursor ->
                (stopGroupsWithScale as ArrayMap<Int, StopGroup>).readStopGroupWithScale(cursor)
            })

        stopGroupsWithScale?.let { sg ->
            if (sg.isNotEmpty()) {
                sg.map { e ->
                    e.value.relatedRoutes?.ids ?: emptySet()
                }.flatten().also { cacheIdSets(it) }

                sg.map { e ->
                    e.value.agencies?.ids ?: emptySet()
                }.flatten().also { cacheIds(it) }
            }
        }

        return stopGroupsWithScale
    }

    /**
     * A cached value is returned when present. A null result is stored as null, so it is
     * recomputed on every read until both queries return bounds.
     */
    val coordinateBounds: RouteBounds?
        get() = database.getCoordinates() ?: run {
            val northWestFromPlaces = ("select\n" +
                    "\tmin(p.longitude) as most_north,\n" +
                    "\tmax(p.latitude) as most_east,\n" +
                    "\tmax(p.longitude) as most_south,\n" +
                    "\tmin(p.latitude) as most_west\n" +
                    "from place_info p").queryWithTiming("findTopOfCoordinates_places")
            { it.readBounds() }

            val northWestFromStops = ("select\n" +
                    "\tmin(s.longitude) as most_north,\n" +
                    "\tmax(s.latitude) as most_east,\n" +
                    "\tmax(s.longitude) as most_south,\n" +
                    "\tmin(s.latitude) as most_west\n" +
                    "from stop s").queryWithTiming("findTopOfCoordinates_stops")
            { it.readExtent() }

            if (northWestFromPlaces == null || northWestFromStops == null) {
                database.setCoordinates(null)
                null
            } else {
                RouteBounds(northWestFromPlaces, northWestFromStops)
                    .applySizePadding()
                    .also {
                        database.setCoordinates(it)
                    }
            }
        }

    /**
     * On a cache miss this loads the agency once, caches it and retries with findWhenNull = false,
     * so the recursion stops after one retry. If the lookup returns null or an empty list, !! or
     * first() throws before that retry.
     */
    fun getAgency(id: Int, findWhenNull: Boolean = true): Agency {
        return database.agencyCache[id] ?: run {
            if (findWhenNull) {
                findAgencies(listOf(id))!!.first().let { agency ->
                    database.agencyCache.put(agency.id, agency)
                }
                return getAgency(id, false)
            }
            throw RuntimeException("Not found requested agency => '$id'")
        }
    }

    fun findNearestStopGroupsWithStops(
        location: Pair<Double, Double>,
        nearestLimitInKM: Float?,
        resultLimit: Int?,
        frequencyCheck: Boolean
    ): List<StopGroupWithStops>? {
        // LinkedHashMap keeps insertion order, so groups come out in the order of their nearest
        // stop, because rows arrive by ascending distance.
        var stopGroupsWithStops: LinkedHashMap<StopGroup, List<Place>>? = null

        val nearestStopGroups = findNearestStopGroups(location, nearestLimitInKM, resultLimit)

        // Returning early also keeps the stop query from being built with an empty "in()" list.
        if (nearestStopGroups.isNullOrEmpty())
            return null

        val echoStopQuery = """
            select ${"s.key, s.id, s.info_id, s.group_id, si.name, si.normalized_name, s.description, s.latitude, s.longitude,\n" +
                "    sg.related_routes, s.frequency, s.enter_exit, s.agency_ids,\n" +
                "    pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,\n" +
                "    pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,\n" +
                "    pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids"}, ${distanceSql(
            location,
            "s.latitude",
            "s.longitude"
        )}
            from stop s, stop_group sg, stop_info si, place_info pi
            where s.group_id = sg.id and s.info_id = si.id and s.place_id = pi.id
                ${if (frequencyCheck) "and s.frequency > 0" else ""}
                and s.group_id in(${nearestStopGroups.keys.joinToString(",")})
            order by distance asc
        """.trimIndent()

        // This is shared across all cursor rows so each group's parent place is resolved once. Its
        // values also feed the agency-ID cache below.
        val storedPlaces = HashMap<StopGroup, Place>()
        echoStopQuery.runTimedQuery(
            onInit = {
                stopGroupsWithStops = LinkedHashMap()
            },
            looper = { cursor ->
                stopGroupsWithStops.readStopGroupRow(
                    groupsLimit = nearestStopGroups,
                    parents = storedPlaces, cursor = cursor
                )
            })

        stopGroupsWithStops?.let { sg ->
            if (sg.isNotEmpty()) {
                sg.map { e ->
                    e.key.relatedRoutes?.ids ?: emptySet()
                }.flatten().also {
                    cacheIdSets(it)
                }

                storedPlaces.values
                    .map {
                        it.agencies.ids
                    }.plus(sg.map {
                        it.key.agencies?.ids ?: emptySet()
                    }).flatten().also {
                        cacheIds(it)
                    }
            }
        }

        return stopGroupsWithStops?.map {
            StopGroupWithStops(it.key, it.value)
        }
    }

    /**
     * Same single-retry pattern as getAgency. It relies on getRoutes filling database.cache, and
     * it throws if the key is still absent after one load.
     */
    fun getRoute(key: Int, findWhenNull: Boolean = true): Route {
        return database.cache.get(key) ?: run {
            if (findWhenNull) {
                getRoutes(listOf(key))
                return getRoute(key, false)
            }
            throw RuntimeException("Not found requested route => '$key'")
        }
    }

    /**
     * Only places with positive coverage are averaged, so zero-coverage places do not pull the
     * value down. The result is null when no row qualifies or the query fails.
     */
    val totalCoverage: Float?
        get() = ("select avg(pi.coverage) as total_coverage\n" +
                "from place_info pi\n" +
                "where coverage > 0").queryWithTiming("findTotalCoverage") { it.readFirstFloat() }

    /**
     * Coverage is averaged per parent place over positive values only. Result order follows
     * sort_order.
     */
    fun getPlaceCoverages(): List<PlaceCoverage>? {
        var placeCoverages: List<PlaceCoverage>? = null
        //language=SQL
        val placeCoverageQuery = """
            select pi.parent_id, pi.name, avg(pi.coverage) as parent_coverage
            from place_info pi
            where pi.coverage > 0
            group by pi.parent_id
            order by pi.sort_order
        """.trimIndent()

        placeCoverageQuery.runTimedQuery("findPlaceCoverages",
            onInit = {
                placeCoverages = mutableListOf()
            },
            looper = { cursor ->
                (placeCoverages as ArrayList).readPlaceCoverage(cursor)
            }
        )

        return placeCoverages
    }

    /**
     * requestDate is both selected as the date column and used in the calendar filter. Only trips
     * whose service has an added exception (type 1) on that date are returned.
     */
    fun getTripSchedule(
        tripID: String, requestDate: Int, routeKey: Int,
        stopSetID: Int
    ): DurationSchedule? {
        var durationSchedule: DurationSchedule? = null
        // Single quotes are doubled so the trip ID stays inside its SQL literal
        val escapedTripID = tripID.replace("'", "''")
        //language=SQL
        val query = """
            select $requestDate as date, trip_id, service_id, stop_key, stop_id, stop_set_id, sequence, shape_id, cast(strftime("%H", dep) as int) dep_h, cast(strftime("%M", dep) as int) dep_m, cast(strftime("%H", arr) as int) arr_h, cast(strftime("%M", arr) as int) arr_m, headsign, description, garage, bikes_allowed, wheelchair_accessible, boarding_door
            from (
                select t.id as trip_id, ss.stop_key, s.id as stop_id, t.service_id, si.name, t.stop_set_id, ss.sequence, t.shape_id, TIME(tit2.initial_time, dts.dep_elapsed_by_initial || ' minutes') as dep, TIME(tit1.initial_time, dts.arr_elapsed_by_initial || ' minutes') as arr, s.latitude, s.longitude, th.headsign, t.description, t.garage, t.bikes_allowed, t.wheelchair_accessible, t.boarding_door
                from trip t
                    inner join trip_initial_times tit1
                        on t.initial_arr_time_id = tit1.id
                    inner join trip_initial_times tit2
                        on t.initial_dep_time_id = tit2.id
                    inner join trip_delta_times dts
                        on dts.id = t.delta_time_id
                    left join trip_headsigns th
                        on th.id = t.headsign_id
                    inner join (${routeStopSetQuery(routeKey, setOf(stopSetID))}) ss
                        on ss.id = t.stop_set_id and ss.sequence = dts.stop_sequence
                    inner join stop s
                        on s.key = ss.stop_key
                    inner join stop_info si
                        on s.info_id = si.id
                where t.id = '$escapedTripID' and t.route_key = $routeKey
                group by sequence
                order by sequence
            )
            """.trimIndent() + "where service_id in (select cd.service_id from calendar_date cd where cd.exception_type = 1 and " +
                dateCondition("cd.", "=", requestDate) + ")"

        var dateIntMut = requestDate
        query.runTimedQuery(
            onInit = { durationSchedule = createTripList(requestDate) },
            looper = { cursor -> durationSchedule.readTripDeparture(requestDate, dateIntMut, cursor) })

        return durationSchedule
    }

    fun searchAgencies(
        value: String,
        containsEnabled: Boolean,
        withPlaceIDs: List<Int>?
    ): List<SearchAgencyResult> {
        return searchAgencies("name_normalized", value, containsEnabled, withPlaceIDs)
    }

    /**
     * Only dates from today on, in device local time, are included. The three group_concat columns
     * arrive as comma-joined strings in one row.
     */
    fun getRouteDates(
        routeKey: Int,
        onResult: (
            dates: List<Int>, firstDepartures: List<String>,
            lastTimeOfTheDay: List<String>
        ) -> Unit
    ) {
        //language=SQL
        val query = """
            select group_concat(rd.date) dates, group_concat(rd.first_arr_time) first_arr_times, group_concat(rd.last_dep_time) last_dep_times, count(*) as c
            from route_dates rd
            where rd.route_key = $routeKey and rd.date >= strftime('%Y%m%d', 'now',  'localtime')
            order by rd.date
            """.trimIndent()

        query.queryWithTiming { it.readStopSets(onResult) }
    }

    fun isCacheInitialized(): Boolean {
        return database.resetDatabase()
    }

    fun getAgencyIDs(agencyID: Int, routeCheck: Boolean): List<Int>? {
        var agencyIDs: List<Int>? = null

        //language=SQL
        val query = if (routeCheck)
            """
            select a.id
            from agency a, route r
            where a.parent_id = $agencyID and a.id = r.agency_id
            group by a.id
            order by a.id
        """.trimIndent()
        else
            """
            select a.id
            from agency a
            where a.parent_id = $agencyID
            order by a.id
        """.trimIndent()

        query.runTimedQuery(
            "getAllAgencyID",
            onInit = {
                agencyIDs = mutableListOf()
            }
        ) {
            (agencyIDs as ArrayList).readIntegerIds(it)
        }

        // IDs are cached only when the list is non-empty. A null result means the query never
        // initialized the list.
        agencyIDs?.let {
            if (it.isNotEmpty()) {
                cacheIds(it)
            }
        }

        return agencyIDs
    }

    fun getRouteKeysByAgencyIDs(agencyIDs: List<Int>): NullableIdSet? {
        val query = """
            select r.key
            from route r
            where r.agency_id in(${agencyIDs.joinToString(",")})
        """.trimIndent()

        var routeKeys: ArrayList<Int>? = null

        query.runTimedQuery("findRouteKeysByAgencyIDs",
            onInit = {
                routeKeys = arrayListOf()
            }
        ) { cursor ->
            routeKeys?.collectRouteIdRow(cursor)
        }

        routeKeys?.let { rk: ArrayList<Int> ->
            if (rk.isNotEmpty()) {
                cacheIdSets(rk)
            }
        }

        // The result is null only when the query did not run its init step. An empty match still
        // yields a link built from an empty list.
        return if (routeKeys == null) null else AgencyKeyLink.fromIds(routeKeys!!)
    }

    fun searchPlaces(value: String, limit: Int): List<SearchPlaceResult> {
        return searchPlaces("normalized_name", value, limit)
    }

    /**
     * With agencyID set, the stop join can give one row per matching stop, so "group by pi.id"
     * folds them back to one row per place. With no location, distance is selected as null.
     */
    fun findPlaces(
        location: Pair<Double, Double>?,
        includePlaceRegions: Boolean,
        withFrequency: Boolean,
        agencyID: Int?
    ): List<Place>? {
        var places: ArrayList<Place>? = null

        //language=SQL
        val query = """
            select ${"pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,\n" +
                "pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,\n" +
                "pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids"}, ${location?.let {
            distanceSql(it, "pi.latitude", "pi.longitude")
        } ?: "null AS distance"}
            from place_info pi
            ${when (agencyID) {
            null -> ""
            else -> "left join stop s on s.place_id = pi.id"
        }}
            ${listOfNotNull(
            when (includePlaceRegions) {
                true -> null
                false -> {
                    "pi.id = pi.parent_id"
                }
            },

            when (withFrequency) {
                true -> {
                    "pi.frequency > 0"
                }
                false -> null
            },
            when (agencyID) {
                null -> null
                else -> {
                    "(s.agency_ids = '$agencyID' or s.agency_ids like '$agencyID,%' or s.agency_ids like '%,$agencyID,%' or s.agency_ids like '%,$agencyID')"
                }
            }
        ).joinToString(" and ").let { if (it.isNotEmpty()) "where $it" else "" }}
            group by pi.id
            order by pi.sort_order
        """.trimIndent()

        query.runTimedQuery(
            onInit = {
                places = ArrayList()
            },
            looper = { cursor ->
                (places as ArrayList).addPlaceWithDistance(cursor)
            })

        // Agency IDs of every returned place are cached, even when the list is empty.
        places?.let {
            cacheIds(it.map {
                it.agencies.ids
            }.flatten())
        }

        return places
    }

}
