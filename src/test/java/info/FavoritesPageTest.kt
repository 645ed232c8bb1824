/*
 * Checks that favourites, added either from an agency page's star or through FavoritesManager,
 * show up on MapFavoritesSheet, which Home's Timetable action opens. The sheet groups and counts
 * them. stored reads the manager's callback-based loadAll through awaitMain and returns the
 * favourites' id strings in stored order. openFavorites and back each call settle after their
 * action, so the sheet page has finished changing before the next step.
 */
package info

import app.contact.AgencySheet
import app.contact.MapFavoritesSheet
import app.contact.ServiceProvidersSheet
import testutil.homeAction
import app.favorites.FavoritesManager
import app.menu.MenuItemType
import browse.awaitText
import browse.tapText
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.modul.gtfs.favorites.model.cache.LatLngCache
import hu.hd.jalterix.modul.gtfs.favorites.model.items.AgencyFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.PlaceFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.RouteFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.receiver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import testutil.awaitMain
import testutil.page
import testutil.settle
import testutil.startHome
import testutil.tap

/** An agency page's star and the favourites page, the home card's Timetable action. */
@RunWith(RobolectricTestRunner::class)
class FavoritesPageTest {

    @After
    fun tearDown() {
        LocalServer.workManager.cancelAllWork()
    }

    /** The keys of the stored favourites. */
    private fun stored(): List<String> {
        var keys: List<String>? = null
        // loadAll reports through its callback; a null list becomes empty, so keys stays null only
        // until the callback has run.
        FavoritesManager.loadAll { keys = it.orEmpty().map { favorite -> favorite.id } }
        awaitMain { keys != null }
        return keys!!
    }

    private fun ActivityController<HomeActivity>.openFavorites(): MapFavoritesSheet {
        get().homeAction(get().getString(R.string.action_timetable))
        settle()
        return page(MapFavoritesSheet::class.java)
    }

    private fun ActivityController<HomeActivity>.back() {
        get().onBackPressedDispatcher.onBackPressed()
        settle()
    }

    @Test
    fun anAgencysStarKeepsItOnTheFavouritesPage() {
        val home = startHome()
        home.openFromDrawer(MenuItemType.AGENCY, ServiceProvidersSheet::class.java).requireView().tapText("Alfa Volán")
        home.settle()
        val star = home.page(AgencySheet::class.java).binding.busAsChipCBScheduleGroupRowB
        // Tapping waits until the star has a tag, which the page sets once it has loaded.
        awaitMain { star.tag != null }
        star.tap()
        // The agency is stored under its id, "1".
        awaitMain { stored() == listOf("1") }

        // Two back presses leave the agency page and the agency list before the Timetable action
        // is used.
        home.back()
        home.back()
        val favorites = home.openFavorites()
        favorites.requireView().awaitText("Alfa Volán")
        // The subtitle counts the stored favourites: one here.
        assertEquals("1 kedvenc", favorites.binding.subtitle.text.toString())
        favorites.requireView().awaitText("Szolgáltatók")
        home.close()
    }

    /** A favourite of each kind, and a stop group that the installed database no longer holds. */
    @Test
    fun favouritesAreGroupedCountedAndTheMissingOnePruned() {
        val home = startHome()
        // Five are added, but the subtitle must show four, because StopGroupFavorite(99) is a stop
        // group the installed database doesn't hold.
        listOf(
            AgencyFavorite(2), RouteFavorite(1, LatLngCache(46.2530, 20.1480)), StopGroupFavorite(3),
            PlaceFavorite(1), StopGroupFavorite(99)
        ).forEach { favorite ->
            var added = false
            FavoritesManager.add(favorite) { added = it }
            // Each add is awaited before the next one starts, so the stored order follows this
            // list.
            awaitMain { added }
        }
        val favorites = home.openFavorites()
        awaitMain { favorites.binding.subtitle.text.toString() == "4 kedvenc" }
        listOf("Szolgáltatók", "Járatok", "Települések", "Helyek", "Alfa Villamos", "Kórház", "Alfaváros-Újtelep", "Alfaváros")
            .forEach { favorites.requireView().awaitText(it) }
        // A route's id joins its number and its two coordinates, so 46.2530 and 20.1480 appear as
        // 46.253 and 20.148. The stop group 99 is gone from storage, not only from the page.
        assertEquals(listOf("2", "1_46.253_20.148", "3", "1"), stored())
        home.close()
    }
}
