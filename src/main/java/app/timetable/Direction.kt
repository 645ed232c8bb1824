/*
 * Holds one direction of a route with its stops, service dates and places, plus the stop chosen on
 * it. The constructor takes what identifies the direction, and stops and the other mutable fields
 * are filled in afterwards, so the stop accessors are meaningful only once stops is set.
 * chosenStop changes only through selectStop, selectIndex and clearSelection. Equality and hashing
 * rest on stopSetId alone, so two loads of the same stop set match in sets and maps whatever their
 * stops or selection.
 */
package app.timetable

import app.location.EventBus
import app.map5.Marker2
import app.maps.MapProvider
import app.model.SerializableBase
import app.model.route.VehicleGroup
import finder.NearestStopFinder
import hu.hd.jalterix.modul.gtfs.model.Place

/**
 * One direction (stop set) of a route, as GtfsDatabaseReader.getDirections reads it: its stops with
 * their delta times, its service dates and the places it runs between.
 */
class Direction(
    val stopSetId: Int,
    /** the stop set whose stops this direction uses (itself, or a base one it trims) */
    val stopsBy: Int,
    val lineId: Int,
    val directionId: Int,
    val isHideable: Boolean,
    val parentStopSetIds: List<Int>?,
    val childStopSetIds: List<Int>?,
    val sequence: Int,
    val isGenerated: Boolean,
    val fromPlace: Place,
    val toPlace: Place,
    val fromPlaceParent: Place,
    val toPlaceParent: Place
) : SerializableBase() {

    /**
     * Empty until the stops are read. While it is empty, firstStop and lastStop throw
     * NoSuchElementException.
     */
    var stops: List<GroupedStop> = emptyList()
    var maxSequence = 0
    var tripCount = 0
    var shapeId = 0
    /** name of the terminal stop */
    var headsign: String? = null
    /**
     * Null until the dates are read; until then isAvailableOn answers false for every date.
     */
    var dates: List<ServiceDateInfo>? = null
    var vehicleGroup = VehicleGroup.OTHER
    /** the stops lie in more than one (parent) place */
    var hasMultipleAgencies = false

    val firstStop: GroupedStop get() = stops.first()

    val lastStop: GroupedStop get() = stops.last()

    /** whether the direction has service on the yyyyMMdd [date] */
    fun isAvailableOn(date: Int) = dates?.any { it.date == date } ?: false

    fun isActiveOn(date: Int) = isAvailableOn(date)

    //region selection (RouteConfig)
    /** the stop chosen on this direction, null while none is */
    var chosenStop: GroupedStop? = null
        /**
         * The private setter leaves selectStop, selectIndex and clearSelection as the only ways to
         * change it.
         */
        private set

    /** this direction heads its group (RouteConfig.buildDirectionMaps sets it) */
    var isParent = false

    /** a stop is chosen, so the selection can be moved */
    val isEditable: Boolean get() = chosenStop != null

    /** the stops are read */
    val isLoaded: Boolean get() = stops.isNotEmpty()

    val stopCount: Int get() = stops.size

    /** stop group of the chosen stop */
    val stopGroupId: Int? get() = chosenStop?.stopGroupID

    /** parent place of the first stop, where this direction starts */
    val place: Place? get() = stops.firstOrNull()?.placeParent

    fun hasStops() = stops.isNotEmpty()

    /** a map marker for each stop, tagged with the stop's payload, which the stop menu reads */
    val markers: List<Marker2>
        get() = stops.map { Marker2(position = it.latLngPair, title = it.stopName, tag = StopAsPayload(stopSetId, it.index)) }

    /**
     * For example, stop set 12 with stop keys 5 and 9 gives "12: 5,9".
     */
    fun describeStops() = "$stopSetId: " + stops.joinToString(",") { it.stopKey.toString() }

    /**
     * Returns null for an index outside 0 until stopCount instead of throwing.
     */
    fun stopAt(index: Int): GroupedStop? = stops.getOrNull(index)

    /** The key must be on this direction. */
    fun stopByKey(stopKey: Int): GroupedStop = stops.first { it.stopKey == stopKey }

    /**
     * When names repeat, the earliest stop with that exact name is returned.
     */
    fun findStopByName(stopName: String): GroupedStop? = stops.firstOrNull { it.stopName == stopName }

    fun findStopByKey(stopKey: Int): GroupedStop? = stops.firstOrNull { it.stopKey == stopKey }

    /** the stop nearest to the last known location, null without one */
    fun getNearestStop(saveDistance: Boolean): GroupedStop? =
        NearestStopFinder.findNearestStop(EventBus.lastLocation?.let { MapProvider.toLocation(it) }, stops, saveDistance, false)

    fun selectStop(stop: GroupedStop) {
        chosenStop = stop
    }

    /**
     * Chooses the stop at [index] and returns it with the stops after it, or null (choosing
     * nothing) when the index is outside this direction.
     */
    fun selectIndex(index: Int): List<GroupedStop>? {
        // For example, with four stops, selectIndex(1) chooses the second stop and returns stops 1
        // to 3. selectIndex(4) returns null and leaves the chosen stop as it was.
        val stop = stopAt(index) ?: return null
        chosenStop = stop
        // subList gives a view of the current stops list, not a copy.
        return stops.subList(index, stops.size)
    }

    fun clearSelection() {
        chosenStop = null
    }
    //endregion

    override fun equals(other: Any?) = other is Direction && stopSetId == other.stopSetId

    /**
     * Matches equals, since both use only stopSetId.
     */
    override fun hashCode() = stopSetId

    /**
     * For example, stop set 12 with no headsign yet prints "12 - null".
     */
    override fun toString() = "$stopSetId - $headsign"
}
