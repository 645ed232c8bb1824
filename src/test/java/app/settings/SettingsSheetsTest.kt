/*
 * Opens each settings sheet in HostScreen with a chosen SettingsInfo stored, reads its rows as the
 * user sees them, and confirms a choice through choose or the secondary button. It then checks the
 * stored settings, any toast, and whether the sheet closed. stored() rereads AppPreferences every
 * time, so the checks see what the sheet wrote. The last test chooses a region, a period and a
 * format, runs a forced download against the local server, and reads the query parameters the
 * server recorded.
 */
package app.settings

import android.os.Looper
import app.preferences.AppPreferences
import app.settings2.NetworkType
import app.ui.binding.RadioItemBinding
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.preferences.model.SettingsInfo
import hu.hd.jalterix.modul.receiver.GtfsCheckTest
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.receiver.LocalServer
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.HostScreen
import testutil.awaitMain
import testutil.tap
import ui.sheet.AdapterSheetFragment
import settings.choose

/**
 * The settings sheets: each shows the stored value, stores the confirmed choice in
 * SettingsInfo, refuses no choice and a format that can't be saved, and the next REST request
 * carries the stored region, period and format.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsSheetsTest {

    /**
     * Read anew on each call, never cached.
     */
    private fun stored(): SettingsInfo = AppPreferences.settingsInfo

    private fun show(sheet: AdapterSheetFragment): AdapterSheetFragment {
        val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
        sheet.show(host.supportFragmentManager, "settings")
        shadowOf(Looper.getMainLooper()).idle()
        // The rows exist only after layout, so the sheet is returned once the view tree needs no
        // further layout.
        awaitMain { !sheet.binding.root.rootView.isLayoutRequested }
        return sheet
    }

    /** The rows as the user sees them: text and whether the radio is checked. */
    private fun rows(sheet: AdapterSheetFragment) = (0 until sheet.binding.list.childCount).map {
        // Each list child is a radio row, bound here to read its text and check state.
        val row = RadioItemBinding.bind(sheet.binding.list.getChildAt(it))
        row.text.text.toString() to row.radioButton.isChecked
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun connectionSheetShowsTheStoredChoiceAndStoresTheNewOne() {
        AppPreferences.setSettingsInfo(stored().apply { enabledDownloadConnection = NetworkType.WIFI.id })
        val sheet = show(DownloadConnectionSettingsFragment())
        // Every NetworkType gets a row, in entry order, and only the stored WIFI row is checked.
        assertEquals(NetworkType.entries.map { it.description to (it == NetworkType.WIFI) }, rows(sheet))

        choose(sheet, NetworkType.MOBILE.description)

        assertEquals(NetworkType.MOBILE.id, stored().enabledDownloadConnection)
        // The sheet closes itself after storing, so the test waits for it to leave the host.
        awaitMain { !sheet.isAdded }
    }

    @Test
    fun noChoiceGivesTheInvalidSelectionMessageAndStoresNothing() {
        // A stored id no row stands for leaves every row unchecked
        AppPreferences.setSettingsInfo(stored().apply { enabledDownloadConnection = 9 })
        val sheet = show(DownloadConnectionSettingsFragment())
        assertEquals(listOf(false, false, false), rows(sheet).map { it.second })

        // Confirms with no row checked.
        sheet.binding.secondaryButton.tap()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(string(R.string.error_invalid_selection), ShadowToast.getTextOfLatestToast())
        // The stored value stays 9, and the sheet stays open.
        assertEquals(9, stored().enabledDownloadConnection)
        assertTrue(sheet.isAdded)
    }

    @Test
    fun formatThatCannotBeSavedIsRefusedAndNothingStored() {
        AppPreferences.setSettingsInfo(stored().apply { gtfsDownloadFormat = "zip" })
        // The raw database is saveable only in debug builds; the test app is a release build
        val sheet = show(DownloadFormatSettingsFragment())

        choose(sheet, string(R.string.archive_format_raw_db))

        assertEquals(string(R.string.format_not_available), ShadowToast.getTextOfLatestToast())
        // The stored format stays "zip", and the sheet stays open.
        assertEquals("zip", stored().gtfsDownloadFormat)
        assertTrue(sheet.isAdded)
    }

    @Test
    fun eachYesNoSheetStoresTheOtherChoice() {
        val sheets = listOf<Triple<() -> AdapterSheetFragment, Int, (SettingsInfo) -> Boolean>>(
            Triple(::StorageCheckSheet, R.string.bs_ready_no, { it.storageCheck }),
            Triple(::PersonalizedAdsSheet, R.string.bs_ready_no, { it.usePersonalizedAds }),
            Triple(::AnalyticsSettingsFragment, R.string.disable, { it.analyticsEnabled }),
            Triple(::RotatedDialogsSheet, R.string.bs_ready_yes, { it.rotatedDialogs }),
            Triple(::MapCameraUxSettingsFragment, R.string.disable, { it.mapCameraUx }),
        )
        for ((create, choice, read) in sheets) {
            val before = read(stored())
            val sheet = show(create())
            // rotatedDialogs is read from storage each round. The rotated-dialogs sheet, earlier
            // in the list, flips it, which changes the layout of the sheet shown after it.
            if (stored().rotatedDialogs) {
                // with the setting on, the sheet's choices lie in its tilted card
                awaitMain { sheet.binding.card.rotation != 0f }
                assertSame(sheet.binding.card, sheet.binding.list.parent)
            }
            // Two rows with the first checked when the setting was on; otherwise the check sits on
            // the second.
            assertEquals(listOf(true, false), rows(sheet).map { it.second }.let { if (before) it else it.reversed() })

            choose(sheet, string(choice))

            awaitMain { !sheet.isAdded }
            // The message is the sheet's class name, so a failure names the sheet it happened in.
            assertEquals(sheet.javaClass.simpleName, !before, read(stored()))
        }
    }

    @Test
    fun nearbyStopAndHomePageSheetsConfirmAndStoreNothing() {
        val before = stored()
        // These sheets are confirmed without choosing anything; the whole SettingsInfo must stay
        // equal to what it was before.
        for (sheet in listOf(NearbyStopDistanceSettingsFragment(), NearbyStopCountSettingsFragment(), HomePageSettingsFragment())) {
            show(sheet).binding.secondaryButton.tap()
            awaitMain { !sheet.isAdded }
        }
        assertEquals(before, stored())
    }

    @Test
    fun nextRequestsCarryTheChosenRegionPeriodAndFormat() {
        // reset also returns the server, whose config ids and recorded queries are used below.
        val server = LocalServer.reset()
        AppPreferences.setAppUpdates(AppUpdatesResponse("enabled", "", null, null))
        // Two config ids are offered, so the region sheet has a second choice to pick.
        server.configIds = setOf("mav_volan", "szeged")
        try {
            choose(show(GtfsConfigSettingsFragment()), "Szeged")
            // The period row's text is the number followed by the lower-cased unit string.
            choose(show(TimetablePeriodSheet()), "30 " + string(R.string.jalterix_days).lowercase())
            choose(show(DownloadFormatSettingsFragment()), string(R.string.archive_format_zip))

            // The download is scheduled inside runWork, which runs the queued work, so both
            // requests have reached the server when it returns.
            GtfsCheckTest.runWork(GtfsCheckTest.INSTALLED) {
                GtfsDatabaseWorker.WorkScheduler.scheduleForceDownload(isUserTrigger = true, force = true)
            }

            // lastQueries is keyed by request path and holds the last query parameters sent to
            // that path.
            val info = server.lastQueries.getValue("/gtfs/info")
            assertEquals("szeged" to "30", info["config_id"] to info["timetable_period"])
            val download = server.lastQueries.getValue("/gtfs/download")
            assertEquals(Triple("szeged", "30", "zip"), Triple(download["config_id"], download["timetable_period"], download["type"]))
        } finally {
            // The single config id is restored and queued work cancelled, so later tests start
            // from the server's usual state.
            server.configIds = setOf("mav_volan")
            LocalServer.workManager.cancelAllWork()
        }
    }
}
