package browse

import android.view.View
import app.contact.MapSearchSheet
import app.map.overlay.LocationHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain

/**
 * J11: the Home card's "Search" with the map on the sample town: a search scoped to the town, its
 * "or search globally" button, the result count, and the empty text.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun theHomeCardsSearchFindsInTheTownThenEverywhere() {
        val home = Home()
        home.showMapAt(mainSquare, 15.5f)
        awaitMain { LocationHolder.orCreate.isPlaceZoomed }
        home.homeAction("Keresés")
        val page = home.page(MapSearchSheet::class)
        val binding = page.binding

        // the market is in the other town: nothing here, and the offer to search everywhere
        home.type("Piac")
        awaitMain { binding.noItems.visibility == View.VISIBLE && binding.textB.text.contains("Alfaváros") }
        assertEquals(View.VISIBLE, binding.orGlobal.visibility)
        page.requireView().tapText("Keresés mindenhol")
        home.type("")
        home.type("Piac")
        awaitMain { binding.result.visibility == View.VISIBLE && binding.textView.text == "1 találat" }
        page.requireView().awaitText("Bétafalu")
        assertTrue(binding.titleText.text.endsWith("ms"))
        assertFalse("Nincs találat." in page.requireView().texts())

        home.type("nincs ilyen")
        page.requireView().awaitText("Nincs találat.")
        assertFalse("1 találat" in page.requireView().texts())
        home.close()
    }
}
