/*
 * Drives one first run end to end. The splash must open the tutorial, and a swipe reaches the
 * installer page. Its five steps are started by tapping their titles in turn, and each is awaited
 * until done. Robolectric shows no permission dialog, so the test grants and answers the third
 * step's request itself; the fourth step waits for the worker's download. setUp resets LocalServer
 * and connects Wi-Fi before any screen is built, and tearDown ends the screens and cancels the
 * work so none of it runs into the next test.
 */
package tutorial

import android.content.pm.PackageManager
import android.net.NetworkCapabilities
import app.data.GtfsDatabaseManager
import app.modules.RunCounter
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.app.activity.SplashActivity
import hu.hd.jalterix.app.activity.TutorialActivity
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.receiver.LocalServer
import moe.feng.common.stepperview.VerticalStepperItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import browse.frame
import browse.tapText
import testutil.awaitMain
import testutil.tap
import testutil.drag

/**
 * On the first run the launcher opens the tutorial, whose installer takes the user through
 * the version check (server stand-in), the connection, the location permission, the database
 * download (the worker) and the imprint, and "done" opens Home. The test has a sandbox of its own
 * (its instrumented package), as a first run has a process of its own: the permission request flow
 * keeps one pending flag for the process, which a Home of an earlier test leaves set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.permission"])
class FirstRunTest {
    /**
     * Each built screen is kept so tearDown can end it, even when an assertion fails midway.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        LocalServer.reset()
        LocalServer.connect(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        LocalServer.workManager.cancelAllWork()
    }

    private fun done(step: VerticalStepperItemView) = step.getState() == VerticalStepperItemView.STATE_DONE

    @Test
    fun installerStepsLeadFromTheLauncherToHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().also { screens += it }.get()
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(TutorialActivity::class.java.name, next.component!!.className)

        val activity = Robolectric.buildActivity(TutorialActivity::class.java, next).setup().also { screens += it }.get()
        awaitMain { activity.supportFragmentManager.fragments.any { it is TutorialInstallerFragment } }
        // single() fails if the tutorial holds more than one installer.
        val steps = activity.supportFragmentManager.fragments.filterIsInstance<TutorialInstallerFragment>().single().binding
        // the user swipes the welcome page away to the installer
        val root = activity.window.decorView
        // On a 1080 px wide window the finger moves from x 864 to 216, a leftward swipe to the
        // next page.
        drag(root, root.width * 0.8f, root.height / 2f, root.width * 0.2f, root.height / 2f)
        awaitMain { activity.window.decorView.frame(); activity.binding.pager.currentItem == 1 && activity.binding.pager.isIdle }

        steps.customSteppers1Title.tap()
        // Each title is tapped only after the step before it is done.
        awaitMain { done(steps.customSteppers1) }

        steps.customSteppers2Title.tap()
        awaitMain { done(steps.customSteppers2) }

        steps.customSteppers3Title.tap()
        // Robolectric records the request instead of showing it; the test grants every permission
        // asked for and reports each one as granted, one result per permission.
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        awaitMain { done(steps.customSteppers3) }
        // Popped so that the final check of the started screen reads Home, not this request.
        shadowOf(activity).nextStartedActivity // the permission request

        steps.customSteppers4Title.tap()
        awaitMain { done(steps.customSteppers4) }
        // "done" waits for the worker: the database installed and the download's info cleared
        awaitMain(600) { GtfsDatabaseManager.getCachedGtfsFile().isFile && !GtfsDatabaseWorker.isDownloadRunning() }

        steps.customSteppers5Title.tap()
        awaitMain { done(steps.customSteppers5) }
        // "done" opens Home, then closes the tutorial (from the loader's thread)
        steps.root.tapText("Befejezés")
        awaitMain { activity.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Completing the installer has also marked the run as not the first.
        assertFalse(RunCounter.isFirstRun())
    }
}
