/*
 * Asks the local server for the app's state and checks both the answer and the copy stored in
 * AppPreferences.appUpdates. For "not_supported" the checker also deletes the cached GTFS file and
 * clears the stored checksum. Each check sets the server's state first and then waits on the main
 * thread for the callback.
 */
package app.helper

import app.data.GtfsDatabaseManager
import app.preferences.AppPreferences
import hu.hd.jalterix.modul.receiver.LocalServer
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain

/** The app status from the server is stored; "not_supported" also drops the local database. */
@RunWith(RobolectricTestRunner::class)
class AppUpdatesCheckerTest {

    @Before
    fun setUp() {
        // Restores the server's default state, so a state set by one test does not carry into the
        // next.
        LocalServer.reset()
    }

    private fun check(state: String): AppUpdatesResponse {
        LocalServer.server.appState = state
        var answer: AppUpdatesResponse? = null
        AppUpdatesChecker.checkForUpdates { answer = it }
        // the answer comes on the main thread, as on a device
        awaitMain(400) { answer != null }
        return answer!!
    }

    @Test
    fun eachStateIsStored() {
        assertTrue(check("enabled").isEnabled)
        assertTrue(AppPreferences.appUpdates!!.isEnabled)
        assertTrue(check("update_available").isUpdateAvailable)
        assertTrue(AppPreferences.appUpdates!!.isUpdateAvailable)
        // An unknown state sets none of the three flags.
        val other = check("something_else")
        assertFalse(other.isEnabled || other.isUpdateAvailable || other.isNotSupported)
    }

    @Test
    fun notSupportedDeletesTheLocalDatabase() {
        val cached = GtfsDatabaseManager.getCachedGtfsFile()
        // The parent directory may not exist yet, so it is created before the file is written.
        cached.parentFile!!.mkdirs()
        // A real database file and a stored checksum are put in place, so the deletion and the
        // clearing can both be seen.
        cached.writeBytes(LocalServer.server.database.readBytes())
        AppPreferences.updateGtfsInfo { it.checkSum = "old" }

        assertTrue(check("not_supported").isNotSupported)
        assertTrue(AppPreferences.appUpdates!!.isNotSupported)
        assertFalse(cached.exists())
        assertNull(AppPreferences.gtfsInfo.checkSum)
    }
}
