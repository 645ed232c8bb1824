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
import testutil.installSampleDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The older screens that AppInfoSheet's menu opens (Settings, Updates, Developers), each showing
 * its data on a returning user's device.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun close() {
        opened.forEach { it.pause().stop().destroy() }
        // WorkManager's test driver stands only where the sample database was installed
        runCatching { LocalServer.workManager.cancelAllWork() }
    }

    /** The screen is started as the system starts it, after FirebaseInitProvider's start-up (Robolectric creates no manifest provider). */
    private fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)) =
        Robolectric.buildActivity(cls, intent).also { FirebaseApp.initializeApp(app) }.setup().also { opened += it }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The old settings screen shows the stored values; its rows open the settings sheets. */
    @Test
    fun settingsScreenShowsTheValuesAndItsRowsOpenTheSheets() {
        installSampleDatabase()
        val screen = open(SettingsActivity::class.java).get()
        val b = screen.binding
        assertEquals(listOf("MÁV-Volán", "10 nap", "Csak wifin", "7z", "Be"), listOf(b.text6, b.text7, b.text3, b.text2, b.text1).map { it.text.toString() })
        // the region row shows after the long press only (a release build)
        assertEquals(View.GONE, b.card6.visibility)
        b.text12.performLongClick()
        assertEquals(View.VISIBLE, b.card6.visibility)

        val sheets = listOf(b.card6 to GtfsConfigSettingsFragment::class, b.card7 to TimetablePeriodSheet::class,
            b.card3 to DownloadConnectionSettingsFragment::class, b.card2 to DownloadFormatSettingsFragment::class,
            b.card14 to StorageCheckSheet::class, b.card15 to PersonalizedAdsSheet::class, b.card1 to AnalyticsSettingsFragment::class,
            b.card10 to RotatedDialogsSheet::class, b.card9 to MapCameraUxSettingsFragment::class,
            b.card8 to NearbyStopDistanceSettingsFragment::class, b.card11 to NearbyStopCountSettingsFragment::class,
            b.card12 to HomePageSettingsFragment::class)
        for ((card, sheet) in sheets) {
            card.performClick()
            idle()
            val shown = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            assertEquals(sheet, shown::class)
            shown.dismissNow()
        }

        // a stored change shows once the settings observers are told
        AppPreferences.updateSettingsInfo { it.analyticsEnabled = false }
        AppPreferences.dispatchSettingsChanges()
        awaitMain { b.text1.text.toString() == app.getString(R.string.text_off) }

        // the delete row: yes deletes the database
        b.card5.performClick()
        idle()
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<BottomSheet>().single()
        sheet.binding.badge.performClick()
        awaitMain { !sheet.isAdded }
        assertFalse(GtfsDatabaseManager.getCachedGtfsFile().exists())
        assertTrue(shows(screen, app.getString(R.string.text_delete_gtfs_ok)))
    }

    /** The old Updates screen shows the installed database's date, checks the server, opens Settings. */
    @Test
    fun databaseCheckerShowsTheInstalledDatabase() {
        installSampleDatabase()
        val intent = Intent(app, DatabaseCheckerActivity::class.java).putExtras(DatabaseCheckerActivity.createManualStartExtras())
        val screen = open(DatabaseCheckerActivity::class.java, intent).get()
        val created = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(LocalServer.server.database.lastModified()))
        assertEquals(created, screen.binding.status.text.toString())
        awaitMain { screen.binding.score.text.toString() == app.getString(R.string.version_up_to_date) }

        shadowOf(screen).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun developersScreenPagesThroughItsTwoPages() {
        val screen = open(DevelopersActivity::class.java).get()
        assertEquals(2, screen.binding.pager.adapter!!.count)
        screen.binding.pager.currentItem = 1
        idle()
        assertEquals(app.getString(R.string.title_page_2), screen.title)
    }
}
