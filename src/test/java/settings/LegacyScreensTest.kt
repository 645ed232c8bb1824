/*
 * Starts each legacy Activity through Robolectric, after initialising FirebaseApp, and checks what
 * it shows, which sheets or screens its rows open, and how it reacts to the local server's
 * answers. Every controller that is opened is recorded and torn down in close(), which also
 * cancels WorkManager jobs queued during the test. Most tests install the sample database first,
 * because the screens read their values from it. Screens reached through AppInfoSheet are opened
 * by tapping the menu row, reading the started intent from the shadow and opening the target with
 * that intent.
 */
package settings

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import app.data.GtfsDatabaseManager
import app.preferences.AppPreferences
import app.details.BottomSheet
import app.settings.AnalyticsSettingsFragment
import app.settings.DownloadConnectionSettingsFragment
import app.settings.DownloadFormatSettingsFragment
import app.settings.GtfsConfigSettingsFragment
import app.settings.HomePageSettingsFragment
import app.settings.MapCameraUxSettingsFragment
import app.settings.NearbyStopCountSettingsFragment
import app.settings.NearbyStopDistanceSettingsFragment
import app.settings.PersonalizedAdsSheet
import app.settings.RotatedDialogsSheet
import app.settings.StorageCheckSheet
import app.settings.TimetablePeriodSheet
import app.build.BuildInfo
import app.details.AppInfoSheet
import app.menu.MenuItemType
import android.content.ComponentName
import android.content.IntentFilter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hu.hd.jalterix.app.activity.AgencyActivity
import hu.hd.jalterix.app.activity.ProvidersActivity
import hu.hd.jalterix.app.activity.main.LinesActivity
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import testutil.rows
import info.runDelayedWork
import java.util.Calendar
import browse.texts
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.DatabaseCheckerActivity
import hu.hd.jalterix.app.activity.DevelopersActivity
import hu.hd.jalterix.app.activity.SettingsActivity
import hu.hd.jalterix.modul.receiver.LocalServer
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.awaitMain
import browse.tapText
import testutil.tap
import testutil.installSampleDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The older screens that AppInfoSheet's menu opens (Settings, Updates, Developers, Agency, Cities),
 * each showing its data on a returning user's device. AppInfoSheet is the Lines screen's: the dev
 * menu's "Lines (old)" row starts that screen (DrawerTest), which is started here as it starts it.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyScreensTest {
    /**
     * The Robolectric application, used to build intents and to read strings.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller built by open; the star projection lets tests open different activity
     * types.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun close() {
        // Each controller goes through pause, stop and destroy, so its fragments and observers are
        // gone before the next test.
        opened.forEach { it.pause().stop().destroy() }
        // WorkManager's test driver stands only where the sample database was installed
        runCatching { LocalServer.workManager.cancelAllWork() }
    }

    /** The screen is started as the system starts it, after FirebaseInitProvider's start-up (Robolectric creates no manifest provider). */
    private fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)) =
        Robolectric.buildActivity(cls, intent).also { FirebaseApp.initializeApp(app) }.setup().also { opened += it }

    /**
     * Runs every task queued on the main looper, so fragment transactions started by a tap have
     * completed before the fragment manager is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The old settings screen shows the stored values; its rows open the settings sheets. */
    @Test
    fun settingsScreenShowsTheValuesAndItsRowsOpenTheSheets() {
        installSampleDatabase()
        val screen = open(SettingsActivity::class.java).get()
        val b = screen.binding
        // The five text views are compared in this fixed order against the stored region, period,
        // connection, format and analytics values.
        assertEquals(listOf("MÁV-Volán", "10 nap", "Csak wifin", "7z", "Be"), listOf(b.text6, b.text7, b.text3, b.text2, b.text1).map { it.text.toString() })
        // the region row shows after the long press only (a release build)
        assertEquals(View.GONE, b.card6.visibility)
        // The long press on text12 is what makes card6 visible.
        b.text12.tap(hold = true)
        assertEquals(View.VISIBLE, b.card6.visibility)

        // Each card is paired with the sheet class it must open, and the loop checks them in this
        // order.
        val sheets = listOf(b.card6 to GtfsConfigSettingsFragment::class, b.card7 to TimetablePeriodSheet::class,
            b.card3 to DownloadConnectionSettingsFragment::class, b.card2 to DownloadFormatSettingsFragment::class,
            b.card14 to StorageCheckSheet::class, b.card15 to PersonalizedAdsSheet::class, b.card1 to AnalyticsSettingsFragment::class,
            b.card10 to RotatedDialogsSheet::class, b.card9 to MapCameraUxSettingsFragment::class,
            b.card8 to NearbyStopDistanceSettingsFragment::class, b.card11 to NearbyStopCountSettingsFragment::class,
            b.card12 to HomePageSettingsFragment::class)
        for ((card, sheet) in sheets) {
            card.tap()
            idle()
            // single() fails if a sheet was left over from an earlier card or none appeared;
            // dismissNow removes it synchronously, so the next pass sees only its own sheet.
            val shown = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            assertEquals(sheet, shown::class)
            shown.dismissNow()
        }

        // a stored change shows once the settings observers are told
        AppPreferences.updateSettingsInfo { it.analyticsEnabled = false }
        // Storing the value does not update the row; dispatching notifies the observers, and the
        // row changes asynchronously, hence the wait.
        AppPreferences.dispatchSettingsChanges()
        awaitMain { b.text1.text.toString() == app.getString(R.string.text_off) }

        // the delete row: yes deletes the database
        b.card5.tap()
        idle()
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<BottomSheet>().single()
        // Tapping the sheet's badge view is the confirmation the deletion checks below rely on.
        sheet.binding.badge.tap()
        // Waits until the sheet has removed itself before checking the file and the message.
        awaitMain { !sheet.isAdded }
        assertFalse(GtfsDatabaseManager.getCachedGtfsFile().exists())
        assertTrue(shows(screen, app.getString(R.string.text_delete_gtfs_ok)))
    }

    /** The old Updates screen shows the installed database's date, checks the server (again on the refresh icon), opens Settings. */
    @Test
    fun databaseCheckerShowsTheInstalledDatabase() {
        installSampleDatabase()
        val intent = Intent(app, DatabaseCheckerActivity::class.java).putExtras(DatabaseCheckerActivity.createManualStartExtras())
        val screen = open(DatabaseCheckerActivity::class.java, intent).get()
        // Expected status text: the server database file's last-modified time, formatted as
        // yyyy-MM-dd in the default locale.
        val created = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(LocalServer.server.database.lastModified()))
        assertEquals(created, screen.binding.status.text.toString())
        awaitMain { screen.binding.score.text.toString() == app.getString(R.string.version_up_to_date) }
        // the refresh icon checks again
        LocalServer.server.lastQueries.clear()
        screen.binding.frame.tap()
        // The wait allows up to 600 polls for the info request to reach the local server.
        awaitMain(600) { "/gtfs/info" in LocalServer.server.lastQueries }

        shadowOf(screen).clickMenuItem(R.id.action_settings)
        // nextStartedActivity takes the intent out of the shadow's queue, so a later read sees the
        // next one.
        assertEquals(SettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun developersScreenPagesThroughItsTwoPages() {
        val screen = open(DevelopersActivity::class.java).get()
        // The developers screen must have exactly two pages.
        assertEquals(2, screen.binding.pager.adapter!!.count)
        // Switching without smooth scrolling changes the page at once, and idle delivers the
        // callback that sets the title.
        screen.binding.pager.setCurrentItem(1, false)
        idle()
        assertEquals(app.getString(R.string.title_page_2), screen.title)
        screen.binding.icon.tap()
        // The icon tap finishes the screen.
        assertTrue(screen.isFinishing)
    }

    /** The Lines screen's top image shows AppInfoSheet. */
    private fun appInfoSheet(): AppInfoSheet {
        val lines = open(LinesActivity::class.java).get()
        lines.binding.primaryImage.tap()
        idle()
        // The cast throws if no AppInfoSheet was added under that tag.
        return lines.supportFragmentManager.findFragmentByTag("AppInfoDialog") as AppInfoSheet
    }

    /** Taps the row of [item] on AppInfoSheet and starts the screen it opens, as the system does. */
    private fun <T : android.app.Activity> openFromAppInfo(item: MenuItemType, cls: Class<T>): T {
        val sheet = appInfoSheet()
        sheet.binding.list.tapText(app.getString(item.nameRes))
        // The tap only records the intent in the shadow, so it is read back here and the target
        // screen is opened with it.
        val intent = shadowOf(sheet.requireActivity()).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent).get()
    }

    /** AppInfoSheet shows the version, the year, the build on a long press; its rows open the old screens. */
    @Test
    fun appInfoSheetShowsTheVersionAndOpensTheOldScreens() {
        installSampleDatabase()
        val sheet = appInfoSheet()
        val root = sheet.binding.root
        // The version text arrives asynchronously, so the test polls for it.
        awaitMain { root.findViewById<TextView>(R.id.bottom_sheet_card_subtitle_view).text.toString() == "4.0.1" }
        // The title must begin with the current year by the device calendar.
        assertTrue(sheet.binding.title.text.startsWith(Calendar.getInstance().get(Calendar.YEAR).toString()))
        root.findViewById<View>(R.id.bottom_sheet_card_header_view).tap(hold = true)
        // The long-press message joins the version, the suffix shown and BuildInfo's build
        // details.
        assertTrue(shows(sheet.requireActivity(), "4.0.1_stabile - " + BuildInfo.getBuildDetails()))

        // Each tap records one intent, and nextStartedActivity takes it out, so every check reads
        // the intent of its own tap.
        for ((item, screen) in listOf(MenuItemType.SETTINGS to SettingsActivity::class, MenuItemType.UPDATES to DatabaseCheckerActivity::class,
            MenuItemType.DEVELOPERS to DevelopersActivity::class)) {
            sheet.binding.list.tapText(app.getString(item.nameRes))
            assertEquals(screen.java.name, shadowOf(sheet.requireActivity()).nextStartedActivity.component!!.className)
        }
    }

    /** The old agency screen: a page per root agency, by name, listing its routes; back steps to the first page. */
    @Test
    fun agencyScreenPagesThroughTheRootAgenciesWithTheirRoutes() {
        installSampleDatabase()
        val screen = openFromAppInfo(MenuItemType.AGENCY, AgencyActivity::class.java)
        val pager = screen.binding.viewPager
        // One page for each of the two root agencies.
        assertEquals(2, pager.adapter!!.count)
        assertEquals("Alfa Villamos", screen.binding.toolbar.title.toString())
        assertTrue(screen.getString(R.string.screen_title_agency_detail) in screen.binding.root.texts())
        // Waits until both pages have their views, so rows can be read from both children.
        awaitMain { pager.childCount == 2 }
        // Every row gives its non-empty texts, and flatten joins the two pages, so page 0
        // contributes route 2 and page 1 contributes route 7.
        assertEquals(listOf(listOf("2", "Vasútállomás - Fő tér - Egyetem"), listOf("7", "Fő tér - Kórház - Egyetem")),
            (0 until 2).map { page -> rows(pager.getChildAt(page) as RecyclerView).map { row -> row.texts().filter { it.isNotEmpty() } } }.flatten())

        pager.setCurrentItem(1, false)
        idle()
        assertEquals("Alfa Volán", screen.binding.toolbar.title.toString())
        // Back on page 1 moves the pager to page 0 instead of finishing the screen, as the
        // isFinishing check confirms.
        screen.onBackPressedDispatcher.onBackPressed()
        awaitMain { pager.currentItem == 0 }
        assertFalse(screen.isFinishing)
    }

    /**
     * Cities: a device with Huawei services (no Play services under Robolectric): a sibling
     * app not installed opens its AppGallery page, an installed one is launched.
     */
    @Test
    fun citiesScreenOpensASiblingAppsStorePageOrTheInstalledApp() {
        installSampleDatabase()
        val screen = openFromAppInfo(MenuItemType.CITIES, ProvidersActivity::class.java)
        val list = screen.binding.recyclerView
        // dropLast(1) leaves out the last row, and the first text of each remaining row is its
        // city name, listed in alphabetical order.
        assertEquals(listOf("Budapest", "Kecskemét", "MÁV", "Miskolc", "Pécs", "Szeged"),
            rows(list).dropLast(1).map { it.texts().first() })
        // The last text of the first row is the label for opening the store page.
        assertEquals(app.getString(R.string.open_in_huawei), rows(list).first().texts().last())

        list.tapText("Szeged")
        // The Szeged package is not installed, so the tap starts a store URI carrying the package
        // id.
        assertEquals("appmarket://details?id=hu.hd.jalterix.szeged", shadowOf(screen).nextStartedActivity.dataString)

        val pecs = ComponentName("hu.hd.jalterix.pecs", "hu.hd.jalterix.pecs.Splash")
        // Registering a launcher activity for the package makes it count as installed, so the next
        // tap launches that component directly.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(pecs)
            addIntentFilterForActivity(pecs, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        list.tapText("Pécs")
        assertEquals(pecs, shadowOf(screen).nextStartedActivity.component)
    }

    /**
     * The old Updates screen finds the newer database; on mobile data with downloads
     * allowed on wifi only the download is cancelled and the sheet offers it anyway; Download
     * installs it.
     */
    @Test
    fun oldUpdatesScreenDownloadsTheNewerDatabase() {
        installSampleDatabase()
        // A stored checksum that differs from the server's makes the installed database count as
        // outdated.
        AppPreferences.updateGtfsInfo { it.checkSum = "older" }
        val screen = openFromAppInfo(MenuItemType.UPDATES, DatabaseCheckerActivity::class.java)
        val b = screen.binding
        // the Lines screen's own check (due 1 s after it opened) answers
        runDelayedWork()
        // The wait allows up to 600 polls for the outdated status to show.
        awaitMain(600) { b.score.text.toString() == app.getString(R.string.version_outdated) }
        // The download control is enabled once the database is outdated.
        assertTrue(b.subtitle.isEnabled)

        b.subtitle.tap()
        awaitMain(600) { b.score.text.toString() == app.getString(R.string.download_canceled) }
        // The cancelled attempt leaves exactly one BottomSheet, whose badge offers the download.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<BottomSheet>().single()
        assertEquals(app.getString(R.string.download), sheet.binding.badge.text.toString())
        sheet.binding.badge.tap()

        awaitMain(600) { b.score.text.toString() == app.getString(R.string.server_version_installed) }
        // A finished install leaves the progress at 100 and stores the server's checksum as the
        // local one.
        assertEquals(100, b.profileProgress.value)
        assertEquals(LocalServer.server.checksum, AppPreferences.gtfsInfo.checkSum)
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(LocalServer.server.database.lastModified())),
            b.status.text.toString())
    }

    /** On an old screen, with the version no longer supported it gives way to Home (only Tutorial, Lines and Home block). */
    @Test
    fun oldScreenOfAnUnsupportedVersionGivesWayToHome() {
        // reset returns the server, whose app state is set to not supported, and the stored
        // updates response below says the same.
        LocalServer.reset().appState = "not_supported"
        AppPreferences.setAppUpdates(AppUpdatesResponse("not_supported", "", null, null))
        val screen = open(SettingsActivity::class.java).get()
        // Waits until the screen starts an activity, then checks that it is Home and that the old
        // screen is finishing.
        awaitMain { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
