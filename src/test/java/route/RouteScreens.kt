/*
 * Shared helpers for the route screen tests: shown finds a fragment once it has a view, and
 * Timetable uses Home's search to open a route's RouteDetailsActivity. Timetable opens the screen
 * and waits for the provider to finish, all during construction. If opening fails, Home is closed
 * before the error is rethrown, so a failed open leaves no running Home. Callers must call close,
 * which tears down the screen first and then Home.
 */
package route

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.contact.MapSearchSheet
import browse.Home
import browse.frame
import browse.settle
import browse.tapText
import hu.hd.jalterix.app.activity.main.RouteDetailsActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.awaitMain
import kotlin.reflect.KClass

/** The fragment of [type] the screen shows, once it has its view. */
fun <T : Fragment> FragmentActivity.shown(type: KClass<T>): T {
    // frame() on every poll lets pending fragment transactions and layout run.
    awaitMain { window.decorView.frame(); supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
    // last() picks the most recently added instance that has a view, in case an older one is still
    // attached.
    return supportFragmentManager.fragments.filterIsInstance(type.java).last { it.view != null }
}

/**
 * A route's timetable as a user opens it (route 7's by default): Home from the launcher ([before]
 * runs there), the home card's "Keresés", the [route] number typed, its [row] tapped; the screen
 * that row starts is built from its intent and has loaded its departures.
 */
class Timetable(private val route: String = "7", private val row: String = "Fő tér - Kórház - Egyetem", before: () -> Unit = {}) {
    // before runs right after Home is built, ahead of the search.
    val home = Home().also { before() }
    val screen: ActivityController<RouteDetailsActivity> = try { open() } catch (e: Throwable) { home.close(); throw e }
    val activity: RouteDetailsActivity get() = screen.get()

    init { awaitLoaded() }

    private fun open(): ActivityController<RouteDetailsActivity> {
        home.homeAction("Keresés")
        val search = home.page(MapSearchSheet::class)
        home.type(route)
        awaitMain { search.binding.result.visibility == View.VISIBLE }
        search.requireView().tapText(row)
        awaitMain(400) { shadowOf(home.activity).peekNextStartedActivity() != null }
        // The screen is built from the exact intent Home started, with all its extras.
        return Robolectric.buildActivity(RouteDetailsActivity::class.java, shadowOf(home.activity).nextStartedActivity).setup()
    }

    /** Waits until the provider has no load running and the screen has taken its result. */
    fun awaitLoaded() {
        // Settles before the wait so pending layout and posted work run first, and again
        // afterwards so the screen has drawn the result.
        settle(activity.window.decorView)
        awaitMain(400) { activity.window.decorView.frame(); activity.provider.hasResult() && !activity.provider.isBusy }
        settle(activity.window.decorView)
    }

    fun close() {
        screen.pause().stop().destroy()
        home.close()
    }
}
