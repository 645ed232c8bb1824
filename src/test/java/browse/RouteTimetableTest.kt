/*
 * Drives the route timetable through the Timetable helper. It checks the stop key that the
 * provider's config picked, then waits for the stop name to reach the window and the first tab's
 * list. Finally it swipes right and waits for the activity to finish before closing the helper.
 */
package browse

import androidx.recyclerview.widget.RecyclerView
import hu.hd.jalterix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import route.Timetable
import route.shown
import tabs.RouteDetailsFragment
import testutil.awaitMain
import testutil.drag

/**
 * A route row of Home's search opens the route's timetable, which loads the departures of
 * the route at its chosen stop and shows the stops of the next run; a swipe to the right closes it.
 */
@RunWith(RobolectricTestRunner::class)
class RouteTimetableTest {

    @Test
    fun aRouteRowFromSearchOpensItsDepartures() {
        val timetable = Timetable()
        // the first stop of the first direction, with the day's departures there
        assertEquals(101, timetable.activity.provider.requireConfig().selectedStop.stopKey)
        timetable.activity.window.decorView.awaitText("Fő tér")
        // the first tab draws the next run's stops, a row each, down to its last stop
        val stops = timetable.activity.shown(RouteDetailsFragment::class).requireView()
        stops.findViewById<RecyclerView>(R.id.recyclerScreenRecyclerView).awaitText("Egyetem")
        // a left-to-right swipe across the screen closes it
        val screen = timetable.activity.window.decorView
        // Start and end sit 10 px inside each edge at mid-height, so the swipe spans nearly the
        // whole width of the window.
        drag(screen, 10f, screen.height / 2f, screen.width - 10f, screen.height / 2f)
        // Finishing follows the gesture asynchronously, so the test waits for isFinishing instead
        // of checking it once.
        awaitMain { timetable.activity.isFinishing }
        timetable.close()
    }
}
