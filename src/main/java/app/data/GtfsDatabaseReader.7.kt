package app.data

import app.idsets.AgencyCollection
import app.idsets.NullableIdSet
import app.keys.AgencyKeyLink
import app.map2.RouteIndex
import app.timetable.ShapePoint
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.Stop
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.jalterix.modul.gtfs.model.search.SearchRouteResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchStopResult

object GtfsDatabaseReader {

    private val database = DatabaseHolder { openDatabase() }

    // Loads the routes that are not cached yet, then their parent and child routes.
    fun loadRoutes(__routeKeys: Collection<Int>, ignoreNull: Boolean = false) {
        // Duplicates are removed and the keys sorted before the cache check, so [5, 3, 5] is
        // looked up as [3, 5]. Empty input returns at once.
        val targetKeys = __routeKeys
                .takeIf { it.isNotEmpty() }
                ?.distinct()
                ?.sorted()

        if (targetKeys.isNullOrEmpty())
            return

        // Only keys absent from the route cache are queried; if all are cached the method returns
        // without touching the database.
        val missingKeys = (database.cache.missingKeys(targetKeys))
                .takeIf {
                    it.isNotEmpty()
                } ?: return

        val routes = getRoutes(missingKeys)

        // With ignoreNull false, a lookup that yields no routes is an error; with ignoreNull true
        // it is a silent no-op.
        if (!ignoreNull && RouteIndex.isNullOrEmpty(routes))
            throw RuntimeException("No routes result for => '${targetKeys.joinToString(", ")}'")
        if (ignoreNull && RouteIndex.isNullOrEmpty(routes))
            return

        // The routes go into the cache before their relatives are loaded, so the recursive call
        // sees them as present and does not query them again.
        database.cache.addAll(routes!!)

        val routesResource = routes.getAll()

        val missingRouteKeys = hashSetOf<Int>()

        routesResource
                .forEach {
                    val parentRouteKey = it.parentRouteKey
                    if (parentRouteKey != null)
                        missingRouteKeys.add(parentRouteKey.toInt())

                    val childRouteKeys = it.childRouteKeys
                    if (childRouteKeys != null) {
                        val ids = childRouteKeys.ids
                        if (ids != null) missingRouteKeys.addAll(ids)
                    }
                }

        // Recursion stops once every related key is already cached, because missingKeys then comes
        // back empty; cyclic parent/child links therefore end after one round. This call always
        // uses the default ignoreNull of false, so a related key with no row throws.
        loadRoutes(missingRouteKeys)
    }

    // Loads the agencies that are not cached yet, then their parent agencies.
    fun loadAgencies(__agencyIDs: Collection<Int>, ignoreNull: Boolean = false) {

        val targetKeys = __agencyIDs
                .takeIf { it.isNotEmpty() }
                ?.distinct()
                ?.sorted()

        if (targetKeys.isNullOrEmpty())
            return

        // An agency already in agencyCache is skipped; if every requested ID is cached the method
        // returns here.
        val missingKeys = targetKeys
                .filterNot {
                    database.agencyCache.containsKey(it)
                }
                .takeIf { it.isNotEmpty() } ?: return

        val result = findAgencies(missingKeys)

        if (
                !ignoreNull &&
                result.isNullOrEmpty()
                ) {
            // The message says routes, but this branch is reached when the agency lookup returns
            // nothing.
            throw RuntimeException("No routes result for => '${targetKeys.joinToString(", ")}'")
        }

        if (
                ignoreNull &&
                result.isNullOrEmpty()
        )
            return

        // Each agency is stored under its own id, which is what the containsKey check above relies
        // on.
        result?.onEach {
            database.agencyCache[it.id] = it
        }

        // Parent IDs of the fetched agencies are loaded the same way, passing ignoreNull through.
        // The recursion ends when all parents are already in agencyCache.
        result
                ?.map { it.parentID }
                ?.let {
                    loadAgencies(it, ignoreNull)
                }

    }

    fun getRoutesByPlaceId(placeID: Int): NullableIdSet? {
        var routeIDs: ArrayList<Int>? = null
        // The list is created by the second callback, so a null result and an empty list are
        // distinct outcomes; routes are loaded only for a non-empty list.
        runQuery("""
            select rp.route_key
            from route_places rp
            where rp.place_id = $placeID
        """.trimIndent(), { routeIDs = ArrayList() }, "findRouteKeysByPlaceID") {
            routeIDs?.add(getInt(0))
        }

        if (!routeIDs.isNullOrEmpty())
            loadRoutes(routeIDs!!)

        return routeIDs
                ?.let {
                    AgencyKeyLink.ofRoutes(it)
                }
    }

