/*
 * Holds an optional timetable detail beside the inherited reference. It derives a count check, a
 * flag and the stop time to show from that detail.
 */
package app.model.holder

import app.map2.DaySchedule
import app.map2.Timetable
import app.timetable.StopTime

class DetailHolder : ReferenceHolder() {
    var detail: Timetable? = null

    fun hasPositiveCount(): Boolean {
        val timetable: Timetable? = this.detail
        return timetable != null && timetable.getTotalCount() > 0
    }

    val isFlagged: Boolean
        get() {
            val daySchedule: DaySchedule? = this.detail
            return daySchedule != null && daySchedule.hasEntries()
        }

    /**
     * Prefers the selected entry and falls back to the next trip only when there is none; with no
     * detail the result is null.
     */
    val payload: StopTime?
        get() {
            val daySchedule: DaySchedule? = this.detail
            if (daySchedule != null) {
                val selectedEntry = daySchedule.getSelectedEntry()
                if (selectedEntry != null) {
                    return selectedEntry
                }
            }
            val timetable = this.detail
            return timetable?.getNextTrip()
        }
}
