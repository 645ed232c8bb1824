/*
 * Turns broadcasts aimed at this receiver into scheduled GTFS database work. The companion builds
 * the intents: downloadAction and retryAction each pass a fixed action string to createIntent,
 * which also attaches the IS_USER_TRIGGER flag. onReceive reads the action and the flag back and
 * calls the matching WorkScheduler method, always passing true as the second argument.
 */
package hu.hd.jalterix.service.api.gtfs.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.context.AppContext
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import log.LogFacade

class GtfsDatabaseWorkReceiver : BroadcastReceiver() {
    companion object {
        private fun logTag() = "GTFS_WORK_RECEIVER"
        private fun describeAction(action: String) = "action => '$action'"

        /**
         * The forced download, offered where a download was cancelled by the connection setting.
         */
        fun downloadAction(isUserTrigger: Boolean) =
            createIntent("DOWNLOAD_FORCE", isUserTrigger)

        /**
         * The normal download, offered after an error or when an update is available.
         */
        fun retryAction(isUserTrigger: Boolean) =
            createIntent("DOWNLOAD_NORMAL", isUserTrigger)

        /**
         * The intent names this receiver class explicitly; its action must equal one of the
         * strings in onReceive, or it is only logged.
         */
        fun createIntent(action: String, isUserTrigger: Boolean) =
            Intent(AppContext.getContextWrapper(), GtfsDatabaseWorkReceiver::class.java).apply {
                this.action = action
                this.putExtra("IS_USER_TRIGGER", isUserTrigger)
            }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing action becomes an empty string that matches no branch, and a missing flag
        // reads as false.
        val action = intent.action ?: ""
        val isUserTrigger = intent.getBooleanExtra("IS_USER_TRIGGER", false)

        LogFacade.debug(::logTag, { describeAction(action) })
        when (action) {
            "ACTION_CHECK" -> {
                GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(isUserTrigger, true)
            }

            "DOWNLOAD_NORMAL" -> {
                GtfsDatabaseWorker.WorkScheduler.scheduleNormalDownload(isUserTrigger, true)
            }

            "DOWNLOAD_FORCE" -> {
                GtfsDatabaseWorker.WorkScheduler.scheduleForceDownload(isUserTrigger, true)
            }
        }
    }
}
