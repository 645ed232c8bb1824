package app.data

import androidx.collection.ArrayMap
import app.map2.Timetable
import app.maps.DateUtils
import app.timetable.Direction
import app.timetable.GroupedStop
import app.timetable.ServiceDateInfo
import hu.hd.jalterix.modul.gtfs.model.GtfsInfo
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupByPlaceWithoutStops
import kotlin.jvm.internal.Ref

internal object GtfsDatabaseReader {
    /**
     * Builds one SQL query joining trips, their initial and delta times, the route's stop sets and
     * active calendar dates (exception_type 1). Returns null when nothing was loaded.
     */
    fun findTripsByStops(routeKey: Int, stopsGroup: List<GroupedStop>, minDate: Int, maxDate: Int?, findOnlyDate: Boolean, filterDayTime: Boolean, limit: Int?): Timetable? {
        val stopTimes = Ref.ObjectRef<Timetable?>()
        val stopSetIDs = stopsGroup.map { it.stopSetID }

        // Departure and arrival clock times are the trip's initial time plus the per-stop elapsed
        // minutes, split into hour and minute integers so they can be compared numerically.
        // dayOfWeek is derived from the yyyyMMdd date, with 0 for Sunday.
        var query = """
                
                select date, trip_id, service_id, stop_key, (select s.id from stop s where s.key = stop_key) as stop_id, stop_set_id, sequence, shape_id, cast(strftime("%H", dep) as int) dep_h, cast(strftime("%M", dep) as int) dep_m, cast(strftime("%H", arr) as int) arr_h, cast(strftime("%M", arr) as int) arr_m, headsign, description, garage, bikes_allowed, wheelchair_accessible, boarding_door, dayOfWeek
                    from (
                        select t.route_key, cd.date, t.id as trip_id, cd.service_id, ss.stop_key, t.stop_set_id, ss.sequence, t.shape_id, th.headsign, TIME(tit2.initial_time, dts.dep_elapsed_by_initial || ' minutes') as dep, TIME(tit1.initial_time, dts.arr_elapsed_by_initial || ' minutes') as arr, t.description, t.garage, t.bikes_allowed, t.wheelchair_accessible, t.boarding_door, cast(strftime('%w', date(substr(cd.date, 1, 4) || '-' || substr(cd.date, 5, 2) || '-' || substr(cd.date, 7, 2)))as int) as dayOfWeek
                        from trip t, direction d, trip_initial_times tit1, trip_initial_times tit2, trip_delta_times dts, (${routeStopSetQuery(routeKey, stopSetIDs.toSet())}) ss, calendar_date cd
                                left join trip_headsigns th
								    on th.id = t.headsign_id
                        where t.stop_set_id = d.stop_set_id and t.initial_arr_time_id = tit1.id and t.initial_dep_time_id = tit2.id and t.delta_time_id = dts.id and ss.id = d.stop_set_id and ss.sequence = dts.stop_sequence and t.service_id = cd.service_id
                                    and cd.exception_type = 1 and t.route_key = $routeKey and
                    """
        // each stop set only matches its own stop key and sequence
        query += " case ss.id "
        // Each stop set gets its own branch, so a row only passes when its stop key and sequence
        // match the grouped stop belonging to that stop set. Stop sets not in stopsGroup fall to
        // the else branch and yield null, which the where clause treats as false.
        for (groupedStop in stopsGroup) {
            query += " when ${groupedStop.stopSetID} then ss.stop_key = ${groupedStop.stopKey} and ss.sequence = ${groupedStop.sequence} "
        }
        query += " else null end"

        // With findOnlyDate only the single day minDate is matched; otherwise every day from
        // minDate onward, optionally capped by maxDate below.
        query += if (findOnlyDate) " and ${dateCondition("cd.", "=", minDate)}" else " and ${dateCondition("cd.", ">=", minDate)}"
        if (maxDate != null) query += " and ${dateCondition("cd", "<=", maxDate)}"

        // Grouping by trip and date leaves one row per trip per service day, even when a stop set
        // matches more than one sequence.
        query += """
group by t.id, cd.date)"""

        if (filterDayTime) {
            // The current-time cut only applies when the window starts today or later; a past
            // minDate keeps all departures.
            if (minDate >= DateUtils.currentDayValue()) {
                val currentDay = DateUtils.formatDay("")
                val currentHour = DateUtils.currentHour().toString()
                val currentMinute = DateUtils.currentMinute().toString()

                // On today's date a trip is kept when its departure is at or after the current
                // hour and minute, e.g. at 14:05 a 14:03 departure is dropped and 15:00 is kept.
                // Other dates only require non-negative times, which drops rows whose computed
                // times came back null.
                query += """where case when date = $currentDay
                        then dep_h >= $currentHour AND (case when dep_h = $currentHour  then dep_m >= $currentMinute else dep_m >= 0 end)
                        else dep_h >= 0 AND dep_m >= 0 AND arr_h >= 0 AND arr_m >= 0
                        end
                        """
            }
        }

        // The outer ordering sorts by date and then by the departure hour and minute, so the limit
        // below keeps the earliest departures.
        query += "order by date, dep_h, dep_m"
        if (limit != null) query += "\nLIMIT $limit"

        // The result list is created in onLoaded before any row is read; each row is then appended
        // through the same holder.
        this.runTimedQuery(query, onLoaded = {
            stopTimes.element = this.createStopTimeList(stopTimes, minDate)
        }) { this.readTripRecord(minDate, stopTimes, it) }

        // prepareDays runs only when a timetable was created; a null result is returned unchanged.
        stopTimes.element?.prepareDays()
        return stopTimes.element
    }

