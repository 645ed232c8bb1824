/*
 * Opens the sample town's page by moving the map to the main square and tapping place 1's hexagon.
 * It then checks the page's texts, toggles its star twice and follows its two chips to their list
 * pages. Each check waits through awaitMain, because the page's texts and favourite state are set
 * after the page opens.
 */
package browse

import app.contact.MapRoutesSheet
import app.contact.SettlementSheet
import app.contact.TerkepMegallokSheet
import hu.hd.jalterix.modul.gtfs.favorites.model.items.PlaceFavorite
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain
import testutil.tap

/**
 * A tap on the sample town's hexagon on the Home map, the star
 * on the town's page, and its "stops" and "routes" chips (each opens its list page).
 */
@RunWith(RobolectricTestRunner::class)
class PlaceTest {

    private fun openTown(home: Home): SettlementSheet {
        home.showMapAt(mainSquare, 14f)
        home.tapPlace(1)
        return home.page(SettlementSheet::class)
    }

    @Test
    fun theTownsHexagonOpensItsAgenciesAndItsStarKeepsIt() {
        val home = Home()
        val page = openTown(home)
        awaitMain { page.binding.emptyText.text == "3 szolgáltató" }
        assertEquals("Alfaváros", page.binding.infoText.text.toString())

        // Both taps wait on the star: first for its tag, then until it is clickable again after
        // the first toggle.
        awaitMain { page.binding.favoriteIcon.tag != null }
        page.binding.favoriteIcon.tap()
        // favorited asks FavoritesManager on each check, so the wait ends once the store holds
        // PlaceFavorite(1).
        awaitMain { favorited(PlaceFavorite(1)) }
        awaitMain { page.binding.favoriteIcon.isClickable }
        page.binding.favoriteIcon.tap()
        awaitMain { !favorited(PlaceFavorite(1)) }
        home.close()
    }

    @Test
    fun theTownsChipsListItsStopsAndItsRoutes() {
        val home = Home()
        var town = openTown(home)
        town.binding.sortChip.tap()
        val stops = home.page(TerkepMegallokSheet::class)
        // The footer text ends with this word once the stop list has loaded.
        awaitMain { stops.binding.footerText.text.endsWith("elérhető") }
        stops.binding.recyclerView.awaitText("Fő tér")

        home.back()
        // The town page is found again through page() instead of reusing the earlier reference.
        town = home.page(SettlementSheet::class)
        town.binding.filterChip.tap()
        val routes = home.page(MapRoutesSheet::class)
        // the town's bus, tram and train
        awaitMain { routes.binding.emptyText.text == "3 találat" }
        home.close()
    }
}
