/*
 * Turns a push message body into a FirebaseBundle that keeps its payload text still encoded, and
 * turns decoded payload JSON into an Action. The two steps are separate, and decoding happens
 * between them outside this class. Only an Action's execute sends the broadcast, so a caller can
 * check that a command is known before running it.
 */
package hu.hd.jalterix.modul.firebase.code.items._base

import app.context.AppContext
import hu.hd.jalterix.service.api.gtfs.app.GtfsDatabaseWorkReceiver
import log.LogFacade
import org.json.JSONException
import org.json.JSONObject

/**
 * The bundle a push message's body carries: a JSON object whose `payload` is the command, JSON
 * encoded as Base64 text (`{"payload": "<Base64 of {"action": "ACTION_CHECK"}>"}`).
 */
class FirebaseBundle(val payload: String) {

    /** A command of a push message. */
    fun interface Action {
        fun execute()
    }

    companion object {
        /**
         * The commands a push message may give: the ones [GtfsDatabaseWorkReceiver] takes (the
         * database check, the normal and the forced download).
         */
        private val receiverActions = setOf("ACTION_CHECK", "DOWNLOAD_NORMAL", "DOWNLOAD_FORCE")

        /** Gives null for a body that is no bundle (no JSON object, or no `payload` text in it). */
        fun parse(body: String?): FirebaseBundle? {
            val bundle = try {
                // A null body returns null before any parsing.
                JSONObject(body ?: return null)
            } catch (e: JSONException) {
                return null
            }
            // optString gives an empty string for a missing key, and the next line turns that into
            // null.
            val payload = bundle.optString("payload")
            return if (payload.isEmpty()) null else FirebaseBundle(payload)
        }

        /**
         * The command that the decoded [json] names, handed to [GtfsDatabaseWorkReceiver] as a
         * request that no user made; null for an action the receiver doesn't take. JSON that is
         * no object throws [JSONException].
         */
        fun toAction(json: String, body: String?): Action? {
            val action = JSONObject(json).optString("action")
            // Anything outside the three receiver commands, a missing action included, gives null.
            if (action !in receiverActions) {
                // The log shows the whole original body, not the decoded json.
                LogFacade.debug({ "FirebaseBundle" }, { "no action in '$body'" })
                return null
            }
            // Nothing is sent until execute is called, and each call sends another broadcast.
            return Action {
                AppContext.getContextWrapper().sendBroadcast(GtfsDatabaseWorkReceiver.createIntent(action, false))
            }
        }
    }
}
