/*
 * Runs Home's settings page under Robolectric on a device prepared by startHome. start() opens a
 * fresh Home for each test, and the page is reached through the drawer with tapRow. close()
 * destroys Home and cancels WorkManager work the page may have queued, so no download or check
 * runs into the next test. Changes go through AppPreferences and the local server, and the page
 * follows them through observers, hence the polling waits.
 */
package settings

import testutil.settle
import testutil.page
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import app.contact.GtfsStatusFragment
import app.contact.SettingsFragment
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.details.BottomSheet
import app.favorites.FavoritesManager
import app.menu.MenuItemType
import app.preferences.AppPreferences
import app.settings.GtfsConfigSettingsFragment
import app.settings.TimetablePeriodSheet
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.preferences.model.GtfsDownloadInfo
import hu.hd.jalterix.modul.receiver.LocalServer
import hu.hd.jalterix.service.api.RestApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.awaitMain
import browse.tapText
import testutil.tap
import testutil.startHome
import info.runDelayedWork
import java.util.Date

/**
 * The settings page of Home's sheet (Drawer → Settings) on a returning user's device: its rows,
 * the region change from the drawer, deleting the database, clearing the favourites
 * and the installation ID.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {
    /**
     * Rebuilt before every test and torn down after it.
     */
    private lateinit var home: ActivityController<HomeActivity>

    @Before
    fun start() {
        home = startHome()
    }

    @After
    fun close() {
        home.pause().stop().destroy()
        LocalServer.workManager.cancelAllWork()
    }

    private fun openSettings(): SettingsFragment {
        // tapRow waits for the Settings label; settle then lets the drawer close and the page
        // change before page() looks it up.
        tapRow(home.drawer().binding.rvContent, home.get().getString(MenuItemType.SETTINGS.nameRes))
        home.settle()
        return home.page(SettingsFragment::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingsPageShowsTheStoredValuesAndFollowsAChange() {
        val rows = openSettings().binding
        // The rows are compared in a fixed order against the stored values.
        assertEquals(
            listOf("MÁV-Volán", "10 nap", "Csak wifin", "7z", "Igen", "Igen", "Be"),
            listOf(rows.extraInfoSecondPlaceText, rows.extraInfoThirdPlace1, rows.durationText, rows.extraInfoThirdPlace2,
                rows.customTopText, rows.customBottomText, rows.arrivalText).map { it.text.toString() }
        )

        // the user turns analytics off in its sheet; the row follows at once
        rows.arrivalContainer.tap()
        idle()
        // The page is looked up again after the tap, and the analytics sheet is found in its child
        // fragment manager.
        val page = home.page(SettingsFragment::class.java)
        // choose taps the disable row and confirms with the sheet's secondary button.
        choose(page.childFragmentManager.findFragmentByTag("SettingsAnalyticsEnabled") as app.settings.AnalyticsSettingsFragment,
            home.get().getString(R.string.disable))

        // The confirmation stores the value synchronously, while the row follows later.
        assertFalse(AppPreferences.settingsInfo.analyticsEnabled)
        // the observer's call arrives through the app's coroutine dispatcher
        awaitMain { rows.arrivalText.text.toString() == "Ki" }
    }

    @Test
    fun databaseRowsAreLockedWhileTheWorkerRunsAndFiveTapsRevealTheHiddenRows() {
        val page = openSettings()
        val rows = page.binding
        // a download started a moment ago is still running
        AppPreferences.setLastGtfsDownloadInfo(GtfsDownloadInfo("mav_volan", 10, "7z", "stream.tmp", RestApi.createDateFormat().format(Date())))
        // Every database-bound row is tapped and idled in turn; none of them may open a sheet.
        for (row in listOf(rows.extraInfoThirdPlace, rows.arrowSection, rows.extraInfoThirdPlaceScroll, rows.customTopText5Wrapper, rows.imageWrapper)) {
            row.tap()
            idle()
        }
        // No child fragment was added by any of those taps.
        assertEquals(emptyList<Any>(), page.childFragmentManager.fragments)
        assertTrue(shows(home.get(), home.get().getString(R.string.general_dialog_error_gtfs_is_processing)))
        // the timetable period is not tied to the worker
        rows.extraInfoSection.tap()
        idle()
        // The period row opens its sheet even while the download runs.
        assertTrue(page.childFragmentManager.fragments.single() is TimetablePeriodSheet)

        val hidden = listOf(rows.lastVehicleSection, rows.extraInfoThirdPlaceWrapper, rows.customProgressText7Wrapper)
        // Four taps leave the three rows hidden and the fifth shows them all, so the reveal
        // happens at exactly five taps.
        repeat(4) { rows.deviationText.tap() }
        assertTrue(hidden.none { it.visibility == View.VISIBLE })
        rows.deviationText.tap()
        assertTrue(hidden.all { it.visibility == View.VISIBLE })
    }

    /**
     * The drawer's title opens the region sheet; a new region is stored and sends the user
     * to Updates, whose check asks the server for the new region (served alone here).
     */
    @Test
    fun newRegionFromTheDrawerOpensUpdates() {
        // The server is shared by all tests, so its config ids are narrowed here and restored in
        // finally for the tests that follow.
        val server = LocalServer.server
        server.configIds = setOf("szeged")
        try {
            val drawer = home.drawer()
            drawer.binding.tvTitle.tap()
            idle()
            // The region sheet sits in the drawer's child fragment manager under its tag.
            choose(drawer.childFragmentManager.findFragmentByTag("SettingsGtfsConfig") as GtfsConfigSettingsFragment, "Szeged")
            home.settle()

            // The chosen region is stored under the id szeged.
            assertEquals("szeged", AppPreferences.settingsInfo.gtfsConfigID)
            val page = home.page(GtfsStatusFragment::class.java)
            // Home's own check (due 1 s after it opened, so the page's waits behind it) answers the page
            runDelayedWork()
            awaitMain(600) { page.binding.arrowText.text.toString() == home.get().getString(R.string.gtfs_status_up_to_date) }
        } finally {
            server.configIds = setOf("mav_volan")
        }
    }

    /** The delete row asks first; yes deletes the database, a second time finds nothing. */
    @Test
    fun deleteRowDeletesTheDatabase() {
        val page = openSettings()
        val deleted = home.get().getString(R.string.general_dialog_delete_gtfs_deleted)
        val nothing = home.get().getString(R.string.general_dialog_delete_gtfs_nothing_todo)
        assertTrue(GtfsDatabaseReader.getRouteTypes()!!.isNotEmpty())
        // Two passes: the first expects the deleted message and the second the nothing-to-do
        // message, because the file is already gone.
        for (message in listOf(deleted, nothing)) {
            page.binding.extraInfoSecondPlaceScroll.tapText(home.get().getString(R.string.text_delete_gtfs))
            idle()
            val sheet = page.childFragmentManager.fragments.filterIsInstance<BottomSheet>().single()
            // The sheet's footer reads yes, and tapping it confirms the deletion.
            assertEquals(home.get().getString(R.string.general_yes), sheet.binding.footer.text.toString())
            sheet.binding.footer.tap()
            awaitMain { !sheet.isAdded }

            assertFalse(GtfsDatabaseManager.getCachedGtfsFile().exists())
            assertTrue(message, shows(home.get(), message))
            // After deletion the reader returns null or an empty list.
            assertTrue(GtfsDatabaseReader.getRouteTypes().isNullOrEmpty())
        }
    }

    /** The clear row wipes every favourite. */
    @Test
    fun clearRowClearsTheFavourites() {
        var added = false
        // Adding is asynchronous, and its callback sets added.
        FavoritesManager.add(StopGroupFavorite(1)) { added = it }
        awaitMain { added }
        val page = openSettings()

        page.binding.extraInfoSecondPlaceScroll.tapText(home.get().getString(R.string.settings_clear_favorites))
        // The clear row shows the same message string as a database deletion.
        awaitMain { shows(home.get(), home.get().getString(R.string.general_dialog_delete_gtfs_deleted)) }

        // Unit stands for "no answer yet", so the wait can tell it apart from the null answer that
        // means nothing is stored.
        var loaded: Any? = Unit
        FavoritesManager.loadAll { loaded = it }
        awaitMain { loaded == null }
        assertTrue(page.binding.photoContainer.isClickable)
    }

    /**
     * The Firebase Installation ID (made on the device; its registration with Firebase's
     * server fails here, which the ID doesn't wait for) is shown, and a tap copies it.
     */
    @Test
    fun installationIdRowCopiesWhatItShows() {
        val page = openSettings()
        // Waits up to 400 polls for a 22-character Firebase Installation ID to be shown.
        awaitMain(400) { page.binding.textView.text.length == 22 }
        val shown = page.binding.textView.text.toString()

        page.binding.textView.tap()

        val clip = home.get().getSystemService(ClipboardManager::class.java).primaryClip!!
        // Comparing a pair checks the clip's label and its text together, so a failure shows both.
        assertEquals(home.get().getString(R.string.general_dialog_installation_id) to shown,
            clip.description.label.toString() to clip.getItemAt(0).text.toString())
        assertTrue(shows(home.get(), home.get().getString(R.string.general_dialog_copied)))
    }
}
