/*
 * Tests that database-check work posts the download notification, both when run in the foreground
 * and when the app has gone to the background. Each test first resets LocalServer and stores the
 * app-updates answer, and teardown cancels all work. The error case stops the server for one check
 * and restarts it afterwards. Its update case then sends the download button's intent and reads
 * the queued work's stored input to confirm that the button reached the receiver.
 */
package hu.hd.jalterix.modul.receiver

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import app.preferences.AppPreferences
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.receiver.GtfsCheckTest.Companion.CHECKED
import hu.hd.jalterix.modul.receiver.GtfsCheckTest.Companion.runWork
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import notification.NotificationItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.HostScreen
import java.time.Duration

/**
 * The worker's foreground runs show the download notification (DatabaseUpdatePresenter), and
 * its buttons reach GtfsDatabaseWorkReceiver.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadNotificationTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LocalServer.reset()
        AppPreferences.setAppUpdates(AppUpdatesResponse("enabled", "", null, null))
    }

    @After
    fun tearDown() {
        // Cancels every work request so nothing a test enqueued runs on into the next test.
        LocalServer.workManager.cancelAllWork()
    }

    /** The check, run in the foreground; gives the notification it leaves. */
    private fun checkInTheForeground(): Notification {
        runWork(CHECKED) {
            GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(isUserTrigger = true, force = true, forceForeground = true)
        }
        val manager = context.getSystemService(NotificationManager::class.java)
        // Reads the notification posted under the database item's id; the background test looks it
        // up the same way.
        return shadowOf(manager).getNotification(NotificationItem.DATABASE.id)
    }

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test
    fun aCheckWhileTheAppIsInTheBackgroundShowsTheNotification() {
        // A screen is opened and closed: the app goes to the background (ForegroundProvider tells it 1.5 s later).
        Robolectric.buildActivity(HostScreen::class.java).setup().pause().stop().destroy()
        // Advancing the main looper by 2 s lets the 1.5 s background delay pass before the check
        // is scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Unlike the helper, this does not force the foreground, so the notification must come
        // from the app being in the background.
        runWork(CHECKED) { GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(isUserTrigger = false, force = true) }
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(NotificationItem.DATABASE.id)
        // The safe call turns a missing notification into a null title, which fails the
        // comparison.
        assertEquals(context.getString(R.string.update_app_title_available), notification?.title())
    }

    @Test
    fun errorAndUpdateAvailablePostTheirButtonsAndAButtonReachesTheReceiver() {
        LocalServer.server.stop()
        val error = try {
            checkInTheForeground()
        } finally {
            // The finally block restarts the server even if the check throws, so the second check
            // can reach it.
            LocalServer.server.start()
        }
        assertEquals(context.getString(ApiError.UNKNOWN.error), error.title())
        assertEquals(listOf(context.getString(R.string.app_retry)), error.actions.map { it.title.toString() })

        val available = checkInTheForeground()
        assertEquals(context.getString(R.string.update_app_title_available), available.title())
        // single() fails unless the update notification carries exactly one button.
        val download = available.actions.single()
        assertEquals(context.getString(R.string.app_download), download.title.toString())

        download.actionIntent.send()
        // Idling the main looper delivers the broadcast to the receiver before the work is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        // WorkInfo exposes no input data, so the stored work spec is read from the work database
        // instead.
        val specs = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao()
        val work = LocalServer.workManager.getWorkInfosForUniqueWork("WORK_AT_IMMEDIATELY").get().single()
        assertEquals("DOWNLOAD_NORMAL", specs.getWorkSpec(work.id.toString())!!.input.getString("KEY_ACTION"))
    }
}
