package info

import app.contact.GtfsStatusFragment
import app.menu.MenuItemType
import app.preferences.AppPreferences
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

/**
 * J4 and J6 on the updates page (drawer -> Updates): the installed region, download time and feed
 * cards; the version check on open and on the refresh button.
 */
@RunWith(RobolectricTestRunner::class)
class UpdatesPageTest {

    @After
    fun tearDown() {
        LocalServer.workManager.cancelAllWork()
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun GtfsStatusFragment.status() = binding.arrowText.text.toString()

    private fun GtfsStatusFragment.awaitStatus(id: Int) = awaitMain(600) { status() == string(id) }

    @Test
    fun pageShowsTheInstalledDatabaseAndChecksForANewerOne() {
        val home = startHome()
        val page = home.openFromDrawer(MenuItemType.UPDATES, GtfsStatusFragment::class.java)
        with(page.binding) {
            assertEquals("MÁV-Volán", detailText.text.toString())
            assertTrue(subtitleText.text.toString(), subtitleText.text.startsWith(Calendar.getInstance().get(Calendar.YEAR).toString()))
            awaitMain { recyclerView.adapter?.itemCount == 2 }
            // Home's own check (1 s after it opened) answers the page: the installed one is current
            assertEquals(string(R.string.gtfs_status_checking), page.status())
            runDelayedWork()
            page.awaitStatus(R.string.gtfs_status_up_to_date)
            assertFalse(actionButton.isClickable)

            // the server holds another database than the installed one: the refresh button finds it
            AppPreferences.updateGtfsInfo { it.checkSum = "older" }
            footerFrame.performClick()
            page.awaitStatus(R.string.gtfs_status_download_needed)
            assertTrue(actionButton.isClickable)
        }
        home.close()
    }
}
