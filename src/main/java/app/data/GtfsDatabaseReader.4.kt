package app.data

import android.database.Cursor
import androidx.collection.ArrayMap
import app.keys.AgencyKeyLink
import app.map2.RouteIndex
import app.maps.CoordinateDecoder
import app.timetable.Route
import app.timetable.ShapePoint
import app.timetable.StopPoint
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupByPlaceWithoutStops
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

object GtfsDatabaseReader {

    /**
     * The pattern yields dates like 20240131 -> "yyyyMMdd". This SimpleDateFormat instance is
     * shared and not synchronized.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    private val database = DatabaseHolder { openDatabase() }

    fun interface DatabaseCallback {
        fun onDatabaseChecked(hasDatabase: Boolean)
    }

    private fun addAgencyRow(agencies: Ref.ObjectRef<ArrayList<Agency>?>, cursor: Cursor) {
        val list = agencies.element!!
        list.add(
            Agency(
                cursor.getInt(0),
                cursor.getInt(1),
                cursor.getInt(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getString(14),
                cursor.getString(15),
                cursor.getString(16),
                if (cursor.isNull(17)) null else cursor.getString(17),
                if (cursor.isNull(18)) null else cursor.getString(18),
                cursor.getInt(19)
            )
        )
    }

    private fun addRouteRow(routes: Ref.ObjectRef<RouteIndex?>, cursor: Cursor) {
        with(cursor) {
            val route = Route(
                getInt(0), getInt(1), getString(2), getInt(3),
                getInt(4), getInt(5), getString(6), getString(7),
                getInt(8), getString(9), getString(10), getString(11),
                getInt(12), getInt(13), readBoolean(14),
                if (isNull(15)) null else getInt(15),
                readIntList(16)?.let { AgencyKeyLink.idSet(it) },
                readStringList(17),
                if (isNull(18)) null else getInt(18),
                if (isNull(19)) null else getInt(19),
                if (isNull(20)) null else getInt(20),
                readIntList(21),
                readStringList(22),
                readStringList(23),
                readBoolean(24),
                getString(25)
            )

            // A route already present in the index is not added again, so duplicate rows are
            // harmless.
            routes.element!!.addIfNotContained(route)
        }
    }

    private fun initIdList(ids: Ref.ObjectRef<ArrayList<Int>?>) {
        ids.element = ArrayList()
    }

    private fun addIdRow(ids: Ref.ObjectRef<ArrayList<Int>?>, cursor: Cursor) {
        ids.element!!.add(cursor.getInt(0))
    }

    private fun initMergedIdList(ids: Ref.ObjectRef<ArrayList<Int>?>) {
        ids.element = ArrayList()
    }

    /** Decodes one shape row; points are only produced when the stored point count matches the decoded one,
     *  and the last point carries the total travel distance of the shape. */
    private fun readShapePoints(precision: Int, shapeID: Int, cursor: Cursor): List<ShapePoint> {
        val points = ArrayList<ShapePoint>()
        val shape = cursor.getString(1)
        val distCount = cursor.getInt(2)
        val totalTravelDist = cursor.getDouble(3)

        val coordinates = CoordinateDecoder.decode(shape, precision)

        // When the stored count differs from the decoded coordinate count, the shape is discarded
        // and an empty list is returned, so callers must handle an empty result.
        if (distCount == coordinates.size) {
            coordinates.forEachIndexed { index, latlng ->
                val shapePoint = ShapePoint()

                shapePoint.shapeID = shapeID
                shapePoint.sequence = index
                shapePoint.latitude = latlng.first
                shapePoint.longitude = latlng.second
                shapePoint.travelDist = 0.0

                points.add(shapePoint)
            }

            // Only the last point gets the stored total distance; every earlier point stays at
            // 0.0. This line runs only when the counts match, and it throws if both counts are
            // zero.
            points.last().travelDist = totalTravelDist
        }
        return points
    }

