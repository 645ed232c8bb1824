/*
 * A callback over ProviderListener with one method for a stop search's result.
 */
package ui.callback

import app.timetable.GroupedStop
import listener.ProviderListener

/**
 * Told the outcome of a stop search of a route provider (the stop found for a direction step).
 */
interface StopSearchListener : ProviderListener {
    fun onStopSearchResult(state: Int, extra: Int, stop: GroupedStop?, flag: Int)
}
