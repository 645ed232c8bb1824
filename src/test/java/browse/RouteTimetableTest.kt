package browse

import android.view.View
import app.contact.MapSearchSheet
import app.contact.TerkepHomeSheet
import hu.hd.jalterix.app.activity.main.RouteDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testutil.awaitMain

/**
 * J16: a route row of Home's search opens the route's timetable, which loads the departures of
 * the route at its chosen stop.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHmsAvailability::class], instrumentedPackages = ["app.maps"])
class RouteTimetableTest {

    @Test
    fun aRouteRowFromSearchOpensItsDepartures() {
        val home = Home()
        home.page(TerkepHomeSheet::class).binding.recyclerView.tapText("Keresés")
        val search = home.page(MapSearchSheet::class)
        home.type("7")
        awaitMain { search.binding.result.visibility == View.VISIBLE }
        search.requireView().tapText("Fő tér - Kórház - Egyetem")
        awaitMain(400) { shadowOf(home.activity).peekNextStartedActivity() != null }
        val next = shadowOf(home.activity).nextStartedActivity
        assertEquals(RouteDetailsActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(RouteDetailsActivity::class.java, next).setup()
        val provider = screen.get().provider
        awaitMain(400) { screen.get().window.decorView.frame(); provider.hasResult() && !provider.isBusy }
        // the first stop of the first direction, with the day's departures there
        assertEquals(101, provider.requireConfig().selectedStop.stopKey)
        screen.get().window.decorView.awaitText("Fő tér")
        screen.pause().stop().destroy()
        home.close()
    }
}
