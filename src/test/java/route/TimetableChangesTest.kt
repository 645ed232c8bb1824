package route

import android.content.Intent
import android.graphics.Rect
import android.location.LocationManager
import android.view.View
import android.widget.GridView
import android.widget.TextView
import app.details.MenuSheet
import app.details.RouteDetailsSheet
import app.receivers.DateTimeReceiver
import browse.all
import browse.awaitText
import browse.settle
import browse.tapText
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import hu.hd.jalterix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView
import routedetail.RouteDetailsFragment2
import testutil.awaitMain
import testutil.drag
import testutil.tap
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Within route 7's timetable the stop selector, the direction stepper, the more-options date
 * picker, the device's date change and a pull-to-refresh (location on) each reload the
 * departures; the "no service" error and the hourly table's retry.
 */
@RunWith(RobolectricTestRunner::class)
class TimetableChangesTest {
    private lateinit var timetable: Timetable
    private val activity get() = timetable.activity
    private val config get() = activity.provider.requireConfig()
    private val screen get() = activity.window.decorView
    private fun departureStops() = activity.provider.requireResult().detail!!.allTrips!!.map { it.getStopKey() }.toSet()
    private fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DATE, offset) }
    private fun dayText(offset: Int) = SimpleDateFormat("yyyyMMdd").format(day(offset).time)

    @After
    fun close() {
        if (::timetable.isInitialized) timetable.close()
        ShadowView.setUseRealDrawTraversals(false)
    }

    /** The more-options menu's date item opens the picker. */
    private fun openDatePicker(): MaterialDatePicker<*> {
        activity.findViewById<View>(R.id.secondImage).tap()
        activity.shown(MenuSheet::class).requireView().tapText("Nap kiválasztása")
        return activity.shown(MaterialDatePicker::class)
    }

    /**
     * A sandbox of its own (DateTimeReceiver instrumented): the receiver registers itself once per
     * process, with the first app that uses it, which is then this test's.
     */
    @Test
    @Config(instrumentedPackages = ["app.receivers.DateTimeReceiver"])
    fun stopDirectionAndDateChangesReloadTheDepartures() {
        timetable = Timetable()
        assertEquals(setOf(101), departureStops())

        // The stop card opens the stop selector; a tap on a stop reloads from there.
        activity.findViewById<View>(R.id.firstCard).tap()
        activity.shown(RouteDetailsSheet::class).requireView().tapText("Kórház")
        timetable.awaitLoaded()
        assertEquals(105, config.selectedStop.stopKey)
        assertEquals(setOf(105), departureStops())
        screen.awaitText("Kórház")

        // The stepper turns to the other direction, at the stop of the same name.
        activity.findViewById<View>(R.id.thirdImage).tap()
        timetable.awaitLoaded()
        assertEquals(106, config.selectedStop.stopKey)
        assertEquals(setOf(106), departureStops())
        screen.awaitText("Fő tér felé")

        // The picker allows the route's service dates only; confirming the day shown loads nothing.
        var picker = openDatePicker()
        val validator = picker.requireArguments().getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!.dateValidator
        fun utc(offset: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear(); day(offset).let { set(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH)) }
        }.timeInMillis
        assertTrue(validator.isValid(utc(0)) && validator.isValid(utc(13)))
        assertFalse(validator.isValid(utc(-3)) || validator.isValid(utc(14)))
        picker.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).tap()
        screen.awaitText("Már a mai menetrendet látod.")

        // Another day of this month tapped in the picker and confirmed.
        val other = if (day(1).get(Calendar.MONTH) == day(0).get(Calendar.MONTH)) 1 else -1
        picker = openDatePicker()
        val cell = picker.requireView().all().first {
            it is TextView && it.text == day(other).get(Calendar.DAY_OF_MONTH).toString() && it.isEnabled &&
                it.parent is GridView && it.getGlobalVisibleRect(Rect())
        }
        cell.tap()
        awaitMain { picker.selection == utc(other) }
        picker.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).tap()
        timetable.awaitLoaded()
        assertEquals(dayText(other), config.date.toString())

        // The device's date changes: back to today.
        awaitMain { DateTimeReceiver.hasSubscribers() }
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        awaitMain(400) { config.date.toString() == dayText(0) }
        timetable.awaitLoaded()
        assertEquals(setOf(106), departureStops())
    }

    @Test
    fun aDateWithoutTripsShowsTheNoServiceError() {
        timetable = Timetable()
        // What the picker's confirm hands on, for a day after the route's last service date.
        activity.provider.startDateSelection(dayText(20).toInt())
        timetable.awaitLoaded()
        screen.awaitText("A járatnak nincs menete.")
        settle(screen)
        assertEquals("Fő tér", activity.findViewById<TextView>(R.id.firstText).text.toString())

        // The hourly table shows the error with its retry button, which loads the timetable again
        // (its progress shows).
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.tap()
        val table = activity.shown(RouteDetailsFragment2::class).requireView()
        table.awaitText("A járatnak nincs menete.")
        val progress = table.findViewById<View>(R.id.progressFab)
        awaitMain { progress.visibility == View.GONE }
        var loading = false
        progress.viewTreeObserver.addOnGlobalLayoutListener { loading = loading || progress.isShown }
        table.findViewById<View>(R.id.buttonRetry).tap()
        awaitMain { loading }
    }

    @Test
    fun yesterdaysHourlyTableIsHeadedYesterday() {
        timetable = Timetable()
        activity.provider.startDateSelection(dayText(-1).toInt())
        timetable.awaitLoaded()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.tap()
        activity.shown(RouteDetailsFragment2::class).requireView().awaitText("Tegnap")
    }

    @Test
    fun aPullDownWithLocationOnReloadsTheDepartures() {
        // The device's location is on, as the system reports it; the screen draws its frames as a
        // device's does (the pull's spinner tells the screen once its animation has run).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        ShadowView.setUseRealDrawTraversals(true)
        timetable = Timetable()

        // The user pulls the hourly table down from its top: the timetable loads again (its
        // progress shows).
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.tap()
        val table = activity.shown(RouteDetailsFragment2::class).requireView()
        val progress = table.findViewById<View>(R.id.progressFab)
        awaitMain { progress.visibility == View.GONE }
        var loading = false
        progress.viewTreeObserver.addOnGlobalLayoutListener { loading = loading || progress.isShown }
        val top = IntArray(2).also { table.findViewById<View>(R.id.table).getLocationInWindow(it) }[1]
        drag(screen, table.width / 2f, top + 10f, table.width / 2f, screen.height - 10f)
        awaitMain { loading }
    }
}
