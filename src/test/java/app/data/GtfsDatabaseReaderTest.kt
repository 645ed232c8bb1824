/*
 * Checks the GTFS database reader's queries against a sample database that is rebuilt into the
 * reader's cached file before every test. The setup writes that database, stores a download time
 * in the GTFS info and calls isCacheInitialized, so the reader starts from the same data each
 * time. The tests then call the reader directly, or go through GtfsSearchManager, whose callback
 * answer is awaited on the main thread. They compare ids, names, counts and times with the sample
 * data. Dates come from the device clock as yyyyMMdd integers, so the schedule checks always
 * follow the current day.
 */
package app.data

import app.gtfs.GtfsSearchManager
import app.preferences.AppPreferences
import gtfsserver.GtfsSampleDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Every query job of the reader, against the sample database built from stubs/gtfs-server. */
@RunWith(RobolectricTestRunner::class)
class GtfsDatabaseReaderTest {
    private val reader = GtfsDatabaseReader
    /**
     * Latitude and longitude of the centre point used by the nearest stop group and nearby place
     * queries.
     */
    private val town = Pair(46.2530, 20.1480)
    /**
     * Today as the Int form of its yyyyMMdd text, which is the form the route date list holds and
     * isAvailableOn takes.
     */
    private val today = SimpleDateFormat("yyyyMMdd").format(Date()).toInt()

    @Before
    fun openSampleDatabase() {
        // The file is rewritten before the reader is touched, so earlier tests leave no trace in
        // its data.
        GtfsSampleDatabase.build(GtfsDatabaseManager.getCachedGtfsFile())
        AppPreferences.updateGtfsInfo { it.downloadedTime = "2026-01-01T00:00:00+0100" }
        // Its return value is ignored; the call is made only so the reader's caches are set up
        // before any query runs.
        reader.isCacheInitialized()
    }

    @Test
    fun searchFindsPlacesStopsAgenciesAndRoutes() {
        var response: GtfsSearchManager.SearchResponse? = null
        val search = GtfsSearchManager { response = it }
        // Remembers the current response, starts the search and waits until the callback has
        // replaced that object (a reference check, so even an equal answer counts). Each call
        // therefore returns the answer to its own text and never the previous one.
        fun find(text: String) = response.let { search.search(text, null, 0); awaitMain { response !== it }; response!! }

        with(find("alfa")) {
            assertEquals(listOf(1), places!!.items.map { it.place.id })
            assertEquals(listOf(1, 2), agencies!!.items.map { it.agency.id }.sorted())
            assertEquals(listOf(3), routesByLongName!!.items.map { it.route.key })
        }
        // A stop name gives a stop match: a single perfect group whose stops are 105 and 106, in
        // that order.
        with(find("Kórház")) {
            assertTrue(isStop)
            assertEquals(listOf(105, 106), stops!!.getPerfectGroups()!!.single().stopGroup.single().stops.map { it.stopKey })
        }
        // A bare number matches route 7 by short name, among the perfect items, and matches no
        // stops.
        with(find("7")) {
            assertEquals(listOf(1), routesByShortName!!.perfectItems!!.map { it.route.key })
            assertNull(stops)
        }
        // Text that matches nothing gives an empty response rather than null.
        assertTrue(find("nincs ilyen").isEmpty)
    }

    @Test
    fun nearestStopGroupsAndPlacesAroundAPoint() {
        // Groups come back nearest first: group 1, holding stops 101 and 102, leads, and four
        // groups fall within reach.
        val groups = reader.findNearestStopGroupsWithStops(town, 2f, 10, true)!!
        assertEquals(1, groups.first().stopGroup.groupID)
        assertEquals(listOf(101, 102), groups.first().stops.map { it.stopKey }.sorted())
        assertEquals(listOf(1, 2, 3, 4), groups.map { it.stopGroup.groupID }.sorted())
        // Places 1 and 3 are returned; place 2 is not among them.
        assertEquals(listOf(1, 3), reader.findNearbyPlaces(town, false, true, 50f, 5)!!.map { it.id })
        assertNotNull(reader.getCoordinateBounds())
    }

    @Test
    fun stopGroupShowsItsRoutesAndAgencies() {
        val group = reader.getStopGroupsWithStops(listOf(1), true)!!.single()
        // The related routes keep the order the reader gives them, "7" before "2", and are not
        // sorted by name.
        assertEquals(listOf("7", "2"), group.stopGroup.relatedRoutes!!.asRouteList().map { it.shortName })
        assertEquals(listOf("Alfa Volán", "Alfa Villamos"), group.stopGroup.agencies!!.agencies().map { it.name })
        assertEquals("Fő tér", group.stops.first().stopName)
    }

