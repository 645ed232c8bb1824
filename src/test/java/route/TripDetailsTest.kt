/*
 * Drives route 7's timetable under Robolectric with the default time zone shifted so the current
 * instant reads as about noon locally. It then searches the departures table for the row of trip
 * T1-08, long-presses and taps it, and checks the trip sheet's stops and times. Last, it shows a
 * sheet for an unknown provider and expects a toast. The test changes the JVM's default TimeZone
 * and keeps a Timetable open, so close() must run afterwards to restore the zone and close the
 * Timetable.
 */
package route

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gtfs.TripDetailsManager
import browse.all
import browse.awaitText
import browse.settle
import com.google.android.material.tabs.TabLayout
import hu.hd.jalterix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import routedetail.RouteDetailsFragment2
import settings.shows
import testutil.awaitMain
import testutil.tap
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import app.details.RouteDetailsFragment as TripDetailsSheet

/**
 * A departure in route 7's table (tab "Indulások") opens its trip sheet through
 * TripDetailsManager: the trip's description, its stops with their times; a sheet for a provider
 * that is gone is refused with a toast. A long press on a departure tells its time, also once the
 * user has left the app and come back.
 */
@RunWith(RobolectricTestRunner::class)
class TripDetailsTest {
    /**
     * Set inside the test only after the zone has been changed; close() checks isInitialized so
     * that a test failing before construction does not throw again in teardown.
     */
    private lateinit var timetable: Timetable
    /**
     * Read when the test instance is created, before the test changes the default, so close() can
     * restore it for later tests in the same JVM.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun close() {
        if (::timetable.isInitialized) timetable.close()
        TimeZone.setDefault(zone)
    }

    @Test
    fun aDepartureOpensItsTripWithItsStopsAndTimes() {
        // the device's zone puts it at midday: the table opens at the hours around noon
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).hour)))
        // Built after the zone change, so the table's hours come from the shifted zone; the offset
        // is 12 minus the UTC hour, e.g. at 15:00 UTC it is -3 and at 02:00 UTC it is +10, both
        // giving a local 12:00.
        timetable = Timetable()
        val activity = timetable.activity
        // Tab index 1 is the departures tab; tapping its view runs the TabLayout's selection
        // listener as a user tap would.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.tap()
        val table = activity.shown(RouteDetailsFragment2::class).requireView().findViewById<RecyclerView>(R.id.table)
        // The 08:00 run from Fő tér is a garage run; the user reads the table's "earlier" row and
        // taps it, then looks through the table, from the top again once at its end (the earlier
        // hours come in above).
        table.awaitText(activity.getString(R.string.loading_more_before))
        // the user leaves the app and comes back
        timetable.screen.pause().stop().start().resume()
        // A row is the garage run when its tag is a TripRequest for trip T1-08; rows with other
        // tags or none give null through the safe cast.
        fun garageRun() = table.all().firstOrNull { (it.tag as? TripDetailsManager.TripRequest)?.tripID == "T1-08" }
        // Only a TextView reading the "earlier" label that still has a click listener counts, so a
        // label without a listener is skipped.
        fun earlier() = table.all().firstOrNull { (it as? TextView)?.text?.toString() == activity.getString(R.string.loading_more_before) && it.hasOnClickListeners() }
        // On each of up to 400 passes the table is settled and the block returns true once the
        // garage run is bound; otherwise the false.also branch taps "earlier" if present, else
        // scrolls down 200 px, or jumps back to position 0 at the bottom, and returns false so the
        // loop tries again.
        awaitMain(400) {
            settle(table)
            garageRun() != null || false.also {
                earlier()?.tap() ?: if (table.canScrollVertically(1)) table.scrollBy(0, 200) else table.scrollToPosition(0)
            }
        }
        // a long press on the run tells its time
        garageRun()!!.tap(hold = true)
        // shows idles the main looper before looking, so a message posted by the long press is
        // visible to the check.
        assertTrue("Indulás: 08:00", shows(activity, "Indulás: 08:00"))
        garageRun()!!.tap()

        // requireView throws if the sheet has no view, so a sheet that never appeared fails here
        // rather than in a later assertion.
        val sheet = activity.shown(TripDetailsSheet::class).requireView()
        sheet.awaitText("Garázsmenet")
        val stops = sheet.findViewById<RecyclerView>(R.id.rvContent)
        // One item per stop of T1-08.
        assertEquals(3, stops.adapter!!.itemCount)
        listOf("Fő tér", "Kórház", "Egyetem", "08:00", "08:04", "08:07").forEach { stops.awaitText(it) }

        // The sheet for a provider that is gone: a toast, and no sheet stays.
        TripDetailsSheet.newInstance("nincs", "T1-08").show(activity.supportFragmentManager, "GONE")
        // Settling the decor view lets the pending fragment transaction and the toast run before
        // the checks.
        settle(activity.window.decorView)
        assertEquals("A szolgáltató ezt nem támogatja.", ShadowToast.getTextOfLatestToast())
        // Passes whether the fragment was never added or was removed again; comparing with true
        // also covers a null lookup.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("GONE")?.isAdded != true)
    }
}