    /**
     * Returns the stop groups whose stops lie in the given places and whose agency list contains
     * agencyID.
     */
    fun getStopGroupsByPlaces(placeIDs: List<Int>, agencyID: Int, frequencyCheck: Boolean): List<StopGroupByPlaceWithoutStops>? {
        val query = """
            select sg.id, sg.center_latitude, sg.center_longitude, sg.size, sg.distance_avg, sg.distance_med,  
            		sg.related_routes, sg.agency_ids,
            		si.name, sum(s.frequency) as stops_frequency,
                    pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
                    pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
                    pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids
            from stop_group sg, stop s, stop_info si, place_info pi, place_info pi2
            where s.group_id = sg.id and s.info_id = si.id and pi.id = s.place_id and pi.parent_id = pi2.id
                ${if (frequencyCheck) "and s.frequency > 0" else ""}
                and s.place_id in (${placeIDs.joinToString(",")})
                and (sg.agency_ids = '$agencyID' or sg.agency_ids like '$agencyID,%' or sg.agency_ids like '%,$agencyID,%' or sg.agency_ids like '%,$agencyID')
            group by sg.id
            order by pi2.sort_order,  si.order_id
        """.trimIndent()

        val stopGroups = Ref.ObjectRef<List<StopGroupByPlaceWithoutStops>?>()
        val placeCache = ArrayMap<Int, Place>()

        this.runTimedQuery(query, onLoaded = {
            this.resetTripList(stopGroups)
        }) { this.readStopGroupItems(placeCache, stopGroups, it) }

        // Agency keys are cached only when at least one group was found. Related route agencies
        // keep their order, while place and group agencies are cached together.
        if (stopGroups.element?.isNotEmpty() == true) {

            cacheAgencyKeysOrdered(stopGroups.element!!.mapNotNull { it.stopGroup.relatedRoutes?.agencyIds() }.flatten())
            cacheAgencyKeys(
                placeCache.entries.map { it.value.agencies.agencyIds() }.flatten() +
                        stopGroups.element!!.mapNotNull { it.stopGroup.agencies?.agencyIds() }.flatten()
            )
        }

        return stopGroups.element
    }


    /**
     * Merges the service dates of several stop sets of one line into one entry per date, summing
     * trip counts and taking the earliest first arrival and the latest last departure.
     */
    fun getDirectionDates(stopSetIDs: List<Int>, lineID: Int): List<ServiceDateInfo>? {
        val serviceDates = Ref.ObjectRef<List<ServiceDateInfo>?>()

        this.runTimedQuery("""
                    SELECT date, sum(trip_count) trip_count, min(first_arr_time) first_arr_time, max(last_dep_time) last_dep_time
                    FROM direction_dates
                    WHERE stop_set_id in(${stopSetIDs.joinToString(",")}) and line_id = $lineID
                    GROUP BY date
                    ORDER BY date
                    """.trimIndent(), onLoaded = {
            this.resetRouteList(serviceDates)
        }) { this.readRouteRecord(serviceDates, it) }

        return serviceDates.element
    }