    @Test
    fun agenciesPlacesAndTheirLinks() {
        assertEquals(setOf(1, 2, 3), reader.getAllAgencyIds()!!.ids)
        // Agency 3 is nested, and it is listed together with agency 1 when agency 1 is asked for
        // with the flag set.
        assertTrue(reader.getAgency(3).isNested)
        assertEquals(listOf(1, 3), reader.getAgencyIDs(1, true))
        assertEquals(setOf(1, 2, 3), reader.getAgencyIdsByParentPlace(1)!!.ids)
        assertEquals(listOf(1, 3), reader.findPlaces(null, false, true, null)!!.map { it.id })
        assertEquals(listOf(1, 3), reader.getParentPlaceIdsByAgencyId(3))
        // Place 2's parent id resolves through getParentPlace to a named place.
        assertEquals("Alfaváros", reader.getParentPlace(reader.getPlace(2)!!.parentPlaceID)!!.name)
    }

    @Test
    fun routesAndStopsByAgencyAndPlace() {
        assertEquals(setOf(2), reader.getRouteKeysByAgencyIDs(listOf(2))!!.ids)
        assertEquals(setOf(3), reader.getRoutesByPlaceId(3)!!.ids)
        assertEquals(setOf(1), reader.getRouteKeysByPlaceIds(listOf(1, 2), 1)!!.ids)
        assertEquals(listOf(2, 5, 6), reader.getStopGroupsByAgency(3, true)!!.map { it.stopGroup.groupID }.sorted())
        val inTown = reader.getStopGroupsByPlaces(listOf(3), true)!!
        assertEquals(listOf(5, 6), inTown.map { it.stopGroup.groupID }.sorted())
        assertEquals("Bétafalu", inTown.first().placeParent.name)
        // Passing 2 as the extra argument gives groups 1, 2 and 4 for places 1 and 2.
        assertEquals(listOf(1, 2, 4), reader.getStopGroupsByPlaces(listOf(1, 2), 2, true)!!.map { it.stopGroup.groupID }.sorted())
        assertEquals(listOf(3), reader.getStopGroupsByStopKeys(listOf(105), true)!!.map { it.stopGroup.groupID })
    }

    @Test
    fun routeDirectionsAndTodaysDepartures() {
        var dates: List<Int> = emptyList()
        // Only the first callback argument, the date list, is kept. The assertion right after the
        // call shows the callback has already run by the time getRouteDates returns.
        reader.getRouteDates(1) { d, _, _ -> dates = d }
        assertTrue(today in dates)
        val directions = reader.getDirections(1, false)!!
        // Route 1 has two directions, ordered by headsign.
        assertEquals(listOf("Egyetem", "Fő tér"), directions.map { it.headsign })
        val first = directions.first()
        assertEquals(listOf(101, 105, 107), first.stops.map { it.stopKey })
        assertTrue(first.isAvailableOn(today))
        assertEquals(18, first.tripCount)
        // Departures from the direction's second stop, 105. All 18 of the direction's trips pass
        // there today, and the first leaves at 05:04.
        val departures = reader.findTripsByStops(1, listOf(first.stops[1]), today, null, true, false, null)!!
        val trips = departures.allTrips!!
        assertEquals(18, trips.size)
        assertEquals("05:04", trips.first().departureTimeText)
        // getShapes returns a map; its entry under key 1 holds three items.
        assertEquals(3, reader.getShapes(1, null)!![1]!!.size)
    }

    @Test
    fun tripScheduleRunsOnlyOnItsServiceDays() {
        // Trip T1-08 runs today, stopping at 08:00, 08:04 and 08:07, and its first stop carries
        // the garage flag.
        val schedule = reader.getTripSchedule("T1-08", today, 1, 1)!!
        val stops = schedule.allTrips!!
        assertEquals(listOf("08:00", "08:04", "08:07"), stops.map { it.departureTimeText })
        assertEquals(true, stops.first().getGarage())
        // Tomorrow is found by adding one day through Calendar, which rolls over month and year
        // ends correctly.
        val tomorrow = SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time).toInt()
        // When the trip does not run on the given day, the schedule is null rather than empty.
        assertNull(reader.getTripSchedule("T1-12", tomorrow, 1, 1))
    }

    @Test
    fun coverageAndFeedInfos() {
        // The coverage is a float, so it is compared within 0.01.
        assertEquals(76.67f, reader.totalCoverage!!, 0.01f)
        assertEquals(listOf(90f, 50f), reader.getPlaceCoverages()!!.map { it.coverage })
        val infos = reader.getGtfsInfos()!!
        // The feed infos list the two agencies in the opposite order to the stop group's agency
        // list.
        assertEquals(listOf("Alfa Villamos", "Alfa Volán"), infos.map { it.name })
        assertNotNull(infos.first().tripsBegin)
    }
}
