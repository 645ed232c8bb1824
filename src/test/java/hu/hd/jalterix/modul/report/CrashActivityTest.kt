/*
 * Tests CrashActivity as the crash library opens it, and the RepairAppSheet reached from it.
 * crashScreen builds the activity with the library's stack-trace extra and keeps its controller in
 * screen. tearDown then pauses, stops and destroys it and waits until MoreOptionsNotifier no
 * longer lists it. repairRows opens the sheet from the left panel and waits for its three rows.
 * Each repair test taps one row by index and waits for its effect: the update badge opening the
 * store, the cached database removed with a restart, or an alarm followed by cleared user data.
 */
package hu.hd.jalterix.modul.report

import android.app.ActivityManager
import android.app.AlarmManager
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.crash.CrashReporter
import app.data.GtfsDatabaseManager
import app.details.RepairAppSheet
import app.notifier.MoreOptionsNotifier
import app.preferences.AppPreferences
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import hu.hd.jalterix.app.activity.SplashActivity
import hu.hd.jalterix.modul.receiver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.awaitMain
import testutil.tap
import update.UpdateChecker

/**
 * The crash reporter opens CrashActivity with the crash's details; its repair sheet clears
 * the database and restarts the app from the splash screen.
 */
@RunWith(RobolectricTestRunner::class)
class CrashActivityTest {

    /**
     * Null until crashScreen runs; tearDown returns early when a test never opened the screen.
     */
    private var screen: ActivityController<CrashActivity>? = null

    @Before
    fun setUp() {
        // reset also puts the server's app state back, which the update test changes.
        LocalServer.reset()
    }

    /** The screen as the crash library opens it: with the stack trace of [crash]. */
    private fun crashScreen(crash: Throwable): CrashActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CrashActivity::class.java)
            .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", crash.stackTraceToString())
        return Robolectric.buildActivity(CrashActivity::class.java, intent).setup().also { screen = it }.get()
    }

    /** The screen is closed, so it stops listening to the options of later tests' sheets. */
    @After
    fun tearDown() {
        val activity = screen?.get() ?: return
        screen!!.pause().stop().destroy()
        // The subscriber sets are polled on the main looper until none holds this activity, so a
        // later test's sheet options can't reach a destroyed screen.
        awaitMain { MoreOptionsNotifier.subscriberMap.values.none { it.contains(activity) } }
    }

    @Test
    fun crashReporterOpensTheCrashScreenWithTheCrashOnLongPress() {
        // CrashReporter.init installs the crash library's default uncaught-exception handler. The
        // previous handler is kept here and restored in finally, so the library's handler doesn't
        // stay for later tests.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        try {
            CrashReporter.init()
            assertEquals(CrashActivity::class.java, CustomActivityOnCrash.getConfig().errorActivityClass)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }

        val activity = crashScreen(IllegalStateException("boom in the timetable"))
        // The trace stays hidden until a long press on the second section shows it in the
        // subtitle.
        assertEquals(View.GONE, activity.binding.subtitle.visibility)
        activity.binding.secondSection.tap(hold = true)
        assertEquals(View.VISIBLE, activity.binding.subtitle.visibility)
        assertTrue(activity.binding.subtitle.text.contains("boom in the timetable"))

        // The right panel restarts the app from the splash screen.
        activity.binding.rightPanel.tap()
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The repair sheet of a crash screen, with its three rows laid out. */
    private fun repairRows(activity: CrashActivity): RecyclerView {
        activity.binding.leftPanel.tap()
        // The sheet's fragment and its laid-out rows are each waited for, since neither is there
        // right after the tap.
        awaitMain { activity.supportFragmentManager.fragments.any { it is RepairAppSheet } }
        val rows = activity.supportFragmentManager.fragments.filterIsInstance<RepairAppSheet>().single().binding.list
        // check updates, clear database, clear app data
        awaitMain { rows.childCount == 3 }
        return rows
    }

    @Test
    fun repairSheetChecksForUpdatesAndOpensTheStore() {
        val activity = crashScreen(RuntimeException("crash"))
        // Set after the screen opens and before the update row is tapped, so the update check
        // finds an update available.
        LocalServer.server.appState = "update_available"
        repairRows(activity).getChildAt(0).tap()
        awaitMain { activity.supportFragmentManager.fragments.any { it is UpdateChecker } }
        // Both the checker fragment and the stored update state must be in place before the badge
        // is tapped.
        awaitMain { AppPreferences.appUpdates?.isUpdateAvailable == true }

        val checker = activity.supportFragmentManager.fragments.filterIsInstance<UpdateChecker>().single()
        checker.binding.badge.tap()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Only the end of the address is compared: the store listing's id parameter.
        assertTrue(store.dataString!!.endsWith("details?id=hu.hd.jalterix.mav"))
    }

    @Test
    fun repairSheetClearsTheDatabaseAndRestarts() {
        val cached = GtfsDatabaseManager.getCachedGtfsFile()
        // A database file is written into the cache from the served sample, so the repair has a
        // file to remove.
        cached.parentFile!!.mkdirs()
        cached.writeBytes(LocalServer.server.database.readBytes())

        val activity = crashScreen(RuntimeException("crash"))
        repairRows(activity).getChildAt(1).tap()
        awaitMain { !cached.exists() }
        // Waits until a restart has been started; nextStartedActivity then reads it and removes it
        // from the queue.
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(cached.exists())
    }

    /** The third row sets an alarm that starts the app again, then wipes the app's data (the system ends the process). */
    @Test
    fun repairSheetClearsTheAppDataAndRestarts() {
        val activity = crashScreen(RuntimeException("crash"))
        repairRows(activity).getChildAt(2).tap()

        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        awaitMain { alarms.peekNextScheduledAlarm() != null }
        // The alarm's PendingIntent must start SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent.component!!.className)
        // awaitMain gets an explicit 600 here; the data wipe comes only after the alarm is set.
        awaitMain(600) { shadowOf(app.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared }
    }
}
