/*
 * Callback reporting a selected GroupedStop with a result, a stop-set ID and an optional request
 * code.
 */
package ui.callback

import listener.ProviderListener
import app.timetable.GroupedStop

interface StopSelectionListener : ProviderListener {
    fun onStopSelected(result: Int, newStopSetID: Int, selectedStop: GroupedStop, requestCode: Int?)
}
