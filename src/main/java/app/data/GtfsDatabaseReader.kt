/*
 * Reads a read-only SQLite transit database and turns its rows into app objects: routes, agencies,
 * places, stop groups, stops, directions, departures, shapes and search results. Each public
 * method builds its SQL text and hands it to runTimedQuery. That call gets a cursor from runQuery,
 * runs an init lambda once when there is a first row, and then runs a per-row reader that appends
 * into a Ref holder or a captured local, so a null result means no rows, no database or a failed
 * query. After most lookups, loadRoutes and loadAgencies fill the route and agency caches on the
 * shared DatabaseHolder, recursing into parent and child keys, so getRoute and getAgency can
 * answer from cache. The holder is built with openDatabase as its factory, and openDatabase
 * refuses a file whose db_version is below 5.
 */
package app.data

import android.database.Cursor
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.location.Location
import androidx.collection.ArrayMap
import app.agency.AgencyCollection
import app.agency.AgencyKeyLink.Companion.toAgencyCollection
import app.agency.AgencyKeyLink.Companion.toNullableIdSet
import app.agency.NullableIdSet
import app.runtime.AppConfig
import app.crash.CrashReporter
import app.map2.Bounds
import app.map2.DurationSchedule
import app.map2.RouteBounds
import app.map2.RouteIndex
import app.map2.RouteIndex.RouteIndexHelper.isNullOrEmpty
import app.map2.Timetable
import app.maps.CoordinateDecoder
import app.maps.DateUtils
import app.model.route.RouteType
import app.model.route.VehicleGroup
import app.preferences.AppPreferences
import app.timetable.Direction
import app.timetable.GroupedStop
import app.timetable.Route
import app.timetable.ServiceDateInfo
import app.timetable.ShapePoint
import app.timetable.StopPoint
import app.timetable.StopTime
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.GtfsInfo
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.PlaceCoverage
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupByPlaceWithoutStops
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.jalterix.modul.gtfs.model.search.SearchAgencyResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchPlaceResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchRouteResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchStopResult
import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult
import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult.Meta
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import io.requery.android.database.sqlite.SQLiteDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef
import log.LogFacade
import okhttp3.internal.closeQuietly

/**
 * Keeps no per-call state of its own. Each query builds fresh result holders, while dateFormat,
 * the database holder and the route, agency and coordinate caches on that holder are shared by
 * every call.
 */
object GtfsDatabaseReader {

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * These factories give a holder its empty collection. runTimedQuery calls them through
     * onLoaded only after the cursor has reached a first row, so a holder that is still null
     * afterwards means the query returned no rows or failed.
     */
    private fun newTripList(target: Ref.ObjectRef<ArrayList<Direction>?>) {
        target.element = ArrayList<Direction>()
    }

    private fun newPlaceList(target: Ref.ObjectRef<ArrayList<Place>?>) {
        target.element = ArrayList<Place>()
    }

    private fun newStopGroupList(target: Ref.ObjectRef<ArrayList<StopGroup>?>) {
        target.element = ArrayList<StopGroup>()
    }

    private fun newStopGroupMap(target: Ref.ObjectRef<ArrayMap<Int, StopGroup>?>) {
        target.element = ArrayMap<Int, StopGroup>()
    }

    private fun newGtfsInfoList(target: Ref.ObjectRef<ArrayList<GtfsInfo>?>) {
        target.element = ArrayList<GtfsInfo>()
    }

    private fun newStopSetMap(target: Ref.ObjectRef<ArrayMap<Int, List<GroupedStop>>?>) {
        target.element = ArrayMap<Int, List<GroupedStop>>()
    }

    private fun newLinkedStopMap(target: Ref.ObjectRef<LinkedHashMap<Int, GroupedStop>?>) {
        target.element = LinkedHashMap<Int, GroupedStop>()
    }

    /**
     * Reads columns 0 to 3 as nullable doubles and builds Bounds only when none of them is SQL
     * NULL. Min/max aggregates over an empty table return NULLs, so an empty table gives null here
     * rather than a Bounds made of zeros.
     */
    private fun readBounds(cursor: Cursor): Bounds? {
        val minLat = if (cursor.isNull(0)) null else cursor.getDouble(0)
        val maxLng = if (cursor.isNull(1)) null else cursor.getDouble(1)
        val maxLat = if (cursor.isNull(2)) null else cursor.getDouble(2)
        val minLng = if (cursor.isNull(3)) null else cursor.getDouble(3)
        return if (minLat != null && maxLng != null && maxLat != null && minLng != null) Bounds(
            minLat, maxLng, maxLat, minLng
        ) else null
    }

    /**
     * Follows the same null rule as readBounds. Both pass columns 0 to 3 to Bounds in column
     * order; only the local names differ.
     */
    private fun readExtent(cursor: Cursor): Bounds? {
        val minLat = if (cursor.isNull(0)) null else cursor.getDouble(0)
        val minLng = if (cursor.isNull(1)) null else cursor.getDouble(1)
        val maxLat = if (cursor.isNull(2)) null else cursor.getDouble(2)
        val maxLng = if (cursor.isNull(3)) null else cursor.getDouble(3)
        return if (minLat != null && minLng != null && maxLat != null && maxLng != null) Bounds(
            minLat, minLng, maxLat, maxLng
        ) else null
    }

    /**
     * Builds one Direction from a row of the getDirections query. The stops come from the base
     * stop set in column 1, fetched at most once per base id through stopSetMap. When the row's
     * own stop set differs from the base, those stops are renumbered for it. The final list must
     * hold exactly stop_count stops, or the RuntimeException propagates out of getDirections and
     * no list is returned.
     */
    private fun readTrip(
        stopSetMap: ArrayMap<Int, List<GroupedStop>>,
        tripsRef: Ref.ObjectRef<ArrayList<Direction>?>,
        routeKey: Int,
        originRef: Ref.ObjectRef<Location?>,
        cursor: Cursor
    ) {
        // Columns 15 and 16 are the start and terminal stop keys. Each is resolved to a place, and
        // a nested place also to its parent, with one query each. Any lookup that finds nothing
        // throws through !!.
        val fromPlaceKey = cursor.getInt(15)
        val toPlaceKey = cursor.getInt(16)
        val fromPlace = getPlaceByStopKey(fromPlaceKey)!!
        val toPlace = getPlaceByStopKey(toPlaceKey)!!
        val fromParent = if (fromPlace.isTopLevel) fromPlace else getParentPlace(fromPlace.parentPlaceID)!!
        val toParent = if (toPlace.isTopLevel) toPlace else getParentPlace(toPlace.parentPlaceID)!!
        // The exclude and include lists come from group_concat subqueries, so each is null when
        // the stop set has no such rows.
        val excludedSequenceList = cursor.readIntList(17)
        val includedSequenceList = cursor.readIntList(18)
        val routeStopCount = cursor.getInt(19)
        val stopSetId = cursor.getInt(0)
        val baseStopSetId = cursor.getInt(1)
        val fromStop = cursor.getInt(2)
        val toStop = cursor.getInt(3)
        val exceptionType = cursor.getInt(4)
        // The parent and child stop set columns are comma-separated ids. SQL NULL gives null, but
        // every piece of a non-null value must parse as an Int, or toInt throws.
        val firstIdList = (if (cursor.isNull(5)) null else cursor.getString(5))
            ?.split(",")
            ?.map { it.toInt() }
        val secondIdList = (if (cursor.isNull(6)) null else cursor.getString(6))
            ?.split(",")
            ?.map { it.toInt() }
        val variantIndex = cursor.getInt(7)
        val maxSequence = cursor.getInt(8)
        val headsign = cursor.getString(9)
        // Column 13 holds one delta time per kept stop as a single comma-separated string, indexed
        // by zero-based position. The column must not be NULL.
        val deltaArrays = splitCommas(cursor.getString(13))
        // The cache lives only for one getDirections call. Directions that share a base stop set
        // reuse the first fetched list, which was filtered with the first direction's exclude and
        // include lists and delta times.
        var stops = stopSetMap.get(baseStopSetId) ?: getStopSetDetails(
            baseStopSetId,
            routeKey,
            originRef.element,
            deltaArrays,
            excludedSequenceList?.joinToString(","),
            includedSequenceList?.joinToString(",")
        )!!.also { stopSetMap.put(baseStopSetId, it) }
        if (stopSetId != baseStopSetId) {
            // The stops belong to another stop set: renumber them for this one, skipping
            // excluded sequences unless they are also explicitly included.
            val adjustedStops = ArrayList<GroupedStop>()
            // sequence counts kept stops from 0 and also indexes deltaArrays. group rises by one
            // each time the base groupSequence changes between kept stops. Example: kept stops
            // with base groups 3, 3, 5 get groups 1, 1, 2 and sequences 0, 1, 2.
            var sequence = 0
            var group = 0
            // baseGroup starts as null, so the first kept stop always opens group 1.
            var baseGroup: Int? = null
            for (stop in stops) {
                // A stop is dropped only when its sequence is excluded and not also included.
                // Absent lists count as "not listed".
                val excluded = excludedSequenceList?.contains(stop.sequence)
                    ?: false
                val included = includedSequenceList?.contains(stop.sequence) ?: false
                if (!excluded || included) {
                    if (baseGroup != stop.groupSequence) {
                        group++
                        baseGroup = stop.groupSequence
                    }
                    val nextSequence = sequence + 1
                    val adjustedStop = stop.withIndexes(
                        sequence,
                        stopSetId,
                        nextSequence,
                        group,
                        stop.groupParentSequence
                    )
                    // The delta list is read at the new zero-based sequence, so it needs at least
                    // as many entries as there are kept stops.
                    adjustedStop.parseElapsedTime(deltaArrays[sequence])
                    adjustedStops.add(adjustedStop)
                    // Kept stops beyond routeStopCount are cut off, so an over-long base set can
                    // still pass the size check below.
                    if (adjustedStops.size == routeStopCount) {
                        break
                    }
                    sequence = nextSequence
                }
            }
            stops = adjustedStops.toList()
        }
        // This check also covers the cached or freshly fetched list when no renumbering happens,
        // so a base set whose length differs from stop_count fails here.
        if (stops.size != routeStopCount) {
            throw RuntimeException(
                "Invalid stop count at stop_set_id => " + stopSetId.toString() + " target_cize => " + routeStopCount + " actual_size => " + stops.size
            )
        }
        // Columns 4 and 14 are stored as integers and become booleans by comparing with 1, so any
        // other value reads as false.
        val direction = Direction(
            stopSetId,
            baseStopSetId,
            fromStop,
            toStop,
            exceptionType == 1,
            firstIdList,
            secondIdList,
            variantIndex,
            cursor.getInt(14) == 1,
            fromPlace,
            toPlace,
            fromParent,
            toParent
        )
        direction.stops = stops
        direction.maxSequence = maxSequence
        direction.tripCount = cursor.getInt(8)
        direction.shapeId = cursor.getInt(12)
        direction.headsign = headsign
        // The date query covers this stop set plus every id in childStopSetIds, combined per date
        // by getDirectionDates. This is one extra query per direction.
        direction.dates = getDirectionDates(
                arrayListOf(direction.stopSetId)
                    .apply { direction.childStopSetIds?.let { this.addAll(it) } },
                direction.lineId
            )
        val isMain = cursor.getInt(10) == 1
        val isGarage = cursor.getInt(11) == 1
        // Garage takes precedence over main: main 1 with garage 1 gives GARAGE, main 1 with garage
        // 0 gives MAIN, and both 0 gives OTHER.
        direction.vehicleGroup = if (isMain && !isGarage) VehicleGroup.MAIN
            else if (isGarage) VehicleGroup.GARAGE
            else VehicleGroup.OTHER
        // True when the stops' placeParent ids contain at least two distinct values.
        direction.hasMultipleAgencies = LinkedHashSet(direction.stops.map { it.placeParent.id }).size > 1
        tripsRef.element!!.add(direction)
    }