    /**
     * Only the value 1 counts as true; any other integer reads as false.
     */
    private fun Cursor.readBoolean(idx: Int): Boolean = getInt(idx) == 1

    private fun addIdListRow(ids: Ref.ObjectRef<ArrayList<Int>?>, cursor: Cursor) {
        // The row must hold a non-null list, and its IDs are appended flat, so several rows merge
        // into one list.
        ids.element!!.addAll(cursor.readIntList(0)!!)
    }

    /**
     * Each entry must be a plain integer; a space around a comma, such as "1, 2", makes toInt
     * throw.
     */
    private fun Cursor.readIntList(idx: Int): List<Int>? = readStringList(idx)?.map { it.toInt() }

    private fun initShapeMap(shapes: Ref.ObjectRef<MutableMap<Int, List<ShapePoint>>?>) {
        shapes.element = LinkedHashMap()
    }

    /**
     * Null becomes null. An empty string splits into a single empty entry, so readIntList would
     * throw on it rather than return null.
     */
    private fun Cursor.readStringList(idx: Int) =
            if (isNull(idx)) null else getString(idx)?.split(",")?.takeIf { l -> l.isNotEmpty() }

    private fun addShapeRow(shapes: Ref.ObjectRef<MutableMap<Int, List<ShapePoint>>?>, cursor: Cursor) {
        val shapeID = cursor.getInt(0)
        // Shapes with no points are left out of the map entirely.
        getShapePoints(shapeID)?.let {
            shapes.element!!.put(shapeID, it)
        }
    }

    private fun initKeyList(keys: Ref.ObjectRef<ArrayList<Int>?>) {
        keys.element = ArrayList()
    }

    private fun addKeyRow(keys: Ref.ObjectRef<ArrayList<Int>?>, cursor: Cursor) {
        keys.element!!.add(cursor.getInt(0))
    }

    private fun initStopPointMap(stopPoints: Ref.ObjectRef<MutableMap<StopGroup, ArrayList<StopPoint>>?>) {
        stopPoints.element = LinkedHashMap()
    }

    private fun addStopPointRow(
        stopGroups: ArrayMap<Int, StopGroup>,
        placeMap: HashMap<Int, Place>,
        stopPoints: Ref.ObjectRef<MutableMap<StopGroup, ArrayList<StopPoint>>?>,
        cursor: Cursor
    ) {
        // Every stop row must reference a group that is already in stopGroups, or this throws.
        val stopGroup = stopGroups[cursor.getInt(3)]!!
        val placeID = cursor.getInt(13)
        // A place is built only the first time its ID is seen, so its bounds are queried once per
        // place across all rows of one query.
        val place = placeMap.getOrPut(placeID) {
            val newPlace = Place(
                placeID, cursor.getInt(14), cursor.getString(15), cursor.getString(16), cursor.getString(17),
                cursor.getDouble(18), cursor.getDouble(19), cursor.getDouble(20), cursor.getDouble(21),
                cursor.getFloat(22), cursor.getFloat(23),
                cursor.getInt(24), cursor.getInt(25), cursor.getInt(26),
                AgencyKeyLink.nullableIdSet(cursor.readIntList(27)!!)
            )
            // The bounds are taken from the parent place, and their order is min latitude, max
            // latitude, min longitude, max longitude.
            val bounds = getPlaceBounds(newPlace.parentPlaceID)
            if (bounds != null) {
                newPlace.minLatitude = bounds[0]
                newPlace.maxLatitude = bounds[1]
                newPlace.minLongitude = bounds[2]
                newPlace.maxLongitude = bounds[3]
            }
            newPlace
        }
        // Top-level places are their own parent. Otherwise the parent is cached in the same map,
        // and a missing parent row throws.
        val parent = if (place.isTopLevel) place else placeMap.getOrPut(place.parentPlaceID) { getParentPlace(place.parentPlaceID)!! }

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
            parent,
            AgencyKeyLink.nullableIdSet(cursor.readIntList(12)!!)
        )

