/*
 * Hands built RemoteMessages to a service set up by Robolectric. It then inspects the unique work
 * "WORK_AT_IMMEDIATELY" to see which action, if any, was scheduled. Bodies carry JSON whose
 * payload field is Base64-encoded JSON with an action. The local server is reset before each test
 * so no earlier work remains.
 */
package hu.hd.jalterix.modul.firebase

import android.os.Bundle
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.messaging.RemoteMessage
import hu.hd.jalterix.modul.receiver.LocalServer
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push message's body carries a bundle whose action the app runs. */
@RunWith(RobolectricTestRunner::class)
class FirebaseMessageServiceTest {
    private val service = Robolectric.setupService(FirebaseMessageService::class.java)

    @Before
    fun setUp() {
        LocalServer.reset()
    }

    /** A message as FCM hands it on: with a notification block holding [body], or data only. */
    private fun receive(body: String, dataOnly: Boolean = false) {
        val bundle = Bundle()
        // A notification message has gcm.n.e set and the text in gcm.n.body; a data-only message
        // puts the text under body instead.
        if (dataOnly) bundle.putString("body", body) else {
            bundle.putString("gcm.n.e", "1")
            bundle.putString("gcm.n.body", body)
        }
        service.onMessageReceived(RemoteMessage(bundle))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * For example {"action": "X"} is Base64-encoded and wrapped as the payload value of an outer
     * JSON object.
     */
    private fun bundleBody(json: String) =
        """{"payload": "${Base64.getEncoder().encodeToString(json.toByteArray())}"}"""

    private fun scheduledActions(): List<String?> {
        val specs = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).workDatabase.workSpecDao()
        // Each queued work's id is looked up in the work database to read its KEY_ACTION input;
        // the !! fails the test if a spec is missing.
        return LocalServer.workManager.getWorkInfosForUniqueWork("WORK_AT_IMMEDIATELY").get()
            .map { specs.getWorkSpec(it.id.toString())!!.input.getString("KEY_ACTION") }
    }

    @Test
    fun bundleAskingForTheCheckSchedulesIt() {
        receive(bundleBody("""{"action": "ACTION_CHECK"}"""))
        // ACTION_CHECK in the bundle is scheduled as the CHECK_ONLY action.
        assertEquals(listOf("CHECK_ONLY"), scheduledActions())
    }

    @Test
    fun noBundleBadPayloadUnknownActionOrDataOnlyDoNothing() {
        // Four cases: plain text, a payload that is not Base64, an action the app does not run,
        // and a valid bundle sent data-only. None of them schedules work.
        receive("Új menetrend érhető el")
        receive("""{"payload": "not base64 !"}""")
        receive(bundleBody("""{"action": "DELETE_DATABASE"}"""))
        receive(bundleBody("""{"action": "ACTION_CHECK"}"""), dataOnly = true)
        assertEquals(emptyList<String?>(), scheduledActions())
    }
}