    /**
     * Builds a GroupedStop from a getStopSetDetails row. Its first constructor argument is the
     * list's current size, so row order decides that index. Columns 18 to 32 hold the stop's place
     * in the same order the other place readers use. Column 32 must not be NULL, or !! throws.
     */
    private fun readStopTime(
        stopsRef: Ref.ObjectRef<ArrayList<GroupedStop>?>,
        deltaTimes: List<String>,
        originLocation: Location?,
        cursor: Cursor
    ) {
        val stopParent = Place(
            cursor.getInt(18),
            cursor.getInt(19),
            cursor.getString(20),
            cursor.getString(21),
            cursor.getString(22),
            cursor.getDouble(23),
            cursor.getDouble(24),
            cursor.getDouble(25),
            cursor.getDouble(26),
            cursor.getFloat(27),
            cursor.getFloat(28),
            cursor.getInt(29),
            cursor.getInt(30),
            cursor.getInt(31),
            cursor.readIntList(32)!!.toAgencyCollection()
        )
        findPlaceCoordinates(stopParent.parentPlaceID)?.let { coordinates ->
            stopParent.bestValue = coordinates[0]
            stopParent.worstValue = coordinates[1]
            stopParent.lastValue = coordinates[2]
            stopParent.tempValue = coordinates[3]
        }
        // A nested place costs one more query for its parent. getParentPlace also loads that
        // parent's agencies into the cache.
        val rootParent = if (stopParent.isTopLevel) stopParent else getParentPlace(stopParent.parentPlaceID)!!
        val stop = GroupedStop(
            stopsRef.element!!.size,
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getInt(2),
            cursor.getInt(3),
            cursor.getInt(15),
            cursor.getInt(4),
            cursor.getInt(6),
            cursor.getInt(7),
            cursor.getString(5),
            cursor.getString(8),
            cursor.getString(9),
            cursor.getString(10),
            cursor.getDouble(11),
            cursor.getDouble(12),
            cursor.getInt(16),
            cursor.getString(13),
            stopParent,
            rootParent,
            cursor.readIntList(17)!!.toAgencyCollection(),
            false,
            false
        )
        // The delta list is zero-based and is read at stop.sequence minus one, so a stop whose
        // sequence is 1 takes the first delta. The list must be at least as long as the largest
        // sequence.
        stop.parseElapsedTime(deltaTimes[stop.sequence - 1])
        // Distance is computed only when a location is supplied. getDirections passes a holder
        // whose element is never set, so stops built through readTrip get no distance.
        originLocation?.let { stop.distanceFrom(it, true) }
        // Column 14 is the stop group's related_routes list. getStopSetDetails later loads those
        // routes from extraInfo.
        stop.extraInfo = cursor.readIntList(14)?.let { it.toNullableIdSet() }
        stopsRef.element!!.add(stop)
    }

    /**
     * Reads a place row whose column 15 is the computed distance alias and stores it in
     * cachedDistance. findNearbyPlaces selects the distance expression last to match this layout.
     */
    private fun readPlace(placesRef: Ref.ObjectRef<ArrayList<Place>?>, cursor: Cursor) {
        val place = Place(
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            cursor.getDouble(5),
            cursor.getDouble(6),
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getFloat(9),
            cursor.getFloat(10),
            cursor.getInt(11),
            cursor.getInt(12),
            cursor.getInt(13),
            cursor.readIntList(14)!!.toAgencyCollection()
        )
        place.cachedDistance = cursor.getFloat(15)
        findPlaceCoordinates(place.parentPlaceID)?.let { coordinates ->
            place.bestValue = coordinates[0]
            place.worstValue = coordinates[1]
            place.lastValue = coordinates[2]
            place.tempValue = coordinates[3]
        }
        placesRef.element!!.add(place)
    }

    /**
     * Appends in row order, so the caller gets the order in which SQLite returned the rows.
     */
    private fun readStopGroupIntoList(stopsRef: Ref.ObjectRef<ArrayList<StopGroup>?>, cursor: Cursor) {
        val stopGroup = StopGroup(
            cursor.getInt(0),
            cursor.getDouble(1),
            cursor.getDouble(2),
            cursor.getInt(3),
            cursor.getFloat(4),
            cursor.getFloat(5),
            cursor.readIntList(6)?.let { it.toNullableIdSet() },
            cursor.readIntList(7)?.let { it.toAgencyCollection() }
        )
        stopsRef.element!!.add(stopGroup)
    }

    /**
     * Keys each group by its id so that later stop rows can find their group through the id in
     * their own column 3. A repeated id replaces the earlier entry.
     */
    private fun readStopGroupIntoMap(stopsRef: Ref.ObjectRef<ArrayMap<Int, StopGroup>?>, cursor: Cursor) {
        val key = cursor.getInt(0)
        val stopGroup = StopGroup(
            key,
            cursor.getDouble(1),
            cursor.getDouble(2),
            cursor.getInt(3),
            cursor.getFloat(4),
            cursor.getFloat(5),
            cursor.readIntList(6)?.let { it.toNullableIdSet() },
            cursor.readIntList(7)?.let { it.toAgencyCollection() }
        )
        stopsRef.element!!.put(key, stopGroup)
    }

    /**
     * Works like readStopGroupIntoMap and also stores column 8, the distance expression in
     * kilometres, as cachedDistance.
     */
    private fun readStopGroupWithScale(stopsRef: Ref.ObjectRef<ArrayMap<Int, StopGroup>?>, cursor: Cursor) {
        val key = cursor.getInt(0)
        val stopGroup = StopGroup(
            key,
            cursor.getDouble(1),
            cursor.getDouble(2),
            cursor.getInt(3),
            cursor.getFloat(4),
            cursor.getFloat(5),
            cursor.readIntList(6)?.let { it.toNullableIdSet() },
            cursor.readIntList(7)?.let { it.toAgencyCollection() }
        )
        stopGroup.cachedDistance = cursor.getFloat(8)
        stopsRef.element!!.put(key, stopGroup)
    }

    /**
     * Columns 6, 8 and 9 may be NULL: trim_to_days and the min/max trip bounds of the feed's
     * routes.
     */
    private fun readGtfsInfo(infoRef: Ref.ObjectRef<ArrayList<GtfsInfo>?>, cursor: Cursor) {
        infoRef.element!!.add(
            GtfsInfo(
                cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getInt(4),
                cursor.getString(5),
                if (cursor.isNull(6)) null else cursor.getInt(6),
                cursor.getInt(7),
                if (cursor.isNull(8)) null else cursor.getString(8),
                if (cursor.isNull(9)) null else cursor.getString(9)
            )
        )
    }

    /**
     * This is the shared query loop. runQuery hands back a cursor already on its first row, or
     * null when there are no rows, no open database or a caught failure. In the null case neither
     * onLoaded nor the looper runs. The do/while handles the first row before calling moveToNext,
     * which is why the cursor must arrive positioned.
     */
    private fun runTimedQuery(
        query: String,
        onLoaded: (() -> Unit)? = null,
        tag: String? = null,
        looper: (Cursor) -> Unit
    ) {
        val startedAt = System.currentTimeMillis()
        // A non-null tag adds a "before" log line and labels both timing lines. The SQL text
        // itself is logged at debug level with its whitespace collapsed.
        if (tag != null) {
            LogFacade.warn({ "GtfsDatabaseReader" }) {
                "tag => " + tag + "\t(before)"
            }
        }
        LogFacade.debug({ "GtfsDatabaseReader" }) {
            "'" + query.normalizeWhitespace() + "'"
        }
        // The error-level line reports only the SQL time up to the first row. The warn-level line
        // after close reports the total time including all row reading.
        runQuery(query)?.let { cursor ->
            LogFacade.error({ "GtfsDatabaseReader" }) {
                "Sql time => " + (System.currentTimeMillis() - startedAt).toString() + " " + (if (tag != null) "tag => $tag" else "")
            }
            onLoaded?.invoke()
            do {
                looper(cursor)
            } while (cursor.moveToNext())
            cursor.close()
            LogFacade.warn({ "GtfsDatabaseReader" }) {
                "Elapsed time => " + (System.currentTimeMillis() - startedAt).toString() + " " + (if (tag != null) "tag => $tag" else "")
            }
        }
    }

    /** [runTimedQuery] with the row reader taking the cursor as its receiver. */
    private fun runQuery(query: String, onLoaded: (() -> Unit)?, tag: String? = null, looper: Cursor.() -> Unit) =
        runTimedQuery(query, onLoaded, tag) { it.looper() }

    /** [runTimedQuery] on this SQL text. */
    private fun String.runTimedQuery(tag: String? = null, onInit: () -> Unit, looper: (Cursor) -> Unit) =
        runTimedQuery(this, onInit, tag, looper)

    /** Reads the first row of this SQL text, or gives null when there is none. */
    private fun <T> String.queryWithTiming(tag: String? = null, reader: (Cursor) -> T): T? {
        var result: T? = null
        var read = false
        // The cursor is still walked to its end after the first row, but the flag turns later rows
        // into no-ops, so reader runs at most once.
        runTimedQuery(this, null, tag) { if (!read) { read = true; result = reader(it) } }
        return result
    }

    /** Reads the first row of [query], or gives null when there is none. */
    private fun <T> queryFirst(query: String, reader: Cursor.() -> T): T? = query.queryWithTiming { it.reader() }

