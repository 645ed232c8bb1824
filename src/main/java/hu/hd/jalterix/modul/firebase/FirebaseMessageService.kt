/*
 * Turns incoming push notifications into actions: the notification body is parsed into a
 * FirebaseBundle, its payload decoded with StringDecoder, and the resulting action executed; any
 * exception goes to CrashReporter instead of propagating.
 */
package hu.hd.jalterix.modul.firebase

import codec.StringDecoder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.crash.CrashReporter
import hu.hd.jalterix.modul.firebase.code.items._base.FirebaseBundle

class FirebaseMessageService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages without a notification part are skipped, so data-only pushes trigger nothing
        // here.
        if (remoteMessage.notification != null) {
            val body = remoteMessage.notification!!.body
            try {
                // A null parse result or a null action simply ends handling without error.
                FirebaseBundle.parse(body)?.run {
                    val dataJson = StringDecoder.decode(payload)
                    FirebaseBundle.toAction(dataJson, body)?.execute()
                }
            } catch (e: Exception) {
                CrashReporter.report(e)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
