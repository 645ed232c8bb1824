/*
 * Reacts to device boot broadcasts by logging the action and, unless RunCounter reports a first
 * run, scheduling a GTFS database download through GtfsDatabaseWorker.WorkScheduler. Only actions
 * in the listed boot set are handled, so any other broadcast is ignored.
 */
package hu.hd.jalterix.modul.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.TimeUnit
import log.LogFacade
import app.modules.RunCounter

class AndroidBootReceiver : BroadcastReceiver() {

    private val bootCompletedAction = "android.intent.action.BOOT_COMPLETED"
    private val actionBootCompleted = "android.intent.action.ACTION_BOOT_COMPLETED"
    private val quickBootPowerOn = "android.intent.action.QUICKBOOT_POWERON"
    private val lockedBootCompleted = "android.intent.action.LOCKED_BOOT_COMPLETED"
    private val htcQuickBootPowerOn = "com.htc.intent.action.QUICKBOOT_POWERON"

    /**
     * A getter, so each access builds a fresh list; onReceive reads it once per broadcast.
     */
    private val bootActions: List<String>
        get() = listOf(
            bootCompletedAction,
            actionBootCompleted,
            quickBootPowerOn,
            lockedBootCompleted,
            htcQuickBootPowerOn
        )

    override fun onReceive(context: Context, intent: Intent) {
        val validActions = bootActions
        val action = intent.action
        // A null action becomes an empty string, which matches no entry, so it is ignored.
        if (validActions.contains(action ?: "")) {
            val message = { "With action => '${intent.action}'" }

            LogFacade.info({ "BootCompleted" }, message)

            val isFirstRun = RunCounter.isFirstRun()

            // On the first run only the log line is written and no download is scheduled.
            if (isFirstRun) {
                return
            }

            // Starts a one-time download 5 seconds after boot, not user triggered, in the
            // foreground and finishing at once when nothing changed.
            val maxDelayTime = 5L
            val maxDelayUnit = TimeUnit.SECONDS

            GtfsDatabaseWorker.WorkScheduler.scheduleNormalDownload(
                isUserTrigger = false,
                force = true,
                forceForeground = true,
                transparentOnNothing = true,
                initialDelay = Pair(maxDelayTime, maxDelayUnit)
            )
        }
    }

}