    /**
     * Same stop group query as getStopGroupsByPlaces, but selected by stop keys and without an
     * agency filter.
     */
    fun getStopGroupsByStopKeys(stopKeys: List<Int>, frequencyCheck: Boolean): List<StopGroupByPlaceWithoutStops>? {
        val query = """
            select sg.id, sg.center_latitude, sg.center_longitude, sg.size, sg.distance_avg, sg.distance_med,  
            		sg.related_routes, sg.agency_ids,
            		si.name, sum(s.frequency) as stops_frequency,
                    pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
                    pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
                    pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids
            from stop_group sg, stop s, stop_info si, place_info pi, place_info pi2
            where s.group_id = sg.id and s.info_id = si.id and pi.id = s.place_id and pi.parent_id = pi2.id
                ${if (frequencyCheck) "and s.frequency > 0" else ""}
                and s.key in(${stopKeys.joinToString(",")})
            group by sg.id
            order by pi2.sort_order,  si.order_id
        """.trimIndent()

        val stopGroups = Ref.ObjectRef<List<StopGroupByPlaceWithoutStops>?>()
        val placeCache = ArrayMap<Int, Place>()

        this.runTimedQuery(query, onLoaded = {
            this.resetRouteListAlt(stopGroups)
        }) { this.readStopGroupResults(placeCache, stopGroups, it) }

        if (stopGroups.element?.isNotEmpty() == true) {
            cacheAgencyKeysOrdered(stopGroups.element!!.mapNotNull { it.stopGroup.relatedRoutes?.agencyIds() }.flatten())
            cacheAgencyKeys(
                placeCache.entries.map { it.value.agencies.agencyIds() }.flatten() +
                        stopGroups.element!!.mapNotNull { it.stopGroup.agencies?.agencyIds() }.flatten()
            )
        }

        return stopGroups.element
    }



    /**
     * Reads every direction of a route in direction sequence order. The headsign is the name of
     * the terminal stop, and the excluded and included sequences arrive as comma-joined strings.
     */
    fun getDirections(routeKey: Int, setupShapes: Boolean): List<Direction>? {
        val results = Ref.ObjectRef<List<Direction>?>()

        val query = """
            Select d.stop_set_id, d.stops_by, d.line_id, d.direction_id, d.hideable, d.parent_stop_set_ids, d.child_stop_set_ids, d.sequence, d.trip_count, si.name as headsign, d.main, d.garage, d.shape_id, d.stop_delta_times, d.generated,
                d.start_stop_key, d.terminal_stop_key,
                (select group_concat(exclude_sequence) from stop_set_exclude where stop_set_id = d.stop_set_id) excludes,
                (select group_concat(include_sequence) from stop_set_include where stop_set_id = d.stop_set_id) includes,
                d.stop_count
            from direction d, stop s, stop_info si
            where d.terminal_stop_key = s.key and s.info_id = si.id and d.route_key = $routeKey
            order by d.sequence
            """.trimIndent()

        val dataHolder = Ref.ObjectRef<List<Direction>?>()
        val requestInfoMap = ArrayMap<Int, Direction>()

        this.runTimedQuery(query, onLoaded = {
            this.resetListAndCreateSource(results, dataHolder)
        }, tag = "findDirections") { this.readTrip(requestInfoMap, results, routeKey, dataHolder, it) }

        return results.element
    }


    /**
     * The join with stop keeps only groups that have at least one stop, keyed by group id.
     */
    fun getStopGroupMap(stopGroupIDs: List<Int>): ArrayMap<Int, StopGroup>? {
        val query = """
            select sg.id, sg.center_latitude, sg.center_longitude, sg.size, sg.distance_avg, sg.distance_med,
                    sg.related_routes, sg.agency_ids
            from stop_group sg, stop s
            where sg.id = s.group_id and sg.id in(${stopGroupIDs.joinToString(",")})
            group by sg.id
        """.trimIndent()

        val stopGroupHolder = Ref.ObjectRef<ArrayMap<Int, StopGroup>?>()

        this.runTimedQuery(query, {
            this.newStopGroupMap(stopGroupHolder)
        }) { this.readStopGroupIntoMap(stopGroupHolder, it) }

        if (stopGroupHolder.element?.isNotEmpty() == true) {
            cacheAgencyKeysOrdered(stopGroupHolder.element!!.entries.mapNotNull { it.value.relatedRoutes?.agencyIds() }.flatten())
            cacheAgencyKeys(stopGroupHolder.element!!.entries.mapNotNull { it.value.agencies?.agencyIds() }.flatten())
        }

        return stopGroupHolder.element
    }


