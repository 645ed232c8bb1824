/*
 * Drives the GTFS database worker from start to finish against the loopback server. Each test
 * schedules a download through GtfsDatabaseWorker.WorkScheduler and waits in runWork for the
 * listener's ending event. It then checks the cached file, the stored gtfsInfo and the first-run
 * flag. setUp resets the server and the test WorkManager and stores an enabled app-updates state
 * before every test. tearDown cancels all work so nothing enqueued carries into the next test. The
 * last test skips the worker: it calls RestApi.downloadGtfs on a plain thread and joins it before
 * reading the callback.
 */
package hu.hd.jalterix.modul.receiver

import app.data.GtfsDatabaseManager
import app.modules.RunCounter
import app.preferences.AppPreferences
import app.settings2.NetworkType
import hu.hd.jalterix.modul.receiver.GtfsCheckTest.Companion.INSTALLED
import hu.hd.jalterix.modul.receiver.GtfsCheckTest.Companion.runWork
import hu.hd.jalterix.service.api.RestApi
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.request.GtfsDownloadRequest
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The database is downloaded, unpacked and installed, and the download's error paths. */
@RunWith(RobolectricTestRunner::class)
class GtfsDownloadTest {
    /**
     * A getter, so every read asks GtfsDatabaseManager for the file again instead of keeping a
     * File from before setUp.
     */
    private val cached get() = GtfsDatabaseManager.getCachedGtfsFile()

    @Before
    fun setUp() {
        LocalServer.reset()
        // Puts the stored app-update state back to enabled before each test, so a value left by
        // another test doesn't carry over.
        AppPreferences.setAppUpdates(AppUpdatesResponse("enabled", "", null, null))
    }

    @After
    fun tearDown() {
        LocalServer.workManager.cancelAllWork()
    }

    @Test
    fun downloadInstallsTheDatabase() {
        // Every network type is allowed, so the cellular network that LocalServer.reset makes
        // active doesn't block the normal download.
        AppPreferences.updateSettingsInfo { it.enabledDownloadConnection = NetworkType.All.id }
        val listener = runWork(INSTALLED) { GtfsDatabaseWorker.WorkScheduler.scheduleNormalDownload(isUserTrigger = true, force = true) }

        // The worker's stages in order, under the labels RecordingListener records for each
        // callback.
        assertEquals(listOf("ready", "version", "started", "downloaded", "idle", "installed"), listener.events - "progress")
        assertTrue(cached.isFile)
        // The unpacked file must match the served database byte for byte in length.
        assertEquals(LocalServer.server.database.length(), cached.length())
        val info = AppPreferences.gtfsInfo
        assertEquals(LocalServer.server.checksum, info.checkSum)
        assertEquals("7z", info.downloadedFormat)
        // A completed install clears the first-run state; the archive test below checks that a
        // failed one leaves it set.
        assertFalse(RunCounter.isFirstRun())
    }

    @Test
    fun connectionSettingBlocksTheDownloadUnlessForced() {
        AppPreferences.updateSettingsInfo {
            // Only Wi-Fi is allowed while reset left a cellular network active, so the normal
            // download is expected to end in "cancel" with no file.
            it.enabledDownloadConnection = NetworkType.WIFI.id
            // Zip instead of the 7z seen in the first test; the forced run must then record "zip"
            // as downloadedFormat.
            it.gtfsDownloadFormat = "zip"
        }
        val blocked = runWork(INSTALLED) { GtfsDatabaseWorker.WorkScheduler.scheduleNormalDownload(isUserTrigger = true, force = true) }
        assertEquals("cancel", blocked.events.last())
        assertFalse(cached.exists())

        // The force download ignores the connection setting, so the same setup now reaches
        // "installed".
        val forced = runWork(INSTALLED) { GtfsDatabaseWorker.WorkScheduler.scheduleForceDownload(isUserTrigger = true, force = true) }
        assertEquals("installed", forced.events.last())
        assertEquals("zip", AppPreferences.gtfsInfo.downloadedFormat)
        assertTrue(cached.isFile)
    }

    @Test
    fun archiveWithoutTheDatabaseGivesTheSavingError() {
        // The served archive then holds no gtfs.db entry, so unpacking finds nothing to install
        // and the saving error is reported.
        LocalServer.server.archiveEntryName = "other.db"
        val listener = runWork(INSTALLED) { GtfsDatabaseWorker.WorkScheduler.scheduleForceDownload(isUserTrigger = true, force = true) }
        assertEquals(ApiError.STREAM_SAVING_ERROR, listener.error)
        assertFalse(cached.exists())
        // Still the first run, since nothing was installed.
        assertTrue(RunCounter.isFirstRun())
    }

    @Test
    fun serverErrorEnvelopeMapsToItsApiError() {
        val callback = RestApi.ProgressResultCallback<RestApi.StreamResponse>()
        // The download runs on its own thread and the test joins it, so the asserts expect the
        // callback's error and result to be set by then.
        thread {
            // The server doesn't know this config, and its error envelope must come back as
            // ERROR_NO_GTFS_FILE with no result.
            RestApi.downloadGtfs("stream_download_test.tmp", GtfsDownloadRequest("no_such_config", "zip", 5, true, "10"), callback)
        }.join()
        assertEquals(ApiError.ERROR_NO_GTFS_FILE, callback.error)
        assertNull(callback.result)
    }
}
