/*
 * Starts TutorialActivity through Robolectric with LocalServer answering a chosen app state, then
 * checks which sheet the activity adds to its fragment manager. setUp resets the server and stores
 * a run count of 5 before any activity exists. start only sets the server's appState and then
 * builds the activity, so the state must be chosen before the screen starts. tearDown closes
 * whichever activity the test started, then waits until MoreOptionsNotifier no longer holds it.
 * Each test finds its sheet by fragment tag and checks whether the sheet can be cancelled and how
 * many rows its list adapter has.
 */
package app.ui.base2

import app.context.AppContext
import app.data.GtfsDatabaseManager
import app.details.AppStatusBlockedSheet
import app.details.AppStatusSheet
import app.notifier.MoreOptionsNotifier
import app.preferences.AppPreferences
import hu.hd.jalterix.app.activity.TutorialActivity
import hu.hd.jalterix.modul.receiver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import testutil.awaitMain

/**
 * A screen on BaseActivity asks the server stand-in for the app's status as it starts (on every
 * fifth run) and shows the sheet the status calls for.
 */
@RunWith(RobolectricTestRunner::class)
class AppStatusTest {

    /**
     * Stays null until start builds an activity, and tearDown returns early for a test that never
     * started one.
     */
    private var screen: ActivityController<TutorialActivity>? = null

    /** The app's fifth run: the screen's start checks the status only on every fifth. */
    @Before
    fun setUp() {
        LocalServer.reset()
        // The status check runs while setup() starts the activity, so the count must already be 5
        // when start is called.
        AppContext.store.putLong("current_run_count", 5)
    }

    /** The screen is closed, so it stops listening to the options of later tests' sheets. */
    @After
    fun tearDown() {
        val activity = screen?.get() ?: return
        screen!!.pause().stop().destroy()
        // awaitMain runs the main looper until no subscriber list still contains the destroyed
        // activity.
        awaitMain { MoreOptionsNotifier.subscriberMap.values.none { it.contains(activity) } }
    }

    private fun start(state: String): TutorialActivity {
        // Set before buildActivity, because the status request is made while setup() starts the
        // activity.
        LocalServer.server.appState = state
        return Robolectric.buildActivity(TutorialActivity::class.java).setup().also { screen = it }.get()
    }

    @Test
    fun notSupportedBlocksTheAppAndDeletesTheDatabase() {
        // A cached database file is written first, so the test can see the not_supported state
        // remove it.
        val cached = GtfsDatabaseManager.getCachedGtfsFile()
        cached.parentFile!!.mkdirs()
        cached.writeBytes(LocalServer.server.database.readBytes())

        val activity = start("not_supported")
        awaitMain { activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_APP_BLOCK") != null }

        val sheet = activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_APP_BLOCK") as AppStatusSheet
        assertFalse(sheet.isCancelable)
        // update, contact, close (the stand-in sends no extra button)
        assertEquals(3, sheet.binding.list.adapter!!.itemCount)
        // The blocking state leaves no cached database file behind.
        assertFalse(cached.exists())
    }

    @Test
    fun updateAvailableOffersAnUpdateThatCanWait() {
        val activity = start("update_available")
        awaitMain { activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_APP_UPDATE_AVAILABLE") != null }

        val sheet = activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_APP_UPDATE_AVAILABLE") as AppStatusBlockedSheet
        assertTrue(sheet.isCancelable)
        // update, contact, later
        assertEquals(3, sheet.binding.list.adapter!!.itemCount)
        // An available update shows only its own sheet and not the blocking one.
        assertNull(activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_APP_BLOCK"))
    }

    @Test
    fun enabledShowsNoSheet() {
        val activity = start("enabled")
        // No sheet appears to wait for, so the test waits until AppPreferences holds the enabled
        // status. The checks below then run after the status has been handled.
        awaitMain { AppPreferences.appUpdates?.isEnabled == true }

        assertNull(activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_APP_BLOCK"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_APP_UPDATE_AVAILABLE"))
    }
}
