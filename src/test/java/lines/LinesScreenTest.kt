/*
 * Opens LinesActivity directly through Robolectric's ActivityController, not from Home, and checks
 * LinesFragment's route list and its error card. The first test installs the sample database,
 * reads route short names from the LinesAdapter's current items, filters by typing into the search
 * header, and checks which activity the route row starts. The second test resets LocalServer so no
 * database exists and follows the error card. openLines grants the notification permission before
 * setup, and close idles the main looper afterwards, so no permission request or foreground state
 * carries over to later tests.
 */
package lines

import android.Manifest
import android.os.Looper
import androidx.appcompat.widget.AppCompatEditText
import app.adapter.lines.LineAdapterRouteInfoItem
import app.lines.LinesAdapter
import browse.awaitText
import browse.tapText
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.DatabaseCheckerActivity
import hu.hd.jalterix.app.activity.main.LinesActivity
import hu.hd.jalterix.app.activity.main.RouteDetailsActivity
import hu.hd.jalterix.app.fragment.main.index.pages.LinesFragment
import hu.hd.jalterix.modul.receiver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.awaitMain
import testutil.tap
import java.time.Duration
import testutil.installSampleDatabase

/**
 * The Lines screen (the drawer's dev item, whose intent DrawerTest checks) lists every route
 * from the memory index, filters them by the search header's text and opens a route's timetable;
 * with no database its error card leads to the database checker.
 */
@RunWith(RobolectricTestRunner::class)
class LinesScreenTest {

    /** Notifications are allowed, so the screen's permission request ends at once (none is left open for later tests). */
    private fun openLines(): ActivityController<LinesActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.buildActivity(LinesActivity::class.java).setup()
    }

    /** The screen is closed and the app goes to the background (ForegroundProvider tells it 750 ms later). */
    private fun close(screen: ActivityController<LinesActivity>) {
        screen.pause().stop().destroy()
        // One second covers the 750 ms delay, so the background state is reported before the next
        // test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * single() fails if no LinesFragment, or more than one, is attached.
     */
    private val LinesActivity.lines get() = supportFragmentManager.fragments.filterIsInstance<LinesFragment>().single()

    @Test
    fun linesFilterByRouteNumberAndOpenTheTimetable() {
        installSampleDatabase()
        val screen = openLines()
        val adapter = screen.get().lines.binding.recyclerView.adapter as LinesAdapter
        // Only route items are counted; the type headers in the same adapter are filtered out.
        fun routes() = adapter.currentItems.filterIsInstance<LineAdapterRouteInfoItem>().map { it.data!!.shortName }
        // More than one route means the full, unfiltered list has loaded.
        awaitMain(400) { routes().size > 1 }
        // the route types of the network, one item each, in the list at the top
        listOf("Busz", "Villamos", "Vonat").forEach { screen.get().binding.recyclerView.awaitText(it) }

        val input = screen.get().findViewById<AppCompatEditText>(R.id.lines_search_header_input_edit_text)
        // Tapping first focuses the field, as a user's typing would, before the text is set.
        input.tap()
        input.setText("7")
        // "7" leaves exactly route 7; the list is compared whole, so any extra match fails.
        awaitMain(400) { routes() == listOf("7") }
        screen.get().window.decorView.tapText("Fő tér - Kórház - Egyetem")
        awaitMain { shadowOf(screen.get()).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent, where peekNextStartedActivity above only looked
        // at it.
        assertEquals(RouteDetailsActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        close(screen)
    }

    @Test
    fun withoutADatabaseTheErrorCardOpensTheDatabaseChecker() {
        LocalServer.reset()
        val screen = openLines()
        val card = screen.get().lines.binding.includedBinding
        // Waits until the card is both shown and clickable, so the tap reaches a listener.
        awaitMain { card.root.isShown && card.container.isClickable }
        card.root.tapText(screen.get().getString(R.string.errorNoGtfsTitle))
        assertEquals(DatabaseCheckerActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        close(screen)
    }
}
