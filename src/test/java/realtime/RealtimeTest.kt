package realtime

import android.content.Context
import android.graphics.Typeface
import android.net.NetworkCapabilities
import android.widget.TextView
import app.R
import app.budapest.BudapestSource
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.map2.Timetable
import app.preferences.AppPreferences
import app.route.provider.TripSearcher
import app.timetable.StopTime
import browse.all
import browse.frame
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import config.RouteConfig
import gtfsserver.GtfsSampleDatabase
import gtfsserver.RealtimeServer
import hu.hd.jalterix.modul.receiver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import route.Timetable as RouteTimetable
import testutil.awaitMain
import testutil.tap
import java.io.File
import java.sql.DriverManager
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.TimeZone

/**
 * The realtime source of gtfsId 2, enabled in the stored settings (no screen sets it), with its
 * service's stand-in on loopback, where every trip runs 2 minutes late. The sample's tram "2" is
 * the route of gtfsId 2 (the "7" of the other timetable tests is gtfsId 1, which has no source).
 */
@RunWith(RobolectricTestRunner::class)
class RealtimeTest {

    @Test
    fun theRouteTimetableShowsTodaysPredictedTimes() {
        // the device's zone puts it at midday, so today's trams (05:15 to 22:15) still run
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).hour)))
        val timetable = RouteTimetable("2", "Vasútállomás - Fő tér - Egyetem") {
            storeSettings(enabled = true, blocked = false)
            BudapestSource.baseUrl = server.baseUrl
        }

        // the hourly table: today's trams leave at :15 by the schedule, at :17 as predicted
        val decor = timetable.activity.window.decorView
        decor.all().filterIsInstance<TabLayout>().single().getTabAt(1)!!.view.tap()
        fun labels() = decor.all().filter { it.id == R.id.departures_container }.flatMap { it.all() }.filterIsInstance<TextView>()
        awaitMain { decor.frame(); labels().isNotEmpty() }
        assertEquals(setOf("17"), labels().map { it.text.toString() }.toSet())
        labels().forEach {
            assertEquals(Typeface.BOLD, it.typeface.style)
            assertEquals(timetable.activity.getColor(R.color.color_success_primary), it.currentTextColor)
        }
        timetable.close()
    }

    /**
     * Realtime needs the setting on and not blocked, a base URL and a route of gtfsId 2, and
     * corrects only today's timetable; the trip details get the predicted times stop by stop.
     */
    @Test
    fun onlyTodayIsCorrectedAndOnlyWhenEnabledWithAService() {
        GtfsSampleDatabase.build(GtfsDatabaseManager.getCachedGtfsFile())
        AppPreferences.updateGtfsInfo { it.downloadedTime = "2026-01-01T00:00:00+0100" }
        GtfsDatabaseReader.isCacheInitialized()
        LocalServer.connect(NetworkCapabilities.TRANSPORT_WIFI)
        val tomorrow = SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time).toInt()
        fun config(routeKey: Int, date: Int? = null) = RouteConfig.create(GtfsDatabaseReader.getRoute(routeKey)).also { config ->
            date?.let { config.date = it }
        }
        fun departures(config: RouteConfig) = (TripSearcher.findTrips(config).detail as Timetable).getDay(config.date.toInt())!!.toList()
        fun minutes(trips: List<StopTime>) = trips.map { it.effectiveDepartureMinute }.toSet()

        BudapestSource.baseUrl = server.baseUrl
        storeSettings(enabled = true, blocked = false)
        val today = departures(config(2))
        assertTrue(today.all { it.getRealtime() })
        assertEquals(setOf(17), minutes(today))
        assertEquals(setOf(15), minutes(departures(config(2, tomorrow))))
        assertEquals(setOf(0), minutes(departures(config(1))))

        // the trip details: every stop of the trip, 2 minutes late; an unknown trip has none
        val config = config(2).also { departures(it) }
        val trip = today.first()
        val info = BudapestSource().queryTripInfo(null, config.route, trip.getTripId(), trip.getStopId(), trip.getDate(), config.selectedDirection, true)!!
        assertEquals(listOf(17, 19, 24), info.schedule!!.getDay(trip.getDate())!!.map { it.effectiveDepartureMinute })
        assertNull(BudapestSource().queryTripInfo(null, config.route, "T9-99", trip.getStopId(), trip.getDate(), config.selectedDirection, true))

        // a trip that runs past midnight: its stops after midnight are dated the next day, as the schedule's are
        val late = File.createTempFile("late", ".db").also { GtfsSampleDatabase.build(it) }
        DriverManager.getConnection("jdbc:sqlite:$late").use { connection ->
            connection.prepareStatement("update trip_initial_times set initial_time = ? where id = ?").apply {
                setString(1, "23:58:00")
                setInt(2, 2215)
            }.executeUpdate()
        }
        val lateServer = RealtimeServer(late).start()
        BudapestSource.baseUrl = lateServer.baseUrl
        val lastTrip = today.last()
        val lateInfo = BudapestSource().queryTripInfo(null, config.route, lastTrip.getTripId(), lastTrip.getStopId(), lastTrip.getDate(), config.selectedDirection, true)!!
        assertEquals(listOf(lastTrip.getDate(), tomorrow, tomorrow), lateInfo.schedule!!.allTrips!!.map { it.getDate() })
        lateServer.stop()
        BudapestSource.baseUrl = server.baseUrl

        storeSettings(enabled = true, blocked = true)
        assertFalse(departures(config(2)).any { it.getRealtime() })
        storeSettings(enabled = false, blocked = false)
        assertFalse(departures(config(2)).any { it.getRealtime() })
        storeSettings(enabled = true, blocked = false)
        BudapestSource.baseUrl = ""
        assertFalse(departures(config(2)).any { it.getRealtime() })
    }

    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    companion object {
        val server by lazy { RealtimeServer(LocalServer.server.database).start() }

        /** The stored settings JSON with the realtime keys set, as no screen sets them. */
        fun storeSettings(enabled: Boolean, blocked: Boolean) {
            AppPreferences.settingsInfo
            val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
            val settings = JsonParser.parseString(preferences.getString("KEY_INFO_SETTINGS", null)).asJsonObject
            settings.addProperty("realtime_api_enabled", enabled)
            settings.addProperty("realtime_api_tlb", blocked)
            preferences.edit().putString("KEY_INFO_SETTINGS", settings.toString()).commit()
        }
    }
}
