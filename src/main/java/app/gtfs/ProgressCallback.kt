/*
 * Forwards each main-thread progress tick to GtfsMemoryLoader.dispatchMessage, which reports
 * elapsed seconds and schedules the next tick while a load is still running.
 */
package app.gtfs

import android.os.Handler
import android.os.Message
import kotlin.jvm.internal.Ref

/** Progress heartbeat used by [GtfsMemoryLoader.loadAll]. */
class ProgressCallback(
    private val ticks: Array<Long>,
    private val state: Ref.IntRef,
    private val listener: ((Int) -> Unit),
    private val startTime: Long
) : Handler.Callback {

    override fun handleMessage(message: Message): Boolean {
        // The result is always true, marking every tick as handled.
        return GtfsMemoryLoader.dispatchMessage(ticks, state, listener, startTime, message)
    }

}
