package app.data

import agency.AgencyKeyLink
import android.database.Cursor
import android.location.Location
import androidx.collection.a_2
import hu.hd.jalterix.modul.gtfs.model.GtfsInfo
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import log.LogFacade
import app.map2.Bounds
import app.model.route.VehicleGroup
import app.timetable.Direction
import app.timetable.GroupedStop

object GtfsDatabaseReader {
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val database = DatabaseHolder(::openDatabase)

    /**
     * Each new...List and new...Map helper replaces the holder's element with an empty collection.
     * The row readers assume this has already run, because they dereference the element with !!.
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

    private fun newStopGroupMap(target: Ref.ObjectRef<a_2<Int, StopGroup>?>) {
        target.element = a_2<Int, StopGroup>()
    }

    private fun newGtfsInfoList(target: Ref.ObjectRef<ArrayList<GtfsInfo>?>) {
        target.element = ArrayList<GtfsInfo>()
    }

    private fun newStopSetMap(target: Ref.ObjectRef<a_2<Int, List<GroupedStop>>?>) {
        target.element = a_2<Int, List<GroupedStop>>()
    }

    private fun newLinkedStopMap(target: Ref.ObjectRef<LinkedHashMap<Int, GroupedStop>?>) {
        target.element = LinkedHashMap<Int, GroupedStop>()
    }

    /**
     * Columns are read in the order min latitude, max longitude, max latitude, min longitude and
     * passed to Bounds in that same order. If any column is NULL, null is returned instead of a
     * partial Bounds.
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
     * The column order here differs from readBounds: min latitude, min longitude, max latitude,
     * max longitude. It is passed through unchanged.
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

    private fun readTrip(
        stopSetMap: a_2<Int, List<GroupedStop>>,
        tripsRef: Ref.ObjectRef<ArrayList<Direction>?>,
        routeKey: Int,
        originRef: Ref.ObjectRef<Location?>,
        cursor: Cursor
    ) {
        val fromPlaceKey = cursor.getInt(15)
        val toPlaceKey = cursor.getInt(16)
        val fromPlace = getPlaceByStopKey(fromPlaceKey)!!
        val toPlace = getPlaceByStopKey(toPlaceKey)!!
        // A place that is not top level must resolve to a parent, otherwise the non-null assertion
        // throws and the trip row fails.
        val fromParent = if (fromPlace.isTopLevel) fromPlace else getParentPlace(fromPlace.getParentPlaceID())!!
        val toParent = if (toPlace.isTopLevel) toPlace else getParentPlace(toPlace.getParentPlaceID())!!
        val excludedSequenceList = readIntList(cursor, 17)
        val includedSequenceList = readIntList(cursor, 18)
        val routeStopCount = cursor.getInt(19)
        val stopSetId = cursor.getInt(0)
        val baseStopSetId = cursor.getInt(1)
        val fromStop = cursor.getInt(2)
        val toStop = cursor.getInt(3)
        val exceptionType = cursor.getInt(4)
        // A NULL column yields a null list, not an empty one. Each comma-separated part must parse
        // as an Int, so a blank or non-numeric entry throws.
        val firstIdList = (if (cursor.isNull(5)) null else cursor.getString(5))
            ?.split(",")
            ?.map { it.toInt() }
        val secondIdList = (if (cursor.isNull(6)) null else cursor.getString(6))
            ?.split(",")
            ?.map { it.toInt() }
        val variantIndex = cursor.getInt(7)
        val maxSequence = cursor.getInt(8)
        val headsign = cursor.getString(9)
        val deltaArrays = splitCommas(cursor.getString(13))
        // Stop sets are cached by base id in stopSetMap, which callers share across rows. A hit is
        // reused as is, without reapplying this row's delta, excluded or included lists.
        var stops = stopSetMap.get(baseStopSetId) ?: getStopSetDetails(
            baseStopSetId,
            routeKey,
            originRef.element,
            deltaArrays,
            excludedSequenceList?.joinToString(","),
            includedSequenceList?.joinToString(",")
        )!!.also { stopSetMap.put(baseStopSetId, it) }
        // Renumbering example: base stops with sequences 1,2,3,4 and group sequences 1,1,2,2, with
        // sequence 2 excluded and nothing included, keep stops 1,3,4 as new sequences 0,1,2 with
        // groups 1,2,2. The group counter only ever steps up by one, whatever the gap in the base
        // group sequence.
        if (stopSetId != baseStopSetId) {
            // The stops belong to another stop set: renumber them for this one, skipping
            // excluded sequences unless they are also explicitly included.
            val adjustedStops = ArrayList<GroupedStop>()
            var sequence = 0
            var group = 0
            for (stop in stops) {
                val excluded = excludedSequenceList?.contains(stop.getSequence())
                    ?: false
                val included = includedSequenceList?.contains(stop.getSequence()) ?: false
                if (!excluded || included) {
                    if (group != stop.getGroupSequence()) {
                        group++
                    }
                    val nextSequence = sequence + 1
                    val adjustedStop = stop.withIndexes(
                        sequence,
                        stopSetId,
                        nextSequence,
                        group,
                        stop.getGroupParentSequence()
                    )
                    // deltaArrays is read by the new zero-based sequence, so it needs at least as
                    // many entries as kept stops or this index throws.
                    adjustedStop.parseElapsedTime(deltaArrays[sequence])
                    adjustedStops.add(adjustedStop)
                    // Copying stops when the count is reached drops any further kept base stops,
                    // so routeStopCount caps the list here. A shorter list is caught by the check
                    // below.
                    if (adjustedStops.size == routeStopCount) {
                        break
                    }
                    sequence = nextSequence
                }
            }
            stops = adjustedStops.toList()
        }
        // Both the base path and the renumbered path must yield exactly routeStopCount stops. Any
        // mismatch aborts the whole read rather than building a partial Direction.
        if (stops.size != routeStopCount) {
            throw RuntimeException(
                "Invalid stop count at stop_set_id => " + stopSetId.toString() + " target_cize => " + routeStopCount + " actual_size => " + stops.size
            )
        }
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
        direction.setStops(stops)
        direction.setMaxSequence(maxSequence)
        direction.setTripCount(cursor.getInt(12))
        direction.setHeadsign(headsign)
        direction.setDates(
            getDirectionDates(
                arrayListOf(direction.getRouteKey())
                    .apply { direction.getSharedRouteKeys()?.let { this.addAll(it) } },
                direction.getLineID()
            )
        )
        val isMain = cursor.getInt(10) == 1
        val isGarage = cursor.getInt(11) == 1
        direction.setVehicleGroup(
            if (isMain && !isGarage) VehicleGroup.MAIN
            else if (isGarage) VehicleGroup.GARAGE
            else VehicleGroup.OTHER
        )
        // Stops whose place parents share one id give false. Two or more distinct parent ids give
        // true, and an empty stop list gives false.
        direction.setMultipleAgencies(
            LinkedHashSet(direction.getStops().map { it.getPlaceParent().getId() }).size > 1
        )
        tripsRef.element!!.add(direction)
    }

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
            AgencyKeyLink.parseKeys(readIntList(cursor, 32)!!)
        )
        findPlaceCoordinates(stopParent.getParentPlaceID())?.let { coordinates ->
            stopParent.setBestValue(coordinates[0])
            stopParent.setWorstValue(coordinates[1])
            stopParent.setLastValue(coordinates[2])
            stopParent.setTempValue(coordinates[3])
        }
        val rootParent = if (stopParent.isTopLevel) stopParent else getParentPlace(stopParent.getParentPlaceID())!!
        // The new stop's first argument is its position in the list being filled, taken before it
        // is added.
        val stop = GroupedStop(
            stopsRef.element!!.size,
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getInt(2),
            cursor.getInt(3),
            cursor.getInt(15),
            cursor.getInt(4),
            cursor.getString(5),
            cursor.getInt(6),
            cursor.getInt(7),
            cursor.getString(8),
            cursor.getString(9),
            cursor.getString(10),
            cursor.getDouble(11),
            cursor.getDouble(12),
            cursor.getInt(16),
            cursor.getString(13),
            stopParent,
            rootParent,
            AgencyKeyLink.parseKeys(readIntList(cursor, 17)!!),
            false,
            false
        )
        // Sequences from this query start at 1 while deltaTimes is zero-based, hence the minus
        // one. A sequence of 0 or one beyond the list throws.
        stop.parseElapsedTime(deltaTimes[stop.getSequence() - 1])
        // Distance is computed only when an origin is given. Otherwise the stop keeps whatever
        // default GroupedStop holds.
        originLocation?.let { stop.distanceFrom(it, true) }
        stop.setExtraInfo(readIntList(cursor, 14)?.let { AgencyKeyLink.parseLinks(it) })
        stopsRef.element!!.add(stop)
    }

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
            AgencyKeyLink.parseKeys(readIntList(cursor, 14)!!)
        )
        place.setCachedDistance(cursor.getFloat(15))
        findPlaceCoordinates(place.getParentPlaceID())?.let { coordinates ->
            place.setBestValue(coordinates[0])
            place.setWorstValue(coordinates[1])
            place.setLastValue(coordinates[2])
            place.setTempValue(coordinates[3])
        }
        placesRef.element!!.add(place)
    }

    private fun readStopGroupIntoList(stopsRef: Ref.ObjectRef<ArrayList<StopGroup>?>, cursor: Cursor) {
        val stopGroup = StopGroup(
            cursor.getInt(0),
            cursor.getDouble(1),
            cursor.getDouble(2),
            cursor.getInt(3),
            cursor.getFloat(4),
            cursor.getFloat(5),
            readIntList(cursor, 6)?.let { AgencyKeyLink.parseLinks(it) },
            readIntList(cursor, 7)?.let { AgencyKeyLink.parseKeys(it) }
        )
        stopsRef.element!!.add(stopGroup)
    }

    private fun readStopGroupIntoMap(stopsRef: Ref.ObjectRef<a_2<Int, StopGroup>?>, cursor: Cursor) {
        val key = cursor.getInt(0)
        val stopGroup = StopGroup(
            key,
            cursor.getDouble(1),
            cursor.getDouble(2),
            cursor.getInt(3),
            cursor.getFloat(4),
            cursor.getFloat(5),
            readIntList(cursor, 6)?.let { AgencyKeyLink.parseLinks(it) },
            readIntList(cursor, 7)?.let { AgencyKeyLink.parseKeys(it) }
        )
        // Keys come from column 0, so a repeated key keeps only the last row read.
        stopsRef.element!!.put(key, stopGroup)
    }

    private fun readStopGroupWithScale(stopsRef: Ref.ObjectRef<a_2<Int, StopGroup>?>, cursor: Cursor) {
        val key = cursor.getInt(0)
        val stopGroup = StopGroup(
            key,
            cursor.getDouble(1),
            cursor.getDouble(2),
            cursor.getInt(3),
            cursor.getFloat(4),
            cursor.getFloat(5),
            readIntList(cursor, 6)?.let { AgencyKeyLink.parseLinks(it) },
            readIntList(cursor, 7)?.let { AgencyKeyLink.parseKeys(it) }
        )
        // This reader matches readStopGroupIntoMap except for column 8, which is stored as the
        // cached distance.
        stopGroup.setCachedDistance(cursor.getFloat(8))
        stopsRef.element!!.put(key, stopGroup)
    }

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

    private fun runTimedQuery(
        query: String,
        onLoaded: (() -> Unit)? = null,
        tag: String? = null,
        looper: (Cursor) -> Unit
    ) {
        // Both logged durations are measured from this point, so the first includes query
        // execution and the second includes every row callback.
        val startedAt = System.currentTimeMillis()
        if (tag != null) {
            LogFacade.warn({ "GtfsDatabaseReader" }) {
                "tag => " + tag + "\t(before)"
            }
        }
        LogFacade.debug({ "GtfsDatabaseReader" }) {
            "'" + normalizeWhitespace(query) + "'"
        }
        runQuery(query)?.let { cursor ->
            LogFacade.error({ "GtfsDatabaseReader" }) {
                "Sql time => " + (System.currentTimeMillis() - startedAt).toString() + " " + (if (tag != null) "tag => $tag" else "")
            }
            // onLoaded runs after the query returns and before any row is read, so callers can
            // create their result list here. When runQuery gives null, neither onLoaded nor the
            // looper runs.
            onLoaded?.invoke()
            // The looper runs once before moveToNext, so the cursor returned by runQuery must
            // already sit on its first row. Each row reaches the looper exactly once.
            do {
                looper(cursor)
            } while (cursor.moveToNext())
            cursor.close()
            LogFacade.warn({ "GtfsDatabaseReader" }) {
                "Elapsed time => " + (System.currentTimeMillis() - startedAt).toString() + " " + (if (tag != null) "tag => $tag" else "")
            }
        }
    }
}

private fun findPlaceCoordinates(placeID: Int): List<Double>? {
    return null
}
