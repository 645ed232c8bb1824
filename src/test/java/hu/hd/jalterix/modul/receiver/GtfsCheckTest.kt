/*
 * Schedules the GTFS worker through its WorkScheduler and waits for the event that ends each step.
 * The wait uses a RecordingListener subscribed to ConnectionEvents. The first test checks,
 * installs with a forced download, then checks again to see the version flag turn from true to
 * false. The second stops the server and then disconnects, to see the two different errors. The
 * companion's event sets and runWork are shared with DownloadNotificationTest.
 */
package hu.hd.jalterix.modul.receiver

import app.preferences.AppPreferences
import events.ConnectionEvents
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers

/** The check compares the server's checksum with the stored one and never downloads. */
@RunWith(RobolectricTestRunner::class)
class GtfsCheckTest {

    @Before
    fun setUp() {
        LocalServer.reset()
        AppPreferences.setAppUpdates(AppUpdatesResponse("enabled", "", null, null))
    }

    @After
    fun tearDown() {
        LocalServer.workManager.cancelAllWork()
    }

    @Test
    fun checkTellsWhetherAnUpdateIsNeeded() {
        // The first check after the reset finds a version and must not start a download.
        val first = runWork(CHECKED) { GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(isUserTrigger = true, force = true) }
        assertEquals(true, first.versionAvailable)
        assertFalse("started" in first.events)
        // The check records a sync date even though nothing was downloaded.
        assertNotNull(AppPreferences.gtfsInfo.lastSyncDate)

        // INSTALLED also ends on any failure, so a failed download still ends the wait. After a
        // successful one, the second check finds the checksums equal.
        runWork(INSTALLED) { GtfsDatabaseWorker.WorkScheduler.scheduleForceDownload(isUserTrigger = true, force = true) }
        val second = runWork(CHECKED) { GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(isUserTrigger = true, force = true) }
        assertEquals(false, second.versionAvailable)
    }

    @Test
    fun serverDownOrNoNetworkGivesAnErrorInsteadOfAVersion() {
        LocalServer.server.stop()
        try {
            val listener = runWork(CHECKED) { GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(isUserTrigger = true, force = true) }
            assertEquals(ApiError.UNKNOWN, listener.error)
            assertEquals(null, listener.versionAvailable)
        } finally {
            LocalServer.server.start()
        }

        // connect(null) leaves the device without a network, so the error is
        // NO_INTERNET_CONNECTION and the only event is connection-error.
        LocalServer.connect(null)
        val offline = runWork(CHECKED) { GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(isUserTrigger = true, force = true) }
        assertEquals(ApiError.NO_INTERNET_CONNECTION, offline.error)
        assertEquals(listOf("connection-error"), offline.events)
    }

    companion object {
        /**
         * CHECKED ends a check step. INSTALLED ends a download step on success or on any failure.
         */
        val CHECKED = setOf("version", "error", "connection-error")
        val INSTALLED = setOf("installed", "cancel", "api-error", "connection-error", "error")

        /** Schedules work the app's way and waits for the listener call that ends the step. */
        fun runWork(ending: Set<String>, schedule: () -> Unit): RecordingListener {
            val listener = RecordingListener(ending)
            // Each listener is notified on the main thread under a context of its own: an earlier
            // listener's unsubscribe drops its emptied context's list, which would take a listener
            // just added to the same list with it. Subscribing is handed to a worker thread: the
            // worker's first report must find the listener.
            val context = Dispatchers.Main + CoroutineName("$listener")
            ConnectionEvents.instance.subscribe(arrayOf(listener), context)
            // Subscribing completes asynchronously, so the wait puts the listener in its context's
            // list before any work is scheduled.
            awaitMain { ConnectionEvents.instance.subscriberMap[context]?.contains(listener) == true }
            try {
                schedule()
                // await returns once one of the ending events has been recorded.
                return listener.await()
            } finally {
                // Unsubscribing in finally drops the listener even when scheduling or waiting
                // throws.
                ConnectionEvents.instance.unSubscribe(arrayOf(listener), context)
            }
        }
    }
}
