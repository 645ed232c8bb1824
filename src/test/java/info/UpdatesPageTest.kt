/*
 * Checks the updates page, GtfsStatusFragment, against LocalServer: the installed database's
 * region and download year, one card per feed, and the status line as version checks and a forced
 * download run. The status is read from binding.arrowText and compared with string resources
 * through the private helpers, which poll with awaitMain until it matches. Changing the stored
 * checksum with AppPreferences.updateGtfsInfo makes the installed record differ from the server's
 * database, which turns the status to "download needed". tearDown cancels queued WorkManager jobs
 * so no check or download carries over to the next test.
 */
package info

import app.contact.GtfsStatusFragment
import app.details.BottomSheet
import app.menu.MenuItemType
import app.preferences.AppPreferences
import app.settings2.NetworkType
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.receiver.LocalServer
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.awaitMain
import testutil.startHome
import testutil.rows
import browse.tapText
import browse.texts
import testutil.tap

/**
 * The updates page (drawer -> Updates): the installed region, download time and
 * feed cards; the version check on open and on the refresh button; the download button.
 */
@RunWith(RobolectricTestRunner::class)
class UpdatesPageTest {

    @After
    fun tearDown() {
        LocalServer.workManager.cancelAllWork()
    }

    /**
     * Reads resources from the Robolectric application, so the helpers need no fragment context.
     */
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun GtfsStatusFragment.status() = binding.arrowText.text.toString()

    /**
     * The status is read again on every poll, so the wait ends as soon as the fragment sets the
     * expected text; 600 gives downloads and checks extra time.
     */
    private fun GtfsStatusFragment.awaitStatus(id: Int) = awaitMain(600) { status() == string(id) }

    @Test
    fun pageShowsTheInstalledDatabaseAndChecksForANewerOne() {
        val home = startHome()
        val page = home.openFromDrawer(MenuItemType.UPDATES, GtfsStatusFragment::class.java)
        with(page.binding) {
            assertEquals("MÁV-Volán", detailText.text.toString())
            assertTrue(subtitleText.text.toString(), subtitleText.text.startsWith(Calendar.getInstance().get(Calendar.YEAR).toString()))
            // The cards arrive asynchronously; the page has 2 feeds, so 2 items.
            awaitMain { recyclerView.adapter?.itemCount == 2 }
            // one card a feed, with its name
            assertEquals(listOf("Alfa Villamos", "Alfa Volán"), rows(recyclerView).flatMap { it.texts() }.filter { it.startsWith("Alfa") }.sorted())
            // Home's own check (1 s after it opened) answers the page: the installed one is current
            assertEquals(string(R.string.gtfs_status_checking), page.status())
            // Until that delayed check runs, the status stays "checking"; runDelayedWork makes it
            // run now.
            runDelayedWork()
            page.awaitStatus(R.string.gtfs_status_up_to_date)
            // An up-to-date database leaves the download button unclickable.
            assertFalse(actionButton.isClickable)

            // the server holds another database than the installed one: the refresh button finds it
            AppPreferences.updateGtfsInfo { it.checkSum = "older" }
            // footerFrame is the refresh button, which starts a check at once.
            footerFrame.tap()
            page.awaitStatus(R.string.gtfs_status_download_needed)
            assertTrue(actionButton.isClickable)
        }
        home.close()
    }

    /**
     * With the connection setting allowing Wi-Fi only (the device is on mobile data) the
     * download button's download is blocked and the sheet shows; its button forces the download,
     * whose stages fill the bar up to the installed state.
     */
    @Test
    fun downloadButtonIsBlockedByTheConnectionSettingAndTheSheetForcesIt() {
        val home = startHome()
        // Allows Wi-Fi only for downloads while the device is on mobile data, so the download is
        // refused.
        AppPreferences.updateSettingsInfo { it.enabledDownloadConnection = NetworkType.WIFI.id }
        AppPreferences.updateGtfsInfo { it.checkSum = "older" }
        val page = home.openFromDrawer(MenuItemType.UPDATES, GtfsStatusFragment::class.java)
        runDelayedWork()
        page.awaitStatus(R.string.gtfs_status_download_needed)

        page.requireView().tapText("Letöltés")
        page.awaitStatus(R.string.gtfs_status_blocked)
        // 10 is the bar's value in the blocked state, before any stage has run.
        assertEquals(10, page.binding.profileView.value)
        var sheet: BottomSheet? = null
        // The sheet is added asynchronously; the loop polls for a BottomSheet child that already
        // has its view and keeps it in sheet for use after the wait.
        awaitMain { sheet = page.childFragmentManager.fragments.filterIsInstance<BottomSheet>().firstOrNull { it.view != null }; sheet != null }
        assertEquals(string(R.string.gtfs_blocked_title), sheet!!.binding.headline.text.toString())
        // badge is the sheet's button that forces the download past the connection setting.
        sheet!!.binding.badge.tap()

        // the forced download's stages: downloaded (70), copying (80), installed (100)
        val bar = mutableSetOf<Int>()
        // The stages can pass between two polls, so every value the bar takes is collected until
        // the status reads "installed".
        awaitMain(600) { bar += page.binding.profileView.value; page.status() == string(R.string.gtfs_status_installed) }
        assertTrue(bar.toString(), bar.containsAll(listOf(70, 80, 100)))
        // After installing, the stored checksum equals the server's, so a later check would find
        // it current.
        assertEquals(LocalServer.server.checksum, AppPreferences.gtfsInfo.checkSum)
        assertEquals("MÁV-Volán", page.binding.badgeText.text.toString())
        home.close()
    }
}
