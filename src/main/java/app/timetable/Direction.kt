package app.timetable

import app.model.SerializableBase
import app.model.route.VehicleGroup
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

    var stops: List<GroupedStop> = emptyList()
    var maxSequence = 0
    var tripCount = 0
    var shapeId = 0
    /** name of the terminal stop */
    var headsign: String? = null
    var dates: List<ServiceDateInfo>? = null
    var vehicleGroup = VehicleGroup.OTHER
    /** the stops lie in more than one (parent) place */
    var hasMultipleAgencies = false

    val firstStop: GroupedStop get() = stops.first()

    val lastStop: GroupedStop get() = stops.last()

    /** whether the direction has service on the yyyyMMdd [date] */
    fun isAvailableOn(date: Int) = dates?.any { it.date == date } ?: false

    fun isActiveOn(date: Int) = isAvailableOn(date)

    override fun equals(other: Any?) = other is Direction && stopSetId == other.stopSetId

    override fun hashCode() = stopSetId

    override fun toString() = "$stopSetId - $headsign"
}
