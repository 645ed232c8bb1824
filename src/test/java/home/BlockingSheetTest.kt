/*
 * Seeds a "not_supported" status in both the local server and the stored preferences, then starts
 * Home from the launcher. It counts AppStatusSheet fragments across pause and resume cycles, since
 * each resume re-checks the server. The first sheet's identity shows that a repeated answer
 * replaces it rather than adding one. Flipping the server to "enabled" must leave no sheet and an
 * enabled stored status.
 */
package home

import app.details.AppStatusSheet
import app.preferences.AppPreferences
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.modul.receiver.LocalServer
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain
import testutil.installSampleDatabase
import testutil.startFromLauncher

/**
 * On Home, the blocking sheet of a "not_supported" status stays a single sheet while Home's
 * re-check on resume gets the same answer, and lifts once the server answers "enabled" again.
 */
@RunWith(RobolectricTestRunner::class)
class BlockingSheetTest {

    @Test
    fun theBlockingSheetNeverStacksAndLiftsOnceTheAppIsEnabled() {
        installSampleDatabase()
        // the last check found the app no longer supported, and the server still says so
        LocalServer.server.appState = "not_supported"
        // The stored status and the server agree, so the sheet is up from the start and the first
        // re-check repeats the same answer.
        AppPreferences.setAppUpdates(AppUpdatesResponse("not_supported", "", null, null))
        val home = startFromLauncher(HomeActivity::class.java)
        fun sheets() = home.get().supportFragmentManager.fragments.filterIsInstance<AppStatusSheet>()
        awaitMain { sheets().isNotEmpty() }
        val first = sheets().single()

        // back on Home, the repeated answer replaces the sheet instead of adding a second one
        home.pause().resume()
        // A non-empty list without the first sheet means a new sheet took its place; size 1 then
        // rules out stacking.
        awaitMain { sheets().isNotEmpty() && first !in sheets() }
        assertEquals(1, sheets().size)

        // the server enables the app again: the next re-check lifts the sheet
        LocalServer.server.appState = "enabled"
        home.pause().resume()
        awaitMain { sheets().isEmpty() }
        assertTrue(AppPreferences.appUpdates!!.isEnabled)
        home.pause().stop().destroy()
    }
}
