/*
 * Checks what the boot receiver, the notification broadcasts and the daily scheduler put into the
 * test WorkManager. It reads unique work by name and the input stored in each WorkSpec.
 * immediateActions goes through WorkManagerImpl's work database to read the KEY_ACTION input under
 * WORK_AT_IMMEDIATELY, because WorkInfo carries no input data. broadcast sends an intent and then
 * idles the main looper, so the receiver has run before the test reads the queue.
 */
package hu.hd.jalterix.modul.receiver

import android.content.Intent
import android.os.Looper
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import app.modules.RunCounter
import hu.hd.jalterix.service.api.gtfs.app.GtfsDatabaseWorkReceiver
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Boot re-scheduling, the notification actions and the periodic downloads: what each
 * entry puts into WorkManager (the test driver; no app status is stored, so a run that starts
 * ends at once).
 */
@RunWith(RobolectricTestRunner::class)
class WorkSchedulingTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LocalServer.reset()
    }

    private fun immediateActions(): List<String?> {
        val workManager = LocalServer.workManager
        val specs = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao()
        // Each WorkInfo's id is looked up in the spec table; `!!` fails the test if a spec is
        // missing.
        return workManager.getWorkInfosForUniqueWork("WORK_AT_IMMEDIATELY").get()
            .map { specs.getWorkSpec(it.id.toString())!!.input.getString("KEY_ACTION") }
    }

    private fun broadcast(intent: Intent) {
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bootSchedulesADelayedDownloadExceptOnTheFirstRun() {
        // The package is set so the broadcast reaches the app's own receiver.
        val boot = Intent("android.intent.action.BOOT_COMPLETED").setPackage(context.packageName)
        broadcast(boot)
        // Empty on the first run: boot schedules nothing until RunCounter reports that the app has
        // run before.
        assertEquals(emptyList<String?>(), immediateActions())

        RunCounter.markNotFirstRun()
        broadcast(boot)
        // Exactly one entry after the second boot, which confirms that the first boot left nothing
        // under this name.
        assertEquals(listOf("DOWNLOAD_NORMAL"), immediateActions())
        val work = LocalServer.workManager.getWorkInfosForUniqueWork("WORK_AT_IMMEDIATELY").get().single()
        // A one-time work with an initial delay stays ENQUEUED until the test driver marks the
        // delay as met.
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(work.tags.contains("GtfsDatabaseWorker"))
    }

    @Test
    fun notificationActionsEnqueueTheirWork() {
        // Each action leaves a single-element list: a later request replaces the earlier one under
        // the same unique name instead of being added to it.
        broadcast(GtfsDatabaseWorkReceiver.retryAction(true))
        assertEquals(listOf("DOWNLOAD_NORMAL"), immediateActions())
        broadcast(GtfsDatabaseWorkReceiver.downloadAction(true))
        assertEquals(listOf("DOWNLOAD_FORCE"), immediateActions())
        broadcast(Intent(context, GtfsDatabaseWorkReceiver::class.java).setAction("ACTION_CHECK"))
        assertEquals(listOf("CHECK_ONLY"), immediateActions())
    }

    @Test
    fun dailySchedulerEnqueuesThreePeriodicDownloads() {
        // Each of the three names must then hold exactly one periodic work; single() fails on none
        // or on duplicates.
        GtfsDatabaseWorker.DailyScheduler.enqueueAll(false)
        val specs = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao()
        for (name in listOf("WORK_AT_NIGHT", "WORK_AT_FORENOON", "WORK_AT_AFTERNOON")) {
            val work = LocalServer.workManager.getWorkInfosForUniqueWork(name).get().single()
            assertEquals(WorkInfo.State.ENQUEUED, work.state)
            // A repeat interval of two days, 2 × 86,400,000 = 172,800,000 ms, with a
            // connected-network and a battery-not-low constraint.
            assertEquals(TimeUnit.DAYS.toMillis(2), work.periodicityInfo!!.repeatIntervalMillis)
            assertEquals(NetworkType.CONNECTED, work.constraints.requiredNetworkType)
            assertTrue(work.constraints.requiresBatteryNotLow())
            assertEquals("DOWNLOAD_NORMAL", specs.getWorkSpec(work.id.toString())!!.input.getString("KEY_ACTION"))
        }
    }
}