    fun getRouteKeysByPlaceIds(placeIDs: List<Int>, agencyID: Int): NullableIdSet? {
        var routeIDs: ArrayList<Int>? = null
        // group by r.key keeps a route once even when it passes through several of the given
        // places.
        runQuery("""
            select r.key
            from route r, route_places rp
            where r.key = rp.route_key
                and rp.place_id in (${placeIDs.joinToString(",")})
                and r.agency_id = $agencyID
           group by r.key
        """.trimIndent(), { routeIDs = ArrayList() }, "findRouteKeysByPlaceIDsWithAgencyID") {
            routeIDs?.add(getInt(0))
        }

        if (!routeIDs.isNullOrEmpty())
            loadRoutes(routeIDs!!)

        return routeIDs
                ?.let {
                    AgencyKeyLink.ofRoutes(it)
                }
    }

    fun getParentPlace(parentPlaceID: Int): Place? {

        val place = queryFirst(
                """
                select pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
                    pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
                    pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids
                from place_info pi
                where pi.id = $parentPlaceID
            """.trimIndent()
        ) {
            readPlace()
        }

        // Agencies named by the place are loaded so they are in agencyCache when the caller reads
        // the place.
        place?.agencies?.ids?.let {
            loadAgencies(it)
        }

        return place
    }

    fun getPlace(placeID: Int): Place? {

        val place = queryFirst(
                """
                select pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
                    pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
                    pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids
                from place_info pi
                where pi.id = $placeID
            """.trimIndent()
        ) {
            readPlace()
        }

        place?.agencies?.ids?.let {
            loadAgencies(it)
        }

        return place
    }

    fun getPlaceByStopKey(stopKey: Int): Place? {

        val place = queryFirst(
                """
                select pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
                    pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
                    pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids
                from stop s, place_info pi
                where s.place_id = pi.id and s.key = $stopKey
            """.trimIndent()
        ) {
            readPlace()
        }

        place?.agencies?.ids?.let {
            loadAgencies(it)
        }

        return place
    }

    fun getPlaces(placeIDs: List<Int>, location: Pair<Double, Double>?, withFrequency: Boolean): List<Place>? {
        // Without a location the query still returns a distance column, filled with null, so the
        // column layout stays the same.
        val distance = if (location == null) "null AS distance"
        else distanceColumn(location, "pi.latitude", "pi.longitude")

        // The id condition is always present, so the list is never empty and the where clause is
        // always built.
        val conditions = buildList {
            add("pi.id in(${placeIDs.joinToString(",")})")
            if (withFrequency)
                add("pi.frequency > 0")
        }
                .takeIf { it.isNotEmpty() }
                ?.joinToString(" and ")

        var places: ArrayList<Place>? = null
        runQuery("""
            select pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
            pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
            pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids, $distance
            from place_info pi
            ${if (!conditions.isNullOrEmpty()) "where $conditions" else ""}
            group by pi.id
            order by pi.sort_order
        """.trimIndent(), { places = ArrayList() }) {
            places?.add(readPlace())
        }

        places
                ?.map { it.agencies.ids }
                ?.flatten()
                ?.let {
                    loadAgencies(it)
                }

        return places
    }

    fun getChildPlaceIds(placeID: Int): List<Int>? {
        var placeIDs: ArrayList<Int>? = null
        runQuery("""
            select pi.id
            from place_info pi
            where pi.parent_id = $placeID
            order by id
        """.trimIndent(), { placeIDs = ArrayList() }, "getAllPlaceID") {
            placeIDs?.add(getInt(0))
        }
        return placeIDs
    }

    fun getParentPlaceIdsByAgencyId(agencyID: Int): List<Int>? {
        var placeIDs: ArrayList<Int>? = null
        // agency_ids holds comma separated IDs, so four patterns cover a lone value, the first, a
        // middle and the last entry. For agency 7, "7", "7,12", "3,7,12" and "3,7" match, while
        // "17,3" does not.
        runQuery("""
            select distinct(pi.parent_id)
            from place_info pi
            	join stop s on s.place_id = pi.id
            where s.agency_ids = '$agencyID' or s.agency_ids like '$agencyID,%' or s.agency_ids like '%,$agencyID,%' or s.agency_ids like '%,$agencyID'
            order by pi.sort_order
        """.trimIndent(), { placeIDs = ArrayList() }, "") {
            placeIDs?.add(getInt(0))
        }
        return placeIDs
    }