    /**
     * Each feed's trip range spans the earliest begin and the latest end over its routes. A feed
     * with no route is left out by the inner join.
     */
    fun getGtfsInfos(): List<GtfsInfo>? {
        val infos = Ref.ObjectRef<ArrayList<GtfsInfo>?>()

        this.runTimedQuery("""select g.id, g.name, g.name_normalized, g.type, g.default_agency_id, g.data_prefix, g.trim_to_days, g.extends_shapes,
    min(r.trips_begin), max(r.trips_end)
from gtfs_info g, route r
where g.id = r.gtfs_id
group by g.id
order by g.name_normalized""", onLoaded = {
            this.newGtfsInfoList(infos)
        }) { this.readGtfsInfo(infos, it) }

        // Default agencies are cached whenever the list exists, even if it is empty.
        if (infos.element != null) {
            cacheAgencyKeys(infos.element!!.map { it.defaultAgencyID })
        }

        return infos.element
    }


    fun getStopGroups(groupIDs: List<Int>): List<StopGroup>? {
        val stopGroups = Ref.ObjectRef<List<StopGroup>?>()

        val query = """
            select sg.id, sg.center_latitude, sg.center_longitude, sg.size,
            	sg.distance_avg, sg.distance_med, sg.related_routes, sg.agency_ids
            from stop_group sg
            where sg.id in(${groupIDs.joinToString(", ")})
        """.trimIndent()


        this.runTimedQuery(query, onLoaded = {
            this.newStopGroupList(stopGroups)
        }) { this.readStopGroupIntoList(stopGroups, it) }

        if (stopGroups.element?.isNotEmpty() == true) {
            cacheAgencyKeysOrdered(stopGroups.element!!.mapNotNull { it.relatedRoutes?.agencyIds() }.flatten())
            cacheAgencyKeys(stopGroups.element!!.mapNotNull { it.agencies?.agencyIds() }.flatten())
        }


        return stopGroups.element
    }

    /**
     * Lists places ordered by distance from location. The where clause is left out entirely when
     * no filter is set.
     */
    fun findNearbyPlaces(location: Pair<Double, Double>, includePlaceRegions: Boolean, withFrequency: Boolean, nearestLimitInKM: Float?, resultLimit: Int?): List<Place>? {

        val distanceColumn = distanceExpression(location, "pi.latitude", "pi.longitude")

        val clauses = mutableListOf<String>()
        // A place whose parent is itself is a top-level place; region children are skipped unless
        // includePlaceRegions is set.
        if (!includePlaceRegions) clauses.add("pi.id = pi.parent_id")
        if (withFrequency) clauses.add("pi.frequency > 0")

        val whereClause = clauses.ifEmpty { null }?.joinToString(" and ")

        // The limit is applied through having on the computed distance alias, so it filters after
        // grouping.
        val query = """
            select pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids, $distanceColumn
            from place_info pi
            ${if (!whereClause.isNullOrEmpty()) "where $whereClause" else ""}
            group by pi.id
            ${if (nearestLimitInKM == null) "" else "having distance <= $nearestLimitInKM"}
            order by distance asc
            ${if (resultLimit != null) "LIMIT 0 , $resultLimit;" else ""}
        """.trimIndent()

        val placce2 = Ref.ObjectRef<ArrayList<Place>?>()

        this.runTimedQuery(query, onLoaded = {
            this.newTripList(placce2)
        }) { this.readPlace(placce2, it) }

        if (placce2.element != null) {
            cacheAgencyKeys(placce2.element!!.map { it.agencies.agencyIds() }.flatten())
        }

        return placce2.element
    }


}