        // Extra info may be absent, in which case it stays null rather than becoming an empty set.
        val extraInfoIDs = cursor.readIntList(9)
        stopPoint.extraInfo = extraInfoIDs?.let { AgencyKeyLink.idSet(it) }

        // Stop points are grouped under their StopGroup in the order rows arrive, because the map
        // is a LinkedHashMap.
        stopPoints.element!!
                .getOrPut(stopGroup) { ArrayList() }
                .add(stopPoint)
    }

    fun getStopGroupsByAgency(agencyID: Int, frequencyCheck: Boolean): List<StopGroupByPlaceWithoutStops>? {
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
                and (sg.agency_ids = '$agencyID'
                       or sg.agency_ids like '$agencyID,%'
                       or sg.agency_ids like '%,$agencyID'
                       or sg.agency_ids like '%,$agencyID,%'
                   )
            group by sg.id
            order by pi2.sort_order,  si.order_id
        """.trimIndent()

        val stopGroups = Ref.ObjectRef<ArrayList<StopGroupByPlaceWithoutStops>?>()
        val places = ArrayMap<Int, Place>()

        // The init lambda is passed separately from the per-row lambda, so an element left null by
        // it can be returned as null.
        runQuery(query, { initStopGroupsByAgency(stopGroups) }) { addStopGroupByAgencyRow(places, stopGroups, this) }

        // Loads the routes and agencies referenced by the found groups and their places
        if (!stopGroups.element.isNullOrEmpty()) {
            // Collects route IDs from every group, de-duplicated per group but not across groups;
            // groups whose relatedRoutes is null add nothing.
            loadRoutes(stopGroups.element!!.mapNotNull { stopGroup ->
                stopGroup.stopGroup.relatedRoutes?.toSet()
            }.flatten())

            // Agency IDs come from two sources, the places collected while reading rows and the
            // groups themselves, and both lists are loaded together in one call.
            val parentPlaceAgencies = places.map { it.value.agencies.toSet() }.flatten()
            val agencies = stopGroups.element!!.mapNotNull { stopGroup ->
                stopGroup.stopGroup.agencies?.toSet()
            }
            loadAgencies(listOf(parentPlaceAgencies, agencies.flatten()).flatten())
        }

        return stopGroups.element
    }

    fun getRouteTypes(): List<Int>? {
        val routeTypes = Ref.ObjectRef<ArrayList<Int>?>()
        runQuery("Select distinct(type) from route", { initRouteTypes(routeTypes) }) { addRouteTypeRow(routeTypes, this) }
        return routeTypes.element
    }

    fun getStopGroupsByPlaces(placeIDs: List<Int>, frequencyCheck: Boolean): List<StopGroupByPlaceWithoutStops>? {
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
            group by sg.id
            order by pi2.sort_order,  si.order_id
        """.trimIndent()

        val stopGroups = Ref.ObjectRef<ArrayList<StopGroupByPlaceWithoutStops>?>()
        val places = ArrayMap<Int, Place>()

        runQuery(query, { initStopGroupsByPlaces(stopGroups) }) { addStopGroupByPlacesRow(places, stopGroups, this) }

        // Loads the routes and agencies referenced by the found groups and their places
        if (!stopGroups.element.isNullOrEmpty()) {
            loadRoutes(stopGroups.element!!.mapNotNull { stopGroup ->
                stopGroup.stopGroup.relatedRoutes?.toSet()
            }.flatten())

            val parentPlaceAgencies = places.map { it.value.agencies.toSet() }.flatten()
            val agencies = stopGroups.element!!.mapNotNull { stopGroup ->
                stopGroup.stopGroup.agencies?.toSet()
            }
            loadAgencies(listOf(parentPlaceAgencies, agencies.flatten()).flatten())
        }

        return stopGroups.element
    }
}