    fun getRoutes(routeKeys: List<Int>?): RouteIndex? {
        var routes: RouteIndex? = null
        // Without keys the where clause is dropped and every route is read. group by r.key folds
        // the left-joined route_dates rows into one row per route, concatenating date, first
        // arrival and last departure values.
        runQuery("""
            Select r.order_in_type, r.key, r.id, r.hash_id, r.gtfs_id, r.agency_id, r.short_name, r.short_name, r.hash_short_name, r.long_name, r.long_name, r.description, r.type_vehicle, r.type, r.replacement, r.parent_route_key, r.child_route_keys, r.replacement_description, r.sequence_in_route, r.trips_begin, r.trips_end, group_concat(rd.date) service_dates, group_concat(rd.first_arr_time) first_arr_times, group_concat(rd.last_dep_time) last_dep_times, r.dynamic_route, r.network
            from route r
                left join route_dates rd
                    on r.key = rd.route_key
            ${if (!routeKeys.isNullOrEmpty()) "where r.key in(${routeKeys.joinToString(",")})" else ""}
            -- where r.trip_count > 0
            	-- and strftime('%Y%m%d', 'now', 'localtime', '+5 day') > rd.date and rd.date >= strftime('%Y%m%d', 'now',  'localtime')
            	-- and strftime('%Y%m%d', 'now',  'localtime') >= strftime('%Y%m%d', (substr(r.trips_begin, 1, 4) || '-' || substr(r.trips_begin, 5, 2) || '-' || substr(r.trips_begin, 7, 2)), '-3 days')
            group by r.key
            order by type, order_in_type
            """.trimIndent(), { routes = RouteIndex() }) {
            routes?.add(readRoute())
        }

        // Unlike loadRoutes, this fills the cache directly from the query, so routes fetched here
        // are cached even when called from outside loadRoutes.
        if (routes?.isNotEmpty() ?: false)
            database.cache.addAll(routes!!)

        val agencyIDs = hashSetOf<Int>()
        val relatedRouteKeys = hashSetOf<Int>()

        routes?.getAll()
                ?.forEach {
                    agencyIDs.add(it.agencyID)

                    val parentRouteKey = it.parentRouteKey
                    if (parentRouteKey != null)
                        relatedRouteKeys.add(parentRouteKey.toInt())

                    val childRouteKeys = it.childRouteKeys
                    if (childRouteKeys != null) {
                        val ids = childRouteKeys.ids
                        if (ids != null) relatedRouteKeys.addAll(ids)
                    }
                }

        // Agencies of the fetched routes are loaded before related routes, so both caches are
        // filled once this returns.
        loadAgencies(agencyIDs)
        // Parent and child route keys are resolved through loadRoutes, which skips those already
        // cached.
        loadRoutes(relatedRouteKeys)

        return routes
    }

    fun searchRoutesByLongName(value: String, containsEnabled: Boolean, withPlaceIDs: List<Int>?): List<SearchRouteResult> = searchRoutes(
            column = "long_name_normalized",
            value = value,
            containsEnabled = containsEnabled,
            withPlaceIDs = withPlaceIDs
    )

    fun searchRoutesByShortName(value: String, containsEnabled: Boolean, withPlaceIDs: List<Int>?): List<SearchRouteResult> = searchRoutes(
            column = "short_name_normalized",
            value = value,
            containsEnabled = containsEnabled,
            withPlaceIDs = withPlaceIDs
    )

    fun searchStopsByName(value: String, withPlaceIDs: List<Int>?): List<SearchStopResult> = searchStops(
            column = "normalized_name",

            value = value,
            withPlaceIDs = withPlaceIDs
    )

    fun getShape(id: Int): List<ShapePoint>? {
        // The stored polyline is decoded with 6 decimal digits per coordinate.
        val precision = 6
        return queryFirst("""
            select sc.shape_id, sc.polyline, sc.total_count, sc.travel_dist
            from shape_compat sc
            where sc.shape_id = $id
            """.trimIndent()) {
            ShapePoint.decode(id, getString(1), precision)
        }
    }

    fun getShapes(routeKey: Int, shapeIDs: List<Int>?): Map<Int, List<ShapePoint>>? {
        var shapes: HashMap<Int, List<ShapePoint>>? = null
        val query = """
            select distinct(shape_id)
            from direction
            where route_key = $routeKey""".trimIndent()

        // With shapeIDs the IN filter is appended before the ordering clause; an empty list yields
        // "IN()".
        runQuery((if (shapeIDs != null)
            "$query and shape_id IN(${shapeIDs.joinToString(",")})"
        else
            query) + " order by shape_id", { shapes = HashMap() }, "findShapes") {
            // Each shape is fetched with its own query while this row loop runs; shapes without a
            // polyline row are left out of the map.
            val shapeID = getInt(0)
            getShape(shapeID)?.let {
                shapes?.put(shapeID, it)
            }
        }

        return shapes
    }

