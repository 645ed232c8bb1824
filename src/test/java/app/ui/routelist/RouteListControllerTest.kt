/*
 * Builds the sample GTFS database into the cached file and hosts a bare RecyclerView in a
 * ComponentActivity. The test then hands RouteListController six items: three headers, each
 * followed by a route segment, a stop group or a place. The callbacks object answers every query
 * with null and records each selection in taps. This lets the test check the rendered rows, by
 * binding them back to their row bindings, and the order and arguments of the callbacks after the
 * taps. showList must finish before a test builds the controller, and closeList destroys the
 * activity.
 */
package app.ui.routelist

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.preferences.AppPreferences
import app.search.SearchQuery
import app.timetable.Route
import app.timetable.RouteSegment
import app.ui.binding.HeaderRowBinding
import app.ui.binding.RecyclerRowBinding
import app.ui.binding.RelativeRowBinding
import app.ui.binding.TwoRowItemBinding
import app.ui.items.HeaderItem
import contact.ContactItem
import gtfsserver.GtfsSampleDatabase
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.favorites.model.cache.LatLngCache
import hu.hd.jalterix.modul.gtfs.favorites.model.items.RouteFavorite
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.receiver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain
import testutil.tap

/**
 * The favourites list as the favourites sheet fills it, through the route-list controller and
 * its row modules, with a route, a stop group and a place of the sample database.
 */
@RunWith(RobolectricTestRunner::class)
class RouteListControllerTest {
    /**
     * Filled in tap order by the callbacks below. A route is stored paired with the position
     * passed along with it.
     */
    private val taps = mutableListOf<Any?>()

    private val callbacks = object : RouteListController.Callbacks {
        // Every query returns null: no current position, no selected stop group or place, and no
        // search.
        override val currentLatLng: Pair<Double, Double>? = null
        override fun getSelectedStopGroup(): Pair<StopGroup, String?>? = null
        override fun getSelectedPlace(): Place? = null
        override val searchState: SearchQuery? = null
        override fun onPopupShowing(showing: Boolean) {}
        override fun onStopGroupSelected(stopGroup: StopGroup) { taps += stopGroup }
        override fun onPlaceSelected(place: Place) { taps += place }
        override fun onAgencySelected(agency: Agency) { taps += agency }
        override fun onAgencyContactSelected(agency: Agency, element: ContactItem) { taps += element }
        override fun onRouteSelected(route: Route, withLatLng: Pair<Double, Double>?) { taps += route to withLatLng }
    }

    private lateinit var recycler: RecyclerView
    /**
     * Only built here; showList moves it through create, start, resume and visible.
     */
    private val screen = Robolectric.buildActivity(ComponentActivity::class.java)

    @Before
    fun showList() {
        // a favourite's timestamps come from the REST client, which fixes its server address when
        // first used: the server stand-in is started first, as for the tests that use it
        LocalServer.server
        // Writes the sample database to the file the GtfsDatabaseReader queries below load from.
        GtfsSampleDatabase.build(GtfsDatabaseManager.getCachedGtfsFile())
        AppPreferences.updateGtfsInfo { it.downloadedTime = "2026-01-01T00:00:00+0100" }
        screen.create()
        val activity = screen.get()
        // Set after create and before any view is made, so the RecyclerView and its rows inflate
        // with the app theme.
        activity.setTheme(R.style.AppTheme)
        recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(FrameLayout(activity).apply { addView(recycler) })
        // The activity must be visible for the RecyclerView to lay out and bind the rows that
        // row() looks up.
        screen.start().resume().visible()
    }

    @After
    fun closeList() {
        screen.pause().stop().destroy()
    }

    /**
     * Throws if the row at that position is not bound yet, so callers first wait for position 5.
     */
    private fun row(position: Int) = recycler.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun favouritesShowARouteAStopGroupAndAPlaceAndATapCallsBack() {
        val savedAt = 46.2600 to 20.1600
        // The favourite is saved at savedAt, which the route tap hands back as withLatLng.
        val favorite = RouteFavorite(1, with(LatLngCache) { savedAt.fromPair() })
        // This title is the text the route row shows after the route number.
        favorite.applyToLabelCache { title = "Kórház" }
        // As the favourites sheet does: the routes in bulk first, then one by one from the cache.
        GtfsDatabaseReader.loadRoutes(listOf(1), true)
        val route = GtfsDatabaseReader.getRoute(1, false)
        val stopGroup = GtfsDatabaseReader.getStopGroupsWithStops(listOf(3), false)!!.single()
        val place = GtfsDatabaseReader.getPlace(3)!!

        val controller = RouteListController(recycler, callbacks)
        var loaded = false
        // The trailing lambda runs once the items are applied. The wait below also needs row 5
        // bound, because the items being loaded does not mean the last row is laid out.
        controller.setItems(
            listOf(
                HeaderItem(null, null, R.string.routes_title), RouteSegment(route, favorite),
                HeaderItem(null, null, R.string.settlements_title), stopGroup,
                HeaderItem(null, null, R.string.places_title), place
            )
        ) { loaded = true }
        awaitMain { loaded && recycler.findViewHolderForAdapterPosition(5) != null }

        // Six items give six rows: each header, route segment, stop group and place takes one.
        assertEquals(6, recycler.adapter!!.itemCount)
        assertEquals("Járatok", RelativeRowBinding.bind(row(0)).text.text.toString())
        // The route row: its number, the place it was saved at, then its long name.
        val routeText = HeaderRowBinding.bind(row(1)).text.text.toString()
        // Whitespace may come before the number. A tab separates the number from the favourite's
        // title, and a newline comes before the route's long name.
        assertTrue(routeText, routeText.matches(Regex("\\s*7\\tKórház\\n Fő tér - Kórház - Egyetem")))
        // The stop group row: its stop's name and, as the name differs, its place.
        with(RecyclerRowBinding.bind(row(3))) {
            assertEquals("Kórház", titleText.text.toString())
            assertTrue(subtitleText.text.toString(), subtitleText.text.startsWith("Alfaváros-Újtelep"))
        }
        assertEquals("Bétafalu", TwoRowItemBinding.bind(row(5)).titleText.text.toString())

        // Each row takes its tap on a different view: the route row on its container, the stop
        // group row on its content layout, and the place row on its header layout.
        HeaderRowBinding.bind(row(1)).container.tap()
        RecyclerRowBinding.bind(row(3)).contentLayout.tap()
        TwoRowItemBinding.bind(row(5)).headerLayout.tap()
        // The stop group callback receives the StopGroup inside the loaded group, not the group
        // with its stops. The route arrives paired with its saved position.
        assertEquals(listOf(route to savedAt, stopGroup.stopGroup, place), taps)
    }
}