    /** Reads a stop group with its stop name, stop frequency and place, as the stop-list queries select them. */
    private fun readStopGroupByPlace(
        places: ArrayMap<Int, Place>,
        holder: ObjectRef<ArrayList<StopGroupByPlaceWithoutStops>?>,
        query: String,
        cursor: Cursor
    ) {
        // Columns 0 to 7 are the stop group, columns 8 and 9 the stop name and summed stop
        // frequency, and columns 10 to 24 the stop's place.
        val stopGroup = StopGroup(
            cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3),
            cursor.getFloat(4), cursor.getFloat(5),
            cursor.readIntList(6)?.toNullableIdSet(), cursor.readIntList(7)?.toAgencyCollection()
        )
        // places caches by id across the whole query, so rows that share a place reuse one Place
        // object. The parent of a nested place is fetched once and stored in the same map.
        val place = places.getOrPut(cursor.getInt(10)) {
            Place(
                cursor.getInt(10), cursor.getInt(11), cursor.getString(12), cursor.getString(13),
                cursor.getString(14), cursor.getDouble(15), cursor.getDouble(16), cursor.getDouble(17),
                cursor.getDouble(18), cursor.getFloat(19), cursor.getFloat(20), cursor.getInt(21),
                cursor.getInt(22), cursor.getInt(23), cursor.readIntList(24)!!.toAgencyCollection()
            )
        }
        val placeParent = if (place.isTopLevel) place
        else places.getOrPut(place.parentPlaceID) { getParentPlace(place.parentPlaceID)!! }
        // Each result keeps the full SQL text that produced it, passed in as query.
        holder.element!!.add(
            StopGroupByPlaceWithoutStops(query, stopGroup, cursor.getString(8), cursor.getInt(9), place, placeParent)
        )
    }



    /**
     * The yyyyMMdd pattern matches the integer date keys in calendar_date and direction_dates.
     * This lets readDeparture parse an Int date, add a day and turn it back into an Int.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    /**
     * A single holder serves every query. Apart from the database it carries the route cache, the
     * agency cache and the cached coordinate bounds used below.
     */
    private val database = DatabaseHolder { openDatabase() }

    @JvmStatic
    val databaseHolder: DatabaseHolder
        get() = database

    /**
     * Every exception is reported. A corrupt-database error makes GtfsDatabaseManager drop the
     * cached file. Other errors are rethrown only in debug builds, so in release builds they
     * become null and callers see an empty result. moveToFirst returning false (no rows) also
     * becomes null.
     */
    private fun runQuery(query: String): Cursor? =
        runCatching {
            database.value?.takeIf { it.isOpen }?.query(query)?.takeIf { it.moveToFirst() }
        }.onFailure { e ->
            CrashReporter.report(e)
            when (e) {
                is SQLiteDatabaseCorruptException ->
                    GtfsDatabaseManager.forceDeleteCached(false)

                else ->
                    if (AppConfig.isDebug) throw e
            }
        }.getOrNull()

    /**
     * With prefix "cd." and operator ">=", this gives "cd.date >= " followed by the integer date.
     */
    private fun dateCondition(linkPrefix: String, operator: String, date: Int): String {
        return "${linkPrefix}date $operator $date"
    }

    // agency list

    private fun initAgencyList(holder: ObjectRef<MutableList<SearchAgencyResult>?>) {
        holder.element = mutableListOf()
    }

    /**
     * getAgency is called with findWhenNull true, so an uncached agency costs one query, and an id
     * with no agency row throws.
     */
    private fun readAgencyResult(holder: ObjectRef<MutableList<SearchAgencyResult>?>, cursor: Cursor) {
        holder.element!!.add(
            SearchAgencyResult(
                meta = GtfsSearchResult.Meta(
                    isEquals = cursor.readBoolean(0),
                    isStartsWith = cursor.readBoolean(1),
                    isEndsWith = cursor.readBoolean(2),
                    isContains = cursor.readBoolean(3)
                ),
                value = cursor.getString(4),
                agency = getAgency(cursor.getInt(5), true)
            )
        )
    }

    /**
     * Computes great-circle distance with the spherical law of cosines on a 6371 radius, so the
     * result is in kilometres. The origin coordinates are written into the SQL as literals, and
     * the SQL needs acos, cos, sin and radians as functions. For the origin point itself the acos
     * argument is 1, which gives 0.
     */
    private fun distanceExpression(
        location: Pair<Double, Double>,
        latName: String,
        lonName: String,
        asName: String = "distance"
    ): String {
        val latPos = location.first
        val lngPos = location.second
        return "(6371 * acos(cos (radians(${latPos})) * cos(radians(${latName})) * cos(radians(${lonName}) - radians(${lngPos})) + sin(radians(${latPos})) * sin(radians(${latName})))) AS $asName"
    }

    /**
     * Marks exact, prefix, suffix and substring matches separately and sorts rows in that order.
     * When containsEnabled is false the contains column is the constant 0, so only the other three
     * kinds can qualify. Only agencies whose parent_id equals their id are returned, and
     * withPlaceIDs narrows them by place_id when given.
     */
    private fun searchAgencies(
        column: String,
        value: String,
        containsEnabled: Boolean,
        withPlaceIDs: List<Int>?
    ): List<SearchAgencyResult>? {
        val result = ObjectRef<MutableList<SearchAgencyResult>?>()
        // quotes are doubled so the search text stays inside its SQL literals
        val escapedValue = value.replace("'", "''")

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

    /**
     * Matches only top-level places (id equal to parent_id) with frequency above 0. A limit of 0
     * or less adds no LIMIT clause. Ties within a match kind are ordered by sort_order.
     */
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

        // All agencies of the found places are loaded in one batch, so the returned results can
        // resolve them from the agency cache.
        val placeAgencyIDs = result.element?.flatMap { x -> x.place.agencies.ids }
        placeAgencyIDs?.let { loadAgencies(it) }

        return result.element
    }

    private fun initPlaceList(holder: ObjectRef<MutableList<SearchPlaceResult>?>) {
        holder.element = mutableListOf()
    }

    private fun readPlaceResult(holder: ObjectRef<MutableList<SearchPlaceResult>?>, cursor: Cursor) {
        holder.element!!.add(
            SearchPlaceResult(
                meta = GtfsSearchResult.Meta(
                    isEquals = cursor.readBoolean(0),
                    isStartsWith = cursor.readBoolean(1),
                    isEndsWith = cursor.readBoolean(2),
                    isContains = cursor.readBoolean(3)
                ),
                value = cursor.getString(4),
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
                    radiusAvg_m = cursor.getFloat(14),
                    radiusMed_m = cursor.getFloat(15),
                    sortOrder = cursor.getInt(16),
                    frequency = cursor.getInt(17),
                    coverage = cursor.getInt(18),
                    agencies = cursor.readIntList(19)!!.toAgencyCollection()
                )
            )
        )
    }

    /**
     * Used by findNearestStopGroupsWithStops. The group id in column 3 must be one of the nearest
     * groups, which holds because the stop query filters on those same ids. Stops are appended to
     * their group's list in row order, which the query sorts by distance.
     */
    private fun readGroupStop(
        groups: androidx.collection.ArrayMap<Int, StopGroup>,
        places: HashMap<Int, Place>,
        holder: ObjectRef<MutableMap<StopGroup, ArrayList<StopPoint>>?>,
        cursor: Cursor
    ) {
        val group = groups[cursor.getInt(3)]!!
        val placeID = cursor.getInt(13)
        // New places are built from columns 13 to 27 and cached per call. The parent of a nested
        // place comes from getPlace and is stored in the same map, so each place is queried at
        // most once.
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
                radiusAvg_m = cursor.getFloat(22),
                radiusMed_m = cursor.getFloat(23),
                sortOrder = cursor.getInt(24),
                frequency = cursor.getInt(25),
                coverage = cursor.getInt(26),
                agencies = cursor.readIntList(27)!!.toAgencyCollection()
            ).also { newPlace ->
                findPlaceCoordinates(newPlace.parentPlaceID)?.let { bounds ->
                    newPlace.minLatitude = bounds[0]
                    newPlace.minLongitude = bounds[1]
                    newPlace.maxLatitude = bounds[2]
                    newPlace.maxLongitude = bounds[3]
                }
            }
        }
        val parentPlace = if (place.isTopLevel) {
            place
        } else {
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
            cursor.readIntList(12)!!.toAgencyCollection()
        )
        // Column 9 is the group's related_routes list and column 28 the stop's distance in
        // kilometres.
        stopPoint.extraInfo = cursor.readIntList(9)?.let { it.toNullableIdSet() }
        stopPoint.lastDistance = cursor.getFloat(28)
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

    /**
     * Gives each departure a calendar date. serviceDate carries the last assigned date from row to
     * row, and no row is dated before its own date column. A drop from hour 23 to hour 0 between
     * consecutive rows counts as passing midnight. Example: one departure at 23:50 on day D
     * followed by one at 00:05 on day D gives the second departure day D+1.
     */
    private fun readDeparture(date: Int, holder: ObjectRef<DurationSchedule?>, serviceDate: IntRef, cursor: Cursor) {
        // This is -1 while the schedule is empty, so the first row can never count as a midnight
        // crossing.
        val previousHour = holder.element!!.lastEntry?.getDepartureHour() ?: -1
        val hour = cursor.getInt(8)
        val rowDate = cursor.getInt(0)
        val departureDate: Int
        // a departure at hour 0 right after one at hour 23 runs on the following day
        if (previousHour == 23 && hour == 0) {
            val calendar = DateUtils.newCalendar()
            // The day after is computed from the previous departure's date, but never falls before
            // the row's own date. For example, 20240131 becomes 20240201 through the calendar
            // rollover.
            calendar.time = dateFormat.parse(serviceDate.element.toString())!!
            calendar.add(Calendar.DATE, 1)
            departureDate = maxOf(dateFormat.format(calendar.time).toInt(), rowDate)
            // Stored so that later rows of the same service day reuse the shifted date.
            serviceDate.element = departureDate
        } else {
            // Without a crossing, the date stays at the later of the carried date and the row's
            // date. A row from a later day therefore moves the carried date forward.
            departureDate = maxOf(serviceDate.element, rowDate)
            serviceDate.element = departureDate
        }
        // Columns 14 to 17 become null when the column is NULL, otherwise true only for the value
        // 1.
        val departure = StopTime(
            rowDate,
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
        departure.initCalendars()
        // A false result from add aborts the whole load with an exception instead of silently
        // dropping a departure.
        if (!holder.element!!.add(departure)) {
            throw RuntimeException("Error while add trip departure")
        }
        // prepare runs once per added row here, and findTripsByStops calls it once more after the
        // loop.
        holder.element!!.prepare()
    }

    /**
     * The group_concat columns are NULL when no rows matched, which gives null lists. Only the
     * first column is parsed to Ints; the other two stay strings.
     */
    private fun readIdLists(
        callback: (List<Int>?, List<String>?, List<String>?) -> Unit,
        cursor: Cursor
    ) {
        val ids = cursor.getString(0)?.split(",")?.map { it.toInt() }
        val secondColumn = cursor.getString(1)?.split(",")
        val thirdColumn = cursor.getString(2)?.split(",")
        callback(ids, secondColumn, thirdColumn)
    }

    /**
     * Builds the derived table of stops per stop set. Sequences are re-ranked per stop set with
     * dense_rank after filtering, so they start at 1 with no gaps, while parent_sequence keeps the
     * raw value. The CASE filters by the exclusion list when one exists, otherwise by the
     * inclusion list, otherwise by the raw sequence value, which SQLite treats as true when it is
     * nonzero.
     */
    private fun stopSetQuery(routeKey: Int?, stopSetIDs: Set<Int>?): String {
        val conditions = listOfNotNull(
            if (routeKey == null) null else "d.route_key = $routeKey",
            if (!stopSetIDs.isNullOrEmpty()) "d.stop_set_id IN(${stopSetIDs.joinToString(",")})" else null
        ).takeIf { it.isNotEmpty() }
        // Example: routeKey 7 with ids {3, 4} gives " and d.route_key = 7 and d.stop_set_id
        // IN(3,4)". With neither one, the filter is empty.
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

    /**
     * Works for any element type because only the holder's element is replaced. The callers' later
     * casts to ArrayList rely on mutableListOf giving an ArrayList on the JVM.
     */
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


    /**
     * Groups by route key so each route appears once, with its place ids joined by group_concat.
     * Searches on the short-name columns also drop dynamic routes. Rows are sorted by
     * RouteType.typeOrderClause first and by match kind second. When withPlaceIDs is given, only
     * route_places rows for those ids join, so the places column lists just those ids.
     */
    private fun searchRoutesByColumn(
        column: String,
        value: String,
        containsEnabled: Boolean,
        withPlaceIDs: List<Int>?,
    ): List<SearchRouteResult>? {
        val returnValue = Ref.ObjectRef<Any?>()
        // Quotes are doubled so the search text stays a string literal in the query.
        val safeValue = value.replace("'", "''")
        val containsCase =
            if (containsEnabled) "case when r.$column like '%$safeValue%' then 1 else 0 end" else "0"
        val orderBy = RouteType.typeOrderClause
        val dynamicRouteFilter =
            if (column != "short_name" && column != "short_name_normalized") "" else "and r.dynamic_route = 0"
        runQuery(
            """
            select 	
            	(case when r.$column = '$safeValue' then 1 else 0 end) v_equals,
            	(case when r.$column like '$safeValue%' then 1 else 0 end) v_starts_with,
            	(case when r.$column like '%$safeValue' then 1 else 0 end) v_ends_with,
            	($containsCase) v_contains,

                r.$column,
                r.key, group_concat(rp.place_id) as places
            from route r, route_places rp
            where r.key = rp.route_key
            	and (v_equals = 1 or v_starts_with = 1 or v_ends_with = 1 or v_contains = 1)
                $dynamicRouteFilter
                ${if (withPlaceIDs.isNullOrEmpty()) "" else "and rp.place_id in (${withPlaceIDs.joinToString(",")})"}
            group by r.key
            order by $orderBy,
            	v_equals = 1 desc, v_starts_with = 1 desc, v_ends_with = 1 desc, v_contains = 1 desc
            """.trimIndent(),
            { newSearchList(returnValue) },
        ) { addRouteResult(returnValue, this) }
        @Suppress("UNCHECKED_CAST")
        return returnValue.element as List<SearchRouteResult>?
    }

    /**
     * There is no containsEnabled switch here: substring matches always count. Ties are broken by
     * the stop info order_id.
     */
    private fun searchStopsByColumn(
        column: String,
        value: String,
        withPlaceIDs: List<Int>?,
    ): List<SearchStopResult>? {
        val returnValue = Ref.ObjectRef<Any?>()
        // Quotes are doubled so the search text stays a string literal in the query.
        val safeValue = value.replace("'", "''")
        val query = """
            select
                (case when si.$column = '$safeValue' then 1 else 0 end) v_equals,
                (case when si.$column like '$safeValue%' then 1 else 0 end) v_starts_with,
                (case when si.$column like '%$safeValue' then 1 else 0 end) v_ends_with,
                (case when si.$column like '%$safeValue%' then 1 else 0 end) v_contains,
                si.$column,
                s.key, s.id, s.info_id, s.group_id, si.name, si.normalized_name, s.description, s.latitude, s.longitude,
                s.place_id, s.frequency, s.enter_exit, s.agency_ids
            from stop s, stop_info si
            where s.info_id = si.id
                and (v_equals = 1 or v_starts_with = 1 or v_ends_with = 1 or v_contains = 1)
                ${if (withPlaceIDs.isNullOrEmpty()) "" else "and s.place_id in (${withPlaceIDs.joinToString(",")})"}
            order by v_equals = 1 desc, v_starts_with = 1 desc, v_ends_with = 1 desc, v_contains = 1 desc,
                order_id
            """.trimIndent()
        // The cache lives for one search, so rows that share a place or parent cost at most one
        // query per place id.
        val cache = HashMap<Int, Place>()
        runQuery(query, { newStopResultList(returnValue) }) { addStopResult(cache, returnValue, this) }
        @Suppress("UNCHECKED_CAST")
        return returnValue.element as List<SearchStopResult>?
    }

    /**
     * The place in column 14 is required; a place id with no row throws through !!. A nested
     * place's parent is resolved through getParentPlace and cached under the parent's id.
     */
    private fun addStopResult(
        cache: HashMap<Int, Place>,
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        val placeID = cursor.getInt(14)
        val place = cache[placeID]
            ?: getPlace(placeID)!!
            .also { cache[placeID] = it }
        val parentPlace = if (place.isTopLevel) place
        else cache[place.parentPlaceID]
            ?: getParentPlace(place.parentPlaceID)!!
            .also { cache[place.parentPlaceID] = it }

        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<SearchStopResult>)
            .add(
                SearchStopResult(
                    Meta(
                        cursor.readBoolean(0),
                        cursor.readBoolean(1),
                        cursor.readBoolean(2),
                        cursor.readBoolean(3),
                    ),
                    cursor.getString(4),
                    StopPoint(
                        cursor.getInt(5),
                        cursor.getInt(7),
                        cursor.getString(6),
                        cursor.getInt(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        if (cursor.isNull(11)) null else cursor.getString(11),
                        cursor.getDouble(12),
                        cursor.getDouble(13),
                        cursor.getInt(15),
                        if (cursor.isNull(16)) null else cursor.getString(16),
                        place,
                        parentPlace,
                        cursor.readIntList(17)!!.toAgencyCollection(),
                    )
                )
            )
    }

    private fun newStopResultList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<SearchStopResult>()
    }

    private fun newSearchList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<SearchRouteResult>()
    }

    private fun addRouteResult(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        // getRoute runs getRoutes for this key when the route is not cached yet, so each uncached
        // result row costs its own query.
        val route = getRoute(cursor.getInt(5), true)
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<SearchRouteResult>)
            .add(
                SearchRouteResult(
                    Meta(
                        cursor.readBoolean(0),
                        cursor.readBoolean(1),
                        cursor.readBoolean(2),
                        cursor.readBoolean(3),
                    ),
                    cursor.getString(4),
                    route,
                    cursor.readIntList(6)!!,
                )
            )
    }

    private fun addStopPlace(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Place>)
            .add(
                Place(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getDouble(7),
                    cursor.getDouble(8),
                    cursor.getFloat(9),
                    cursor.getFloat(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.readIntList(14)!!.toAgencyCollection(),
                ).also {
                    it.cachedDistance = cursor.getFloat(15)

                    findPlaceCoordinates(it.parentPlaceID)?.let { centerCoordinates ->
                        it.bestValue = centerCoordinates[0]
                        it.worstValue = centerCoordinates[1]
                        it.lastValue = centerCoordinates[2]
                        it.tempValue = centerCoordinates[3]
                    }
                }
            )
    }

    private fun addPlaceWithDistance(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Place>)
            .add(
                Place(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getDouble(7),
                    cursor.getDouble(8),
                    cursor.getFloat(9),
                    cursor.getFloat(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.readIntList(14)!!.toAgencyCollection(),
                ).also {
                    it.cachedDistance = cursor.getFloat(15)

                    findPlaceCoordinates(it.parentPlaceID)?.let { centerCoordinates ->
                        it.bestValue = centerCoordinates[0]
                        it.worstValue = centerCoordinates[1]
                        it.lastValue = centerCoordinates[2]
                        it.tempValue = centerCoordinates[3]
                    }
                }
            )
    }

    private fun newPlaceIdList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Int>()
    }

    /**
     * The left join keeps agencies that have no routes, and they get route_count 0. A null or
     * empty id list drops the WHERE clause and returns every agency.
     */
    private fun queryAgencies(agencyIDs: List<Int>?): List<Agency>? {
        val returnValue = Ref.ObjectRef<Any?>()
        runQuery(
            """
            select a.id, a.parent_id, a.place_id, a.name, a.name_normalized, a.long_name, a.long_name_normalized,
                a.description, a.description_normalized, a.favicon_url, a.url,
                a.color, a.timezone, a.lang, a.phone, a.email, a.fare_url,
                a.icon_150_base64, a.icon_500_base64,
                    count(r.key) route_count
            from agency a
            left join route r
                on a.id = r.agency_id
            ${if (agencyIDs.isNullOrEmpty()) "" else "where a.id in(${agencyIDs.joinToString(",")})"}
            group by a.id
            order by a.id
            """.trimIndent(),
            { newAgencyList(returnValue) },
        ) {
            // The holder was created as ObjectRef<Any?> and filled by newAgencyList, so this cast
            // only changes the static type the row reader sees.
            @Suppress("UNCHECKED_CAST")
            addAgencyRow(returnValue as Ref.ObjectRef<ArrayList<Agency>?>, this)
        }
        @Suppress("UNCHECKED_CAST")
        return returnValue.element as List<Agency>?
    }

    private fun collectPlaceIdRow(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Int>)
            .add(cursor.getInt(0))
    }

    private fun collectStopIdRow(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Int>)
            .add(cursor.getInt(0))
    }

    private fun collectRouteIdRow(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Int>)
            .add(cursor.getInt(0))
    }

    private fun newAgencyList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Any?>()
    }

    private fun collectAgencyIdRow(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Int>)
            .add(cursor.getInt(0))
    }

    private fun readFirstRoutePlace(cursor: Cursor): Place {
        val value = Place(
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            cursor.getDouble(5),
            cursor.getDouble(6),
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getFloat(9),
            cursor.getFloat(10),
            cursor.getInt(11),
            cursor.getInt(12),
            cursor.getInt(13),
            cursor.readIntList(14)!!.toAgencyCollection(),
        )
        findPlaceCoordinates(value.parentPlaceID)?.let { centerCoordinates ->
            value.bestValue = centerCoordinates[0]
            value.worstValue = centerCoordinates[1]
            value.lastValue = centerCoordinates[2]
            value.tempValue = centerCoordinates[3]
        }
        return value
    }

    private fun newSearchPlaceList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Place>()
    }

    private fun readFirstStopPlace(cursor: Cursor): Place {
        val value = Place(
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            cursor.getDouble(5),
            cursor.getDouble(6),
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getFloat(9),
            cursor.getFloat(10),
            cursor.getInt(11),
            cursor.getInt(12),
            cursor.getInt(13),
            cursor.readIntList(14)!!.toAgencyCollection(),
        )
        findPlaceCoordinates(value.parentPlaceID)?.let { centerCoordinates ->
            value.bestValue = centerCoordinates[0]
            value.worstValue = centerCoordinates[1]
            value.lastValue = centerCoordinates[2]
            value.tempValue = centerCoordinates[3]
        }
        return value
    }

    /**
     * Reads columns 0 to 14 in the fixed order every place query selects: id, parent_id, names,
     * country_code, position, centre, both radii, sort_order, frequency, coverage and agency_ids.
     * agency_ids must not be NULL, or !! throws.
     */
    private fun readFirstPlace(cursor: Cursor): Place {
        val value = Place(
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            cursor.getDouble(5),
            cursor.getDouble(6),
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getFloat(9),
            cursor.getFloat(10),
            cursor.getInt(11),
            cursor.getInt(12),
            cursor.getInt(13),
            cursor.readIntList(14)!!.toAgencyCollection(),
        )
        findPlaceCoordinates(value.parentPlaceID)?.let { centerCoordinates ->
            value.bestValue = centerCoordinates[0]
            value.worstValue = centerCoordinates[1]
            value.lastValue = centerCoordinates[2]
            value.tempValue = centerCoordinates[3]
        }
        return value
    }

    private fun newStopList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Place>()
    }

    private fun newPlaceList2(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Place>()
    }

    private fun newResultHolder(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = RouteIndex()
    }

    /**
     * Returns null without opening anything when no download time is recorded or the cached file
     * is missing. Otherwise it opens the file read-only and checks db_version in app_meta; when
     * that row is missing, the database is kept. Any exception is reported, reportDatabaseError
     * may delete the cached file, and null is returned.
     */
    private fun openDatabase(): SQLiteDatabase? {
        return try {
            val info = AppPreferences.gtfsInfo
            if (info.downloadedTime.isNullOrEmpty() || !GtfsDatabaseManager.getCachedGtfsFile()
                    .exists()
            ) null
            else {
                SQLiteDatabase.openDatabase(
                    GtfsDatabaseManager.getCachedGtfsFile().absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                ).apply {
                    val cursor = query("select value from app_meta where key = 'db_version'")

                    if (cursor.moveToFirst()) {
                        val version = cursor.getInt(0)
                        // Do not read the database if the db version is low.
                        if (version < 5) {
                            cursor.close()
                            closeQuietly()
                            reportDatabaseError(version)
                            // This return sits inside apply but leaves openDatabase itself, so the
                            // closed database is never handed to the holder.
                            return null
                        }
                    }

                    cursor.close()
                }
            }
        } catch (e: Exception) {
            reportDatabaseError(null)
            CrashReporter.report(e)
            null
        }
    }

    /**
     * Deletes the cached file only when no download is running, then reports whether the deletion
     * happened together with the version it found. The version is null when the failure came from
     * the catch block rather than from the version check.
     */
    private fun reportDatabaseError(
        dbVersion: Int?,
    ) {
        val cleared = (!GtfsDatabaseWorker.isDownloadRunning() &&
            GtfsDatabaseManager.forceDeleteCached(
                userAction = false,
                notifyAndLog = false,
            ))

        val meta = "versionCode = 401, meta_dbVersion = ${dbVersion ?: "null"}"

        CrashReporter.report(
            RuntimeException(
                "The database ${
                    if (cleared) "cleared"
                    else "do not cleared."
                } ($meta)"
            )
        )
    }

    /**
     * An empty input gives a single empty element, not an empty list.
     */
    private fun splitCommas(raw: String): List<String> {
        return raw.split(",")
    }

    /**
     * Used only to make logged SQL fit on one line; runs of whitespace, including newlines and
     * tabs, become single spaces.
     */
    private fun String.normalizeWhitespace(): String {
        return replace(Regex("\\s+"), " ").trim()
    }




    /**
     * Single-method callback that reports whether a database is present.
     */
    fun interface DatabaseCallback {
        fun onDatabaseChecked(hasDatabase: Boolean)
    }

    /**
     * Columns 17 and 18 are the two base64 icons and may be NULL. Column 19 is the route count
     * from queryAgencies' left join.
     */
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
        routes.element!!.add(cursor.readRoute())
    }

    /**
     * Reads the 26 columns in the order getRoutes selects them. Columns 21 to 23 are group_concat
     * lists from route_dates and are null for a route without dates.
     */
    private fun Cursor.readRoute(): Route {
        with(this) {
            return Route(
                getInt(0), getInt(1), getString(2), getInt(3),
                getInt(4), getInt(5), getString(6), getString(7),
                getInt(8), getString(9), getString(10), getString(11),
                getInt(12), getInt(13), readBoolean(14),
                if (isNull(15)) null else getInt(15),
                readIntList(16)?.let { it.toNullableIdSet() },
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

        // getShape passes the precision, and the decoder turns the polyline string into
        // latitude/longitude pairs.
        val coordinates = CoordinateDecoder.decode(shape, precision)

        // When the stored count differs from the decoded count, an empty list is returned, and
        // getShapes still stores that empty list under the shape id.
        if (distCount == coordinates.size) {
            coordinates.forEachIndexed { index, latlng ->
                val shapePoint = ShapePoint()

                shapePoint.shapeID = shapeID
                // Points are numbered from 0 in decoded order, and every point except the last
                // gets travelDist 0.
                shapePoint.sequence = index
                shapePoint.latitude = latlng.first
                shapePoint.longitude = latlng.second
                shapePoint.travelDist = 0.0

                points.add(shapePoint)
            }

            points.last().travelDist = totalTravelDist
        }
        return points
    }

    /**
     * Only the value 1 reads as true; 0, 2 or any other integer reads as false.
     */
    private fun Cursor.readBoolean(idx: Int): Boolean = getInt(idx) == 1

    private fun addIdListRow(ids: Ref.ObjectRef<ArrayList<Int>?>, cursor: Cursor) {
        ids.element!!.addAll(cursor.readIntList(0)!!)
    }

    /**
     * Every piece must parse as an Int. Example: "4,17" gives [4, 17].
     */
    private fun Cursor.readIntList(idx: Int): List<Int>? = readStringList(idx)?.map { it.toInt() }

    private fun initShapeMap(shapes: Ref.ObjectRef<MutableMap<Int, List<ShapePoint>>?>) {
        shapes.element = LinkedHashMap()
    }

    /**
     * Returns null for SQL NULL, otherwise the untrimmed comma pieces. Kotlin's split always
     * returns at least one element.
     */
    private fun Cursor.readStringList(idx: Int) =
            if (isNull(idx)) null else getString(idx)?.split(",")?.takeIf { l -> l.isNotEmpty() }

    private fun addShapeRow(shapes: Ref.ObjectRef<MutableMap<Int, List<ShapePoint>>?>, cursor: Cursor) {
        val shapeID = cursor.getInt(0)
        getShape(shapeID)?.let {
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

    /**
     * Used by getStopGroupsWithStops. It reads the same columns as readGroupStop, except that the
     * query has no distance column, so lastDistance is not set. The group id in column 3 must be
     * among the groups loaded first by getStopGroupMap.
     */
    private fun addStopPointRow(
        stopGroups: ArrayMap<Int, StopGroup>,
        placeMap: HashMap<Int, Place>,
        stopPoints: Ref.ObjectRef<MutableMap<StopGroup, ArrayList<StopPoint>>?>,
        cursor: Cursor
    ) {
        val stopGroup = stopGroups[cursor.getInt(3)]!!
        val placeID = cursor.getInt(13)
        val place = placeMap.getOrPut(placeID) {
            val newPlace = Place(
                placeID, cursor.getInt(14), cursor.getString(15), cursor.getString(16), cursor.getString(17),
                cursor.getDouble(18), cursor.getDouble(19), cursor.getDouble(20), cursor.getDouble(21),
                cursor.getFloat(22), cursor.getFloat(23),
                cursor.getInt(24), cursor.getInt(25), cursor.getInt(26),
                cursor.readIntList(27)!!.toAgencyCollection()
            )
            val bounds = findPlaceCoordinates(newPlace.parentPlaceID)
            if (bounds != null) {
                newPlace.minLatitude = bounds[0]
                newPlace.maxLatitude = bounds[1]
                newPlace.minLongitude = bounds[2]
                newPlace.maxLongitude = bounds[3]
            }
            newPlace
        }
        // The parent of a nested place comes from getParentPlace and is cached in placeMap under
        // the parent's id, so later stops in the same parent skip the query.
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
            cursor.readIntList(12)!!.toAgencyCollection()
        )

        val extraInfoIDs = cursor.readIntList(9)
        stopPoint.extraInfo = extraInfoIDs?.let { it.toNullableIdSet() }

        stopPoints.element!!
                .getOrPut(stopGroup) { ArrayList() }
                .add(stopPoint)
    }

    /**
     * Finds an agency id inside the comma-separated agency_ids text with four patterns: the whole
     * value, the first item, the last item or a middle item. So id 4 does not match 14 or 41.
     * There is one row per stop group: the name and place come from whichever stop SQLite picks
     * for the group, while stops_frequency adds up all of its matched stops. Results are ordered
     * by the parent place's sort order, then by stop name order.
     */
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

        runQuery(query, { stopGroups.element = ArrayList() }) { readStopGroupByPlace(places, stopGroups, query, this) }

        // Loads the routes and agencies referenced by the found groups and their places
        if (!stopGroups.element.isNullOrEmpty()) {
            loadRoutes(stopGroups.element!!.mapNotNull { stopGroup ->
                stopGroup.stopGroup.relatedRoutes?.toSet()
            }.flatten())

            // places holds both stop places and their cached parents, so the agencies of both are
            // loaded along with those of the stop groups.
            val parentPlaceAgencies = places.map { it.value.agencies.toSet() }.flatten()
            val agencies = stopGroups.element!!.mapNotNull { stopGroup ->
                stopGroup.stopGroup.agencies?.toSet()
            }
            loadAgencies(listOf(parentPlaceAgencies, agencies.flatten()).flatten())
        }

        return stopGroups.element
    }

    /**
     * Returns the distinct type values in whatever order SQLite yields them; no ORDER BY is
     * applied.
     */
    fun getRouteTypes(): List<Int>? {
        val routeTypes = Ref.ObjectRef<ArrayList<Int>?>()
        runQuery("Select distinct(type) from route", { initIdList(routeTypes) }) { addIdRow(routeTypes, this) }
        return routeTypes.element
    }

    /**
     * Works like getStopGroupsByAgency, but filters by the stops' place ids instead of by agency.
     */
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

        runQuery(query, { stopGroups.element = ArrayList() }) { readStopGroupByPlace(places, stopGroups, query, this) }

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

    /**
     * Lists the departures of one route at chosen stops. The inner query joins each trip to its
     * stop set's stops and computes departure and arrival times as the trip's initial time plus
     * per-stop elapsed minutes. It keeps only calendar rows with exception_type 1. The outer
     * select splits the times into integer hour and minute and can drop today's past departures.
     * The dayOfWeek column is selected but readDeparture does not read it.
     */
    fun findTripsByStops(routeKey: Int, stopsGroup: List<GroupedStop>, minDate: Int, maxDate: Int?, findOnlyDate: Boolean, filterDayTime: Boolean, limit: Int?): Timetable? {
        val stopTimes = Ref.ObjectRef<DurationSchedule?>()
        // The carried service date starts at minDate and can move forward as readDeparture assigns
        // later dates.
        val serviceDate = IntRef().apply { element = minDate }
        val stopSetIDs = stopsGroup.map { it.stopSetID }

        var query = """
                
                select date, trip_id, service_id, stop_key, (select s.id from stop s where s.key = stop_key) as stop_id, stop_set_id, sequence, shape_id, cast(strftime("%H", dep) as int) dep_h, cast(strftime("%M", dep) as int) dep_m, cast(strftime("%H", arr) as int) arr_h, cast(strftime("%M", arr) as int) arr_m, headsign, description, garage, bikes_allowed, wheelchair_accessible, boarding_door, dayOfWeek
                    from (
                        select t.route_key, cd.date, t.id as trip_id, cd.service_id, ss.stop_key, t.stop_set_id, ss.sequence, t.shape_id, th.headsign, TIME(tit2.initial_time, dts.dep_elapsed_by_initial || ' minutes') as dep, TIME(tit1.initial_time, dts.arr_elapsed_by_initial || ' minutes') as arr, t.description, t.garage, t.bikes_allowed, t.wheelchair_accessible, t.boarding_door, cast(strftime('%w', date(substr(cd.date, 1, 4) || '-' || substr(cd.date, 5, 2) || '-' || substr(cd.date, 7, 2)))as int) as dayOfWeek
                        from trip t, direction d, trip_initial_times tit1, trip_initial_times tit2, trip_delta_times dts, (${stopSetQuery(routeKey, stopSetIDs.toSet())}) ss, calendar_date cd
                                left join trip_headsigns th
								    on th.id = t.headsign_id
                        where t.stop_set_id = d.stop_set_id and t.initial_arr_time_id = tit1.id and t.initial_dep_time_id = tit2.id and t.delta_time_id = dts.id and ss.id = d.stop_set_id and ss.sequence = dts.stop_sequence and t.service_id = cd.service_id
                                    and cd.exception_type = 1 and t.route_key = $routeKey and
                    """
        // each stop set only matches its own stop key and sequence
        query += " case ss.id "
        // Example: stops (set 5, key 80, sequence 3) and (set 6, key 81, sequence 2) give "case
        // ss.id when 5 then ss.stop_key = 80 and ss.sequence = 3 when 6 then ss.stop_key = 81 and
        // ss.sequence = 2 else null end". Stop sets that are not listed fall to NULL and drop out.
        for (groupedStop in stopsGroup) {
            query += " when ${groupedStop.stopSetID} then ss.stop_key = ${groupedStop.stopKey} and ss.sequence = ${groupedStop.sequence} "
        }
        query += " else null end"

        // findOnlyDate pins the date to minDate exactly. Otherwise minDate is a lower bound, with
        // maxDate as an optional upper bound.
        query += if (findOnlyDate) " and ${dateCondition("cd.", "=", minDate)}" else " and ${dateCondition("cd.", ">=", minDate)}"
        if (maxDate != null) query += " and ${dateCondition("cd.", "<=", maxDate)}"

        // This closes the inner select. Grouping by trip and date leaves one row per trip per day.
        query += """
group by t.id, cd.date)"""

        if (filterDayTime) {
            // The filter applies only when minDate is today or later. Rows dated today keep
            // departures from the current minute on, while rows for other dates all pass. Example
            // at 14:30: 14:29 is dropped, while 14:30 and 15:05 stay.
            if (minDate >= DateUtils.currentDayValue()) {
                val currentDay = DateUtils.formatDay("")
                val currentHour = DateUtils.currentHour().toString()
                val currentMinute = DateUtils.currentMinute().toString()

                query += """where case when date = $currentDay
                        then dep_h >= $currentHour AND (case when dep_h = $currentHour  then dep_m >= $currentMinute else dep_m >= 0 end)
                        else dep_h >= 0 AND dep_m >= 0 AND arr_h >= 0 AND arr_m >= 0
                        end
                        """
            }
        }

        query += "order by date, dep_h, dep_m"
        // The limit counts departures after sorting, so it keeps the earliest ones by date, hour
        // and minute.
        if (limit != null) query += "\nLIMIT $limit"

        this.runTimedQuery(query, onLoaded = {
            this.initDepartures(stopTimes, minDate)
        }) { this.readDeparture(minDate, stopTimes, serviceDate, it) }

        // A final prepare after the last row. The schedule stays null when the query returned no
        // rows.
        stopTimes.element?.prepare()
        return stopTimes.element
    }

    /**
     * Combines the place filter of getStopGroupsByPlaces with the agency patterns of
     * getStopGroupsByAgency; both must hold.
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

        val stopGroups = Ref.ObjectRef<ArrayList<StopGroupByPlaceWithoutStops>?>()
        val placeCache = ArrayMap<Int, Place>()

        this.runTimedQuery(query, onLoaded = {
            stopGroups.element = ArrayList()
        }) { this.readStopGroupByPlace(placeCache, stopGroups, query, it) }

        if (stopGroups.element?.isNotEmpty() == true) {

            loadRoutes(stopGroups.element!!.mapNotNull { it.stopGroup.relatedRoutes?.agencyIds() }.flatten())
            loadAgencies(
                placeCache.entries.map { it.value.agencies.agencyIds() }.flatten() +
                        stopGroups.element!!.mapNotNull { it.stopGroup.agencies?.agencyIds() }.flatten()
            )
        }

        return stopGroups.element
    }


    /**
     * Adds up trip counts per date over all the given stop sets of one line. It takes the earliest
     * first arrival and latest last departure, comparing the time strings as text. Rows are
     * ordered by date.
     */
    fun getDirectionDates(stopSetIDs: List<Int>, lineID: Int): List<ServiceDateInfo>? {
        val serviceDates = Ref.ObjectRef<MutableList<ServiceDateInfo>?>()

        this.runTimedQuery("""
                    SELECT date, sum(trip_count) trip_count, min(first_arr_time) first_arr_time, max(last_dep_time) last_dep_time
                    FROM direction_dates
                    WHERE stop_set_id in(${stopSetIDs.joinToString(",")}) and line_id = $lineID
                    GROUP BY date
                    ORDER BY date
                    """.trimIndent(), onLoaded = {
            this.initList(serviceDates)
        }) { serviceDates.element!!.add(ServiceDateInfo(it.getInt(0), it.getInt(1), it.getString(2), it.getString(3))) }

        return serviceDates.element
    }


    /**
     * Works like getStopGroupsByPlaces, but selects the groups that contain the given stop keys.
     * Groups are not filtered to those keys, so stops_frequency sums only the matched stops of
     * each group.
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

        val stopGroups = Ref.ObjectRef<ArrayList<StopGroupByPlaceWithoutStops>?>()
        val placeCache = ArrayMap<Int, Place>()

        this.runTimedQuery(query, onLoaded = {
            stopGroups.element = ArrayList()
        }) { this.readStopGroupByPlace(placeCache, stopGroups, query, it) }

        if (stopGroups.element?.isNotEmpty() == true) {
            loadRoutes(stopGroups.element!!.mapNotNull { it.stopGroup.relatedRoutes?.agencyIds() }.flatten())
            loadAgencies(
                placeCache.entries.map { it.value.agencies.agencyIds() }.flatten() +
                        stopGroups.element!!.mapNotNull { it.stopGroup.agencies?.agencyIds() }.flatten()
            )
        }

        return stopGroups.element
    }



    /**
     * readTrip consumes columns 0 to 19 by position. The headsign is the terminal stop's name, and
     * directions come back ordered by d.sequence. requestInfoMap shares fetched base stop sets
     * across rows, and dataHolder is never set, so no stop distances are computed.
     */
    fun getDirections(routeKey: Int, setupShapes: Boolean): List<Direction>? {
        val results = Ref.ObjectRef<ArrayList<Direction>?>()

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

        val dataHolder = Ref.ObjectRef<Location?>()
        val requestInfoMap = ArrayMap<Int, List<GroupedStop>>()

        this.runTimedQuery(query, onLoaded = {
            this.newTripList(results)
        }, tag = "findDirections") { this.readTrip(requestInfoMap, results, routeKey, dataHolder, it) }

        return results.element
    }


    /**
     * The join with stop drops groups that have no stops. The routes and agencies of the found
     * groups are then loaded into the caches.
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
            loadRoutes(stopGroupHolder.element!!.entries.mapNotNull { it.value.relatedRoutes?.agencyIds() }.flatten())
            loadAgencies(stopGroupHolder.element!!.entries.mapNotNull { it.value.agencies?.agencyIds() }.flatten())
        }

        return stopGroupHolder.element
    }


    /**
     * The inner join with route drops feeds that have no routes. Columns 8 and 9 hold the earliest
     * trips_begin and latest trips_end over a feed's routes.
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

        if (infos.element != null) {
            loadAgencies(infos.element!!.map { it.defaultAgencyID })
        }

        return infos.element
    }


    /**
     * Unlike getStopGroupMap, there is no join with stop, so groups without stops are returned
     * too.
     */
    fun getStopGroups(groupIDs: List<Int>): List<StopGroup>? {
        val stopGroups = Ref.ObjectRef<ArrayList<StopGroup>?>()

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
            loadRoutes(stopGroups.element!!.mapNotNull { it.relatedRoutes?.agencyIds() }.flatten())
            loadAgencies(stopGroups.element!!.mapNotNull { it.agencies?.agencyIds() }.flatten())
        }


        return stopGroups.element
    }

    /**
     * The WHERE clause is added only when a region or frequency filter applies. HAVING filters on
     * the distance alias after grouping, and "LIMIT 0 , n" means offset 0, then n rows. Rows come
     * nearest first, in kilometres.
     */
    fun findNearbyPlaces(location: Pair<Double, Double>, includePlaceRegions: Boolean, withFrequency: Boolean, nearestLimitInKM: Float?, resultLimit: Int?): List<Place>? {

        val distanceColumn = distanceExpression(location, "pi.latitude", "pi.longitude")

        val clauses = mutableListOf<String>()
        if (!includePlaceRegions) clauses.add("pi.id = pi.parent_id")
        if (withFrequency) clauses.add("pi.frequency > 0")

        val whereClause = clauses.ifEmpty { null }?.joinToString(" and ")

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
            this.newPlaceList(placce2)
        }) { this.readPlace(placce2, it) }

        if (placce2.element != null) {
            loadAgencies(placce2.element!!.map { it.agencies.agencyIds() }.flatten())
        }

        return placce2.element
    }



    /**
     * Selects exactly one stop set, so dense_rank needs no partition here and numbers the kept
     * stops from 1. When excludeSequences is non-empty, includeSequences is ignored. Both lists go
     * through sequenceList first, so a non-numeric piece throws before any SQL runs.
     */
    fun getStopSetDetails(
        stopSetID: Int, routeKey: Int,
        location: Location?,
        stopDeltaTimes: List<String>,
        excludeSequences: String?, includeSequences: String?
    ): List<GroupedStop>? {
        var stops: List<GroupedStop>? = null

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

        // The looper wraps the captured list in a fresh holder for each row. The cast works
        // because mutableListOf gives an ArrayList.
        query.runTimedQuery("findStopSetDetails",
            onInit = {
                stops = mutableListOf()
            },
            looper = { c ->
                readStopTime(ObjectRef<ArrayList<GroupedStop>?>().apply { element = stops as ArrayList }, stopDeltaTimes, location, c)
            })
        stops?.let {
            // Mark every stop of the first and of the last stop group
            it.firstOrNull()?.let { fst ->
                val sequenceStart = fst.groupSequence
                it.forEach { gp ->
                    if (gp.groupSequence == sequenceStart) gp.isStartStopGroup = true
                }
            }
            it.lastOrNull()?.let { lst ->
                val sequenceEnd = lst.groupSequence
                it.reversed().forEach { gp ->
                    if (gp.groupSequence == sequenceEnd) gp.isTerminalStopGroup = true
                }
            }
        }

        stops?.let { sl ->
            if (sl.isNotEmpty()) {
                // extraInfo holds each stop group's related_routes, so all routes that serve these
                // stops are cached. The agencies of stops, places and parent places follow in one
                // batch.
                sl.mapNotNull {
                    it.extraInfo?.ids
                }.flatten().also {
                    loadRoutes(it)
                }
                sl.map {
                    it.placeParent?.agencies?.ids?.toList() ?: listOf()
                }.plus(sl.map {
                    it.place?.agencies?.ids?.toList() ?: listOf()
                }).plus(sl.map {
                    it.agencyIDs?.ids ?: emptySet()
                }).flatten().toList().also {
                    loadAgencies(it)
                }
            }
        }

        return stops
    }

    /**
     * Reparses the pieces as Ints before they go into SQL. Example: " 2, 5" gives "2,5".
     */
    private fun sequenceList(sequences: String): String =
        sequences.split(',').map { it.trim().toInt() }.joinToString(",")

    /**
     * The map is keyed by group id. The distance order of the rows survives only in each group's
     * cachedDistance, because ArrayMap iterates in its own key order. Both limits are optional.
     */
    fun findNearestStopGroups(
        location: Pair<Double, Double>,
        nearestLimitInKM: Float?,
        resultLimit: Int?
    ): ArrayMap<Int, StopGroup>? {
        var stopGroupsWithScale: ArrayMap<Int, StopGroup>? = null

        val echoStopGroupQuery = """
            select sg.id, sg.center_latitude, sg.center_longitude, sg.size, sg.distance_avg, sg.distance_med,
                    sg.related_routes, sg.agency_ids, ${distanceExpression(
            location,
            "sg.center_latitude",
            "sg.center_longitude"
        )}
            from stop_group sg
            ${nearestLimitInKM?.let { "where distance <= $it" } ?: ""}
            order by distance asc
            ${resultLimit?.let { "LIMIT 0 , $it;" } ?: ""}
        """.trimIndent()

        echoStopGroupQuery.runTimedQuery(
            onInit = {
                stopGroupsWithScale = ArrayMap()
            },
            looper = { cursor ->
                readStopGroupWithScale(ObjectRef<ArrayMap<Int, StopGroup>?>().apply { element = stopGroupsWithScale }, cursor)
            })

        stopGroupsWithScale?.let { sg ->
            if (sg.isNotEmpty()) {
                sg.map { e ->
                    e.value.relatedRoutes?.ids ?: emptySet()
                }.flatten().also { loadRoutes(it) }

                sg.map { e ->
                    e.value.agencies?.ids ?: emptySet()
                }.flatten().also { loadAgencies(it) }
            }
        }

        return stopGroupsWithScale
    }

    /**
     * The result is cached in database.coordinates. When either aggregate query gives null, the
     * cache is set to null and the next call queries again. The place extent and the stop extent
     * are combined into RouteBounds and then padded.
     */
    fun getCoordinateBounds(): RouteBounds? = database.coordinates ?: run {
            val northWestFromPlaces = ("select\n" +
                    "\tmin(p.longitude) as most_north,\n" +
                    "\tmax(p.latitude) as most_east,\n" +
                    "\tmax(p.longitude) as most_south,\n" +
                    "\tmin(p.latitude) as most_west\n" +
                    "from place_info p").queryWithTiming("findTopOfCoordinates_places")
            { readBounds(it) }

            val northWestFromStops = ("select\n" +
                    "\tmin(s.longitude) as most_north,\n" +
                    "\tmax(s.latitude) as most_east,\n" +
                    "\tmax(s.longitude) as most_south,\n" +
                    "\tmin(s.latitude) as most_west\n" +
                    "from stop s").queryWithTiming("findTopOfCoordinates_stops")
            { readExtent(it) }

            if (northWestFromPlaces == null || northWestFromStops == null) {
                database.coordinates = null
                null
            } else {
                RouteBounds(northWestFromPlaces, northWestFromStops)
                    .withPadding()
                    .also {
                        database.coordinates = it
                    }
            }
        }

    /**
     * Looks in the cache first. On a miss with findWhenNull true, one query fills the cache and
     * the method calls itself with findWhenNull false, so a second miss throws instead of looping.
     * An empty or null query result also throws, through first() or !!.
     */
    fun getAgency(id: Int, findWhenNull: Boolean = true): Agency {
        return database.agencyCache[id] ?: run {
            if (findWhenNull) {
                queryAgencies(listOf(id))!!.first().let { agency ->
                    database.agencyCache.put(agency.id, agency)
                }
                return getAgency(id, false)
            }
            throw RuntimeException("Not found requested agency => '$id'")
        }
    }

    /**
     * Works in two steps: the nearest groups first, then their stops in one query restricted to
     * those group ids and sorted by distance from the same location. Groups whose stops are all
     * filtered out do not appear in the result.
     */
    fun findNearestStopGroupsWithStops(
        location: Pair<Double, Double>,
        nearestLimitInKM: Float?,
        resultLimit: Int?,
        frequencyCheck: Boolean
    ): List<StopGroupWithStops>? {
        val stopGroupsWithStops = ObjectRef<MutableMap<StopGroup, ArrayList<StopPoint>>?>()

        val nearestStopGroups = findNearestStopGroups(location, nearestLimitInKM, resultLimit)

        if (nearestStopGroups.isNullOrEmpty())
            return null

        val echoStopQuery = """
            select ${"s.key, s.id, s.info_id, s.group_id, si.name, si.normalized_name, s.description, s.latitude, s.longitude,\n" +
                "    sg.related_routes, s.frequency, s.enter_exit, s.agency_ids,\n" +
                "    pi.id, pi.parent_id, pi.name, pi.normalized_name, pi.country_code, pi.latitude, pi.longitude,\n" +
                "    pi.center_latitude, pi.center_longitude, pi.radius_avg, pi.radius_med,\n" +
                "    pi.sort_order, pi.frequency, pi.coverage, pi.agency_ids"}, ${distanceExpression(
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

        val storedPlaces = HashMap<Int, Place>()
        echoStopQuery.runTimedQuery(
            onInit = {
                stopGroupsWithStops.element = LinkedHashMap()
            },
            looper = { cursor ->
                readGroupStop(nearestStopGroups, storedPlaces, stopGroupsWithStops, cursor)
            })

        stopGroupsWithStops.element?.let { sg ->
            if (sg.isNotEmpty()) {
                sg.map { e ->
                    e.key.relatedRoutes?.ids ?: emptySet()
                }.flatten().also {
                    loadRoutes(it)
                }

                storedPlaces.values
                    .map {
                        it.agencies.ids
                    }.plus(sg.map {
                        it.key.agencies?.ids ?: emptySet()
                    }).flatten().also {
                        loadAgencies(it)
                    }
            }
        }

        return stopGroupsWithStops.element?.map {
            StopGroupWithStops(it.key, it.value)
        }
    }

    /**
     * Same pattern as getAgency. getRoutes fills the route cache, and a second miss throws.
     */
    fun getRoute(key: Int, findWhenNull: Boolean = true): Route {
        return database.cache.getRoute(key) ?: run {
            if (findWhenNull) {
                getRoutes(listOf(key))
                return getRoute(key, false)
            }
            throw RuntimeException("Not found requested route => '$key'")
        }
    }

    /**
     * avg over an aggregate always returns one row, so this is null only when the query fails or
     * no database is open.
     */
    val totalCoverage: Float?
        get() = ("select avg(pi.coverage) as total_coverage\n" +
                "from place_info pi\n" +
                "where coverage > 0").queryWithTiming("findTotalCoverage") { readFirstFloat(it) }

    /**
     * Averages coverage per parent place over children with positive coverage. The name comes from
     * whichever row SQLite picks for each group.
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
                readPlaceCoverage(ObjectRef<MutableList<PlaceCoverage>?>().apply { element = placeCoverages as ArrayList }, cursor)
            }
        )

        return placeCoverages
    }

    /**
     * Builds one trip's stop times for a single date. The request date is selected as a constant
     * so every row carries it. The outer WHERE keeps the trip only when its service runs that date
     * with exception_type 1. Rows come in stop sequence order, which lets readDeparture detect
     * midnight crossings along the trip.
     */
    fun getTripSchedule(
        tripID: String, requestDate: Int, routeKey: Int,
        stopSetID: Int
    ): DurationSchedule? {
        val durationSchedule = ObjectRef<DurationSchedule?>()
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
                    inner join (${stopSetQuery(routeKey, setOf(stopSetID))}) ss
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

        val dateIntMut = IntRef().apply { element = requestDate }
        query.runTimedQuery(
            onInit = { initDepartures(durationSchedule, requestDate) },
            looper = { cursor -> readDeparture(requestDate, durationSchedule, dateIntMut, cursor) })

        return durationSchedule.element
    }

    fun searchAgencies(
        value: String,
        containsEnabled: Boolean,
        withPlaceIDs: List<Int>?
    ): List<SearchAgencyResult> {
        // Searches the normalized agency name and turns a null result (no rows, no database or a
        // failed query) into an empty list.
        return searchAgencies("name_normalized", value, containsEnabled, withPlaceIDs) ?: emptyList()
    }

    /**
     * An aggregate without GROUP BY always yields one row. Without future dates the concatenations
     * are NULL and onResult gets three empty lists. Only dates from today on count, using SQLite's
     * localtime. When the query fails or no database is open, onResult is not called at all.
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

        query.queryWithTiming { readIdLists({ d, f, l -> onResult(d.orEmpty(), f.orEmpty(), l.orEmpty()) }, it) }
    }

    fun isCacheInitialized(): Boolean {
        return database.resetDatabase()
    }

    /**
     * With routeCheck, only child agencies that own at least one route are returned, with GROUP BY
     * removing duplicates. The found ids are loaded into the agency cache.
     */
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
            readIntegerIds(ObjectRef<MutableList<Int>?>().apply { element = agencyIDs as ArrayList }, it)
        }

        agencyIDs?.let {
            if (it.isNotEmpty()) {
                loadAgencies(it)
            }
        }

        return agencyIDs
    }

    /**
     * Returns null when no route matches, not an empty set, because the list is created only on a
     * first row.
     */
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
            routeKeys?.add(cursor.getInt(0))
        }

        routeKeys?.let { rk: ArrayList<Int> ->
            if (rk.isNotEmpty()) {
                loadRoutes(rk)
            }
        }

        return if (routeKeys == null) null else routeKeys!!.toNullableIdSet()
    }

    fun searchPlaces(value: String, limit: Int): List<SearchPlaceResult> {
        return searchPlaces("normalized_name", value, limit) ?: emptyList()
    }

    /**
     * With an agencyID, the left join to stops plus the agency pattern keep only places that have
     * a stop of that agency, and GROUP BY folds those stops back to one row per place. Without a
     * location the distance column is NULL. Rows are ordered by sort_order, not by distance.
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
            distanceExpression(it, "pi.latitude", "pi.longitude")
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
                addPlaceWithDistance(Ref.ObjectRef<Any?>().apply { element = places }, cursor)
            })

        places?.let {
            loadAgencies(it.map {
                it.agencies.ids
            }.flatten())
        }

        return places
    }



    // Loads the routes that are not cached yet, then their parent and child routes.
    fun loadRoutes(__routeKeys: Collection<Int>, ignoreNull: Boolean = false) {
        // Keys are de-duplicated and sorted before the cache is checked, and the sorted list also
        // appears in the error message.
        val targetKeys = __routeKeys
                .takeIf { it.isNotEmpty() }
                ?.distinct()
                ?.sorted()

        if (targetKeys.isNullOrEmpty())
            return

        val missingKeys = (database.cache.missingKeys(targetKeys))
                .takeIf {
                    it.isNotEmpty()
                } ?: return

        // getRoutes itself caches what it finds and loads agencies and related routes.
        val routes = getRoutes(missingKeys)

        // Finding none of the missing keys throws unless ignoreNull is set. Finding only some of
        // them does not throw.
        if (!ignoreNull && routes.isNullOrEmpty())
            throw RuntimeException("No routes result for => '${targetKeys.joinToString(", ")}'")
        if (ignoreNull && routes.isNullOrEmpty())
            return

        database.cache.addAll(routes!!)

        val routesResource = routes.allRoutes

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

        // Parent and child keys found at this level are loaded recursively. The recursion stops
        // when missingKeys reports no uncached keys.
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

        // Only ids that are absent from the agency cache are queried, so a repeated call with
        // cached ids returns without touching the database.
        val missingKeys = targetKeys
                .filterNot {
                    database.agencyCache.containsKey(it)
                }
                .takeIf { it.isNotEmpty() } ?: return

        val result = queryAgencies(missingKeys)

        if (
                !ignoreNull &&
                result.isNullOrEmpty()
                ) {
            throw RuntimeException("No routes result for => '${targetKeys.joinToString(", ")}'")
        }

        if (
                ignoreNull &&
                result.isNullOrEmpty()
        )
            return

        result?.onEach {
            database.agencyCache[it.id] = it
        }

        // The parent ids of the loaded agencies are loaded next, with ignoreNull passed through.
        // An agency whose parent_id equals its own id is already cached by then, which ends that
        // branch.
        result
                ?.map { it.parentID }
                ?.let {
                    loadAgencies(it, ignoreNull)
                }

    }

    /**
     * Returns the route keys linked to one place and caches those routes first, so callers can
     * resolve each key with getRoute.
     */
    fun getRoutesByPlaceId(placeID: Int): NullableIdSet? {
        var routeIDs: ArrayList<Int>? = null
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
                    it.toNullableIdSet()
                }
    }

    /**
     * Keeps only routes of the given agency linked to any of the places. GROUP BY gives each key
     * once.
     */
    fun getRouteKeysByPlaceIds(placeIDs: List<Int>, agencyID: Int): NullableIdSet? {
        var routeIDs: ArrayList<Int>? = null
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
                    it.toNullableIdSet()
                }
    }

    /**
     * Runs the same query as getPlace, reading the first matching row and caching that place's
     * agencies.
     */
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
            readFirstPlace(this)
        }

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
            readFirstPlace(this)
        }

        place?.agencies?.ids?.let {
            loadAgencies(it)
        }

        return place
    }

    /**
     * Finds the place through the stop with this key. It returns null when no stop or place
     * matches, which readTrip turns into an exception through !!.
     */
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
            readFirstPlace(this)
        }

        place?.agencies?.ids?.let {
            loadAgencies(it)
        }

        return place
    }

    /**
     * The id condition is always present, so the WHERE clause is always added. Rows are read with
     * readFirstPlace, so the selected distance column 15 is not stored.
     */
    fun getPlaces(placeIDs: List<Int>, location: Pair<Double, Double>?, withFrequency: Boolean): List<Place>? {
        val distance = if (location == null) "null AS distance"
        else distanceExpression(location, "pi.latitude", "pi.longitude")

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
            places?.add(readFirstPlace(this))
        }

        places
                ?.map { it.agencies.ids }
                ?.flatten()
                ?.let {
                    loadAgencies(it)
                }

        return places
    }

    /**
     * A top-level place has parent_id equal to its own id, so its own id appears among the
     * results.
     */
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

    /**
     * Returns each parent place that has a stop of this agency once, ordered by sort_order.
     */
    fun getParentPlaceIdsByAgencyId(agencyID: Int): List<Int>? {
        var placeIDs: ArrayList<Int>? = null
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

    /**
     * A null or empty key list selects every route. The left join with route_dates keeps routes
     * without dates, leaving their date lists NULL. After caching, the agencies of every route and
     * its parent and child keys are loaded, which can recurse through loadRoutes back into this
     * method.
     */
    fun getRoutes(routeKeys: List<Int>?): RouteIndex? {
        var routes: RouteIndex? = null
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

        if (routes?.isNotEmpty ?: false)
            database.cache.addAll(routes!!)

        val agencyIDs = hashSetOf<Int>()
        val relatedRouteKeys = hashSetOf<Int>()

        routes?.allRoutes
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

        loadAgencies(agencyIDs)
        loadRoutes(relatedRouteKeys)

        return routes
    }

    fun searchRoutesByLongName(value: String, containsEnabled: Boolean, withPlaceIDs: List<Int>?): List<SearchRouteResult> = searchRoutesByColumn(
            column = "long_name_normalized",
            value = value,
            containsEnabled = containsEnabled,
            withPlaceIDs = withPlaceIDs
    ) ?: emptyList()

    fun searchRoutesByShortName(value: String, containsEnabled: Boolean, withPlaceIDs: List<Int>?): List<SearchRouteResult> = searchRoutesByColumn(
            column = "short_name_normalized",
            value = value,
            containsEnabled = containsEnabled,
            withPlaceIDs = withPlaceIDs
    ) ?: emptyList()

    fun searchStopsByName(value: String, withPlaceIDs: List<Int>?): List<SearchStopResult> = searchStopsByColumn(
            column = "normalized_name",

            value = value,
            withPlaceIDs = withPlaceIDs
    ) ?: emptyList()

    /**
     * Returns null when shape_compat has no row for the id. It returns an empty list when the
     * decoded point count differs from total_count.
     */
    fun getShape(id: Int): List<ShapePoint>? {
        val precision = 6
        return queryFirst("""
            select sc.shape_id, sc.polyline, sc.total_count, sc.travel_dist
            from shape_compat sc
            where sc.shape_id = $id
            """.trimIndent()) {
            readShapePoints(precision, id, this)
        }
    }

    /**
     * Each distinct shape id costs one more getShape query. A null shapeIDs list means every shape
     * of the route.
     */
    fun getShapes(routeKey: Int, shapeIDs: List<Int>?): Map<Int, List<ShapePoint>>? {
        var shapes: HashMap<Int, List<ShapePoint>>? = null
        val query = """
            select distinct(shape_id)
            from direction
            where route_key = $routeKey""".trimIndent()

        runQuery((if (shapeIDs != null)
            "$query and shape_id IN(${shapeIDs.joinToString(",")})"
        else
            query) + " order by shape_id", { shapes = HashMap() }, "findShapes") {
            val shapeID = getInt(0)
            getShape(shapeID)?.let {
                shapes?.put(shapeID, it)
            }
        }

        return shapes
    }

    /**
     * Returns agencies that have a route linked to any of the places, each once, and caches them.
     */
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
            it.toAgencyCollection()
        }
    }

    /**
     * DISTINCT applies to whole agency_ids strings, so an id can appear several times after
     * splitting. loadAgencies removes the duplicates before querying.
     */
    fun getAgencyIdsByParentPlaceIds(placeParentIDs: List<Int>): AgencyCollection? {

        var agencyIDs: ArrayList<Int>? = null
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
            it.toAgencyCollection()
        }
    }

    /**
     * Loads every agency into the cache, which is one query for the ids and one for the rows.
     */
    fun getAllAgencyIds(): AgencyCollection? {
        var agencyIds: ArrayList<Int>? = null
        runQuery("select a.id\nfrom agency a", { agencyIds = ArrayList() }, "findAllAgency") {
            agencyIds?.add(getInt(0))
        }

        if (!agencyIds.isNullOrEmpty())
            loadAgencies(agencyIds!!)

        return agencyIds?.let {
            it.toAgencyCollection()
        }
    }

    /**
     * Resolves the child places first, so the agencies of the parent place itself are included
     * only when it lists itself as its own parent.
     */
    fun getAgencyIdsByParentPlace(parentPlaceID: Int): AgencyCollection? {

        val placeIDs = getChildPlaceIds(parentPlaceID)

        return if (placeIDs != null) getAgenciesByPlaceIds(placeIDs) else null
    }

    /**
     * Works in two steps: getStopGroupMap loads the groups, then one query reads their stops
     * ordered by stop info order. Groups with no matching stop drop out of the result.
     */
    fun getStopGroupsWithStops(stopGroupIDs: List<Int>, frequencyCheck: Boolean): List<StopGroupWithStops>? {

        val stopGroups = getStopGroupMap(stopGroupIDs)

        if (stopGroups.isNullOrEmpty())
            return null

        val stopGroupKeys = stopGroups.keys.joinToString(",")

        val stopsByGroup = ObjectRef<MutableMap<StopGroup, ArrayList<StopPoint>>?>()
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
                { stopsByGroup.element = LinkedHashMap() }
        ) {
            addStopPointRow(stopGroups, places, stopsByGroup, this)
        }

        if (!stopsByGroup.element.isNullOrEmpty()) {
            val routeIDs = stopsByGroup.element!!
                    .mapNotNull { it.key.relatedRoutes?.ids }
                    .flatten()

            loadRoutes(routeIDs)

            val placeAgencyIDs = places
                    .map { it.value.agencies.ids }
                    .flatten()

            val stopGroupAgencyIDs = stopsByGroup.element!!
                    .mapNotNull { it.key.agencies?.ids }
                    .flatten()

            loadAgencies(listOf(placeAgencyIDs, stopGroupAgencyIDs).flatten())
        }

        return stopsByGroup.element
                ?.map { (stopGroup, stops) ->
                    StopGroupWithStops(stopGroup, stops)
                }
    }

    /**
     * Single-method listener that receives whether a database is present.
     */
    interface DatabaseStateListener {
        fun onDatabaseStateChanged(hasDatabase: Boolean)
    }
}

private fun findPlaceCoordinates(placeID: Int): List<Double>? {
    return null
}
