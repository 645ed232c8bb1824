package app.routedetails

import app.timetable.GroupedStop
import app.timetable.StopTime

/**
 * An ordered sequence of grouped stops with a selected stop and start and end points.
 */
interface StopSequence {

    fun getSelectedStop(): GroupedStop?

    fun getStopIndices(): Pair<GroupedStop, Int>?

    fun setStartStop(stop: GroupedStop)

    fun setEndStop(stop: GroupedStop)

    /**
     * Returns whether the stop was removed.
     */
    fun removeStop(stop: GroupedStop): Boolean

    fun containsStop(stop: GroupedStop): Boolean

    /**
     * Callers check this before setting a new start or end stop.
     */
    fun canAddStop(stop: GroupedStop): Boolean

    fun isEditable(): Boolean

    /** The stop at [index] of the list, or null past either end (a row reads its neighbours). */
    fun getStopAt(index: Int): GroupedStop?

    fun getScheduleAt(index: Int): StopTime?
}
