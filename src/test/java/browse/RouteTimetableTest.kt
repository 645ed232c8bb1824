package browse

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import route.Timetable

/**
 * J16: a route row of Home's search opens the route's timetable, which loads the departures of
 * the route at its chosen stop.
 */
@RunWith(RobolectricTestRunner::class)
class RouteTimetableTest {

    @Test
    fun aRouteRowFromSearchOpensItsDepartures() {
        val timetable = Timetable()
        // the first stop of the first direction, with the day's departures there
        assertEquals(101, timetable.activity.provider.requireConfig().selectedStop.stopKey)
        timetable.activity.window.decorView.awaitText("Fő tér")
        timetable.close()
    }
}
