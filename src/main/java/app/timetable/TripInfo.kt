/*
 * Holds one trip of a route on a given date and direction, plus optional details set after
 * construction. Identity is the four constructor values: equals and hashCode compare only those,
 * so changing schedule, stops or the flags never alters equality or the hash. The helper checks
 * treat a null list or schedule as empty. canBoard, canAlight and isNightService combine the
 * schedule's first and last entries with the route's type.
 */
package app.timetable

import app.map2.DurationSchedule
import app.model.SerializableBase
import app.model.route.RouteFeature
import app.model.route.RouteType

class TripInfo(val tripID: String, val routeInfo: Route, val date: Int, val direction: Direction) : SerializableBase() {
    var schedule: DurationSchedule? = null

    var stopCount: Int? = null

    var distance: Double? = null

    var notice: TripData? = null

    var stops: List<String>? = null
    var isActive = false

    var marks: ArrayList<RouteFeature>? = null // marks/features of the whole trip

    var label: String? = null

    var name: String? = null

    var accessible: Boolean? = null

    var bikeAllowed: Boolean? = null

    var wheelchairAccessible: Boolean? = null

    var realtime: Boolean? = null

    fun containsMark(mark: RouteFeature): Boolean {
        // A null marks list answers false.
        return if (marks != null) marks!!.contains(mark) else false
    }

    val stopsText: String?
        get() {
            // Returns null both when stops is null and when it is empty.
            if(!hasStops()) return null

            return buildString {
                stops!!.forEachIndexed { i: Int, station: String ->
                    append(station)
                    // Newlines go only between names, so A, B and C become three lines with no
                    // break after C.
                    if (i < stops!!.size - 1) append("\n")
                }
            }
        }

    fun hasSchedule(): Boolean {
        // A null schedule counts as empty and yields false.
        return schedule?.isNotEmpty() ?: false
    }

    override fun hashCode(): Int {
        // Folds the same four fields that equals compares, using a multiplier of 31, so trips that
        // are equal always hash equal. The date Int is added directly after the previous result is
        // multiplied by 31.
        var result = tripID.hashCode()
        result = 31 * result + routeInfo.hashCode()
        result = 31 * result + date
        result = 31 * result + direction.hashCode()
        return result
    }

    fun hasStops(): Boolean {
        return stops?.isNotEmpty() ?: false
    }

    fun hasNotice(): Boolean {
        return notice != null
    }

    // True only if both the first and last schedule entries allow it and this is not a night service
    fun canBoard(): Boolean {
        // A null schedule or a missing first or last entry makes the result false.
        return (schedule?.firstEntry?.isDaytime ?: false) && (schedule?.lastEntry?.isDaytime ?: false) && !isNightService
    }

    override fun toString(): String {
        // Prints only the identity fields, leaving out schedule, stops and the flags.
        return "TripInfo(tripID=$tripID, routeInfo=$routeInfo, date=$date, direction=$direction)"
    }

    // True only if both the first and last schedule entries allow it and this is not a night service
    fun canAlight(): Boolean {
        // Reads isRushHour at both ends, and a null schedule or a missing entry gives false.
        return (schedule?.firstEntry?.isRushHour ?: false) && (schedule?.lastEntry?.isRushHour ?: false) && !isNightService
    }

    val isNightService: Boolean
        get() = RouteType.NIGHTLY == routeInfo.routeType

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null and objects of other classes are rejected here, before any field is compared.
        if (other !is TripInfo) return false
        if (tripID != other.tripID) return false
        if (routeInfo != other.routeInfo) return false
        if (date != other.date) return false
        if (direction != other.direction) return false
        return true
    }
}
