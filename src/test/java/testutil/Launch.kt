/*
 * Brings a test to the app's first real screen as a device would. installSampleDatabase sets up a
 * returning user. startFromLauncher runs the splash until it starts another screen, then builds
 * that screen from the splash's intent. startHome chains the two, and the setup has to come first
 * because the screen the launcher picks is asserted against it.
 */
package testutil

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import app.preferences.AppPreferences
import com.google.firebase.FirebaseApp
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.app.activity.SplashActivity
import hu.hd.jalterix.modul.receiver.GtfsCheckTest.Companion.INSTALLED
import hu.hd.jalterix.modul.receiver.GtfsCheckTest.Companion.runWork
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.receiver.LocalServer
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A returning user's device: the server stand-in answers "enabled", the worker has downloaded and
 * installed the sample database, the user has allowed notifications (Home asks on its start: the
 * request ends at once, none is left open), and the device reports a phone's memory (Robolectric
 * reports none free, and the map declines to start).
 */
fun installSampleDatabase() {
    LocalServer.reset()
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
        ActivityManager.MemoryInfo().apply { availMem = 2L shl 30; totalMem = 4L shl 30 }
    )
    AppPreferences.setAppUpdates(AppUpdatesResponse("enabled", "", null, null))
    runWork(INSTALLED) { GtfsDatabaseWorker.WorkScheduler.scheduleForceDownload(isUserTrigger = true, force = true) }
}

/**
 * The launcher (Splash) is started and followed to the screen it opens, which is built and shown.
 * Robolectric creates no manifest ContentProvider, so FirebaseInitProvider's start-up runs first.
 */
fun <T : Activity> startFromLauncher(expected: Class<T>): ActivityController<T> {
    FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
    // Runs the looper through the splash's posted delay until it has started a screen.
    awaitMain { shadowOf(splash.get()).peekNextStartedActivity() != null }
    val next = shadowOf(splash.get()).nextStartedActivity
    // Robolectric doesn't end the splash when it starts another screen; it is taken down here so
    // two screens never run together.
    splash.pause().stop().destroy()
    // Compares class names, so a wrong screen fails here with both names shown.
    assertEquals(expected.name, next.component!!.className)
    // Built from the splash's own intent, so its extras reach the screen.
    return Robolectric.buildActivity(expected, next).setup()
}

/** Home as a returning user reaches it: the sample database installed, then the launcher. */
fun startHome(): ActivityController<HomeActivity> {
    installSampleDatabase()
    return startFromLauncher(HomeActivity::class.java)
}