    fun getAgenciesByPlaceIds(placeIDs: List<Int>): AgencyCollection? {
        var agencyIDs: ArrayList<Int>? = null
        runQuery("""
            select a.id
            from agency a, route r, route_places rp
            where a.id = r.agency_id and r.key = rp.route_key
            	and rp.place_id in (${placeIDs.joinToString(",")})
            group by a.id
        """.trimIndent(), { agencyIDs = ArrayList() }, "findAgencyIDsByPlaceIDs") {
            agencyIDs?.add(getInt(0))
        }

        if (!agencyIDs.isNullOrEmpty())
            loadAgencies(agencyIDs!!)

        return agencyIDs?.let {
            AgencyKeyLink.ofAgencies(it)
        }
    }

    fun getAgencyIdsByParentPlaceIds(placeParentIDs: List<Int>): AgencyCollection? {

        var agencyIDs: ArrayList<Int>? = null
        // distinct applies to the whole agency_ids string, so the same ID can still arrive from
        // different rows and be added more than once.
        runQuery("""
            select distinct(s.agency_ids)
            from stop s
            where s.place_id in(select pi.id
                                    from place_info pi
                                    where pi.parent_id in(${placeParentIDs.joinToString(",")})
                                )
            order by s.agency_ids
        """.trimIndent(), { agencyIDs = ArrayList() }) {
            // Each row holds a comma separated list of agency IDs.
            getString(0)
                    ?.split(",")
                    ?.forEach { id ->
                        agencyIDs?.add(id.toInt())
                    }
        }

        if (!agencyIDs.isNullOrEmpty())
            loadAgencies(agencyIDs!!)

        return agencyIDs?.let {
            AgencyKeyLink.ofAgencies(it)
        }
    }

    fun getAllAgencyIds(): AgencyCollection? {
        var agencyIds: ArrayList<Int>? = null
        runQuery("select a.id\nfrom agency a", { agencyIds = ArrayList() }, "findAllAgency") {
            agencyIds?.add(getInt(0))
        }

        if (!agencyIds.isNullOrEmpty())
            loadAgencies(agencyIds!!)

        return agencyIds?.let {
            AgencyKeyLink.ofAgencies(it)
        }
    }

    fun getAgencyIdsByParentPlace(parentPlaceID: Int): AgencyCollection? {

        // A null child list gives null rather than an empty collection.
        val placeIDs = getChildPlaceIds(parentPlaceID)

        return if (placeIDs != null) getAgenciesByPlaceIds(placeIDs) else null
    }

    fun getStopGroupsWithStops(stopGroupIDs: List<Int>, frequencyCheck: Boolean): List<StopGroupWithStops>? {

        // Returns null when no groups are found, before the stop query runs.
        val stopGroups = getStopGroupMap(stopGroupIDs)

        if (stopGroups.isNullOrEmpty())
            return null

        val stopGroupKeys = stopGroups.keys.joinToString(",")

        var stopsByGroup: LinkedHashMap<StopGroup, MutableList<Stop>>? = null
        val places = HashMap<Int, Place>()

        runQuery(
                """
            select s.key, s.id, s.info_id, s.group_id, si.name, si.normalized_name, s.description, s.latitude, s.longitude,
                sg.related_routes, s.frequency, s.enter_exit, s.agency_ids,
                pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,
                pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,
                pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids
            from stop s, stop_group sg, stop_info si, place_info pi
            where s.group_id = sg.id and s.info_id = si.id and s.place_id = pi.id
                ${if (frequencyCheck) "and s.frequency > 0" else ""}
                and s.group_id in($stopGroupKeys)
            order by si.order_id
        """.trimIndent(),
                { stopsByGroup = LinkedHashMap() }
        ) {
            // The places map is filled while reading rows, so agencies of each place can be loaded
            // below.
            readStopGroupRow(stopGroups, places, stopsByGroup!!)
        }

        if (!stopsByGroup.isNullOrEmpty()) {
            // Only groups that received at least one stop become keys here, so related routes and
            // agencies are loaded just for those.
            val routeIDs = stopsByGroup!!
                    .mapNotNull { it.key.relatedRoutes?.ids }
                    .flatten()

            loadRoutes(routeIDs)

            val placeAgencyIDs = places
                    .map { it.value.agencies.ids }
                    .flatten()

            val stopGroupAgencyIDs = stopsByGroup!!
                    .mapNotNull { it.key.agencies?.ids }
                    .flatten()

            // Place and stop group agency IDs are merged into one loadAgencies call; duplicates
            // are dropped inside loadAgencies.
            loadAgencies(listOf(placeAgencyIDs, stopGroupAgencyIDs).flatten())
        }

        // LinkedHashMap keeps groups in the order their first stop appeared, which follows
        // si.order_id.
        return stopsByGroup
                ?.map { (stopGroup, stops) ->
                    StopGroupWithStops(stopGroup, stops)
                }
    }

    interface DatabaseStateListener {
        fun onDatabaseStateChanged(hasDatabase: Boolean)
    }
}
