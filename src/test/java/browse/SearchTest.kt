/*
 * Runs Home's search sheet through the Home helper and reads MapSearchSheet's binding and the
 * texts of its view. The first test zooms to the main square so the search is scoped to one town.
 * It then uses the global button and checks the result count, the timing title and the empty text.
 * The second test clears a search between its start and its result, then checks the search bar's
 * spinner. Both close Home at the end.
 */
package browse

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import app.contact.MapSearchSheet
import app.map.overlay.LocationHolder
import hu.hd.jalterix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.awaitMain
import testutil.tap
import java.time.Duration

/**
 * The Home card's "Search" with the map on the sample town: a search scoped to the town, its
 * "or search globally" button, the result count, and the empty text.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun theHomeCardsSearchFindsInTheTownThenEverywhere() {
        val home = Home()
        home.showMapAt(mainSquare, 15.5f)
        // The sheet is opened only after the map reports a zoomed place, so the first query is
        // scoped to the town.
        awaitMain { LocationHolder.orCreate.isPlaceZoomed }
        home.homeAction("Keresés")
        val page = home.page(MapSearchSheet::class)
        val binding = page.binding

        // the market is in the other town: nothing here, and the offer to search everywhere
        home.type("Piac")
        // Both the empty view and the town name in textB must appear; the name shows which scope
        // the empty answer came from.
        awaitMain { binding.noItems.visibility == View.VISIBLE && binding.textB.text.contains("Alfaváros") }
        assertEquals(View.VISIBLE, binding.orGlobal.visibility)
        page.requireView().tapText("Keresés mindenhol")
        // Clearing the text between the two queries makes the second "Piac" a change of text, so a
        // fresh search runs under the global scope.
        home.type("")
        home.type("Piac")
        awaitMain { binding.result.visibility == View.VISIBLE && binding.textView.text == "1 találat" }
        page.requireView().awaitText("Bétafalu")
        // Only the unit of the elapsed time is checked, since the duration itself varies from run
        // to run.
        assertTrue(binding.titleText.text.endsWith("ms"))
        assertFalse("Nincs találat." in page.requireView().texts())

        home.type("nincs ilyen")
        page.requireView().awaitText("Nincs találat.")
        assertFalse("1 találat" in page.requireView().texts())
        home.close()
    }

    /**
     * A search cleared before its result comes ends the loading: the clear's wait (250 ms) passes
     * while the search still runs on its thread, and back on the search bar its spinner is gone.
     */
    @Test
    fun aSearchClearedBeforeItsResultEndsTheLoading() {
        val home = Home()
        home.homeAction("Keresés")
        home.page(MapSearchSheet::class)
        val spinner = home.activity.findViewById<ProgressBar>(R.id.progress)
        val input = home.activity.getSecondPage().requireView().all().filterIsInstance<EditText>().first()
        input.tap()
        input.setText("Piac")
        // the search starts once the typing's wait (250 ms) has passed, and the text is cleared at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        input.setText("")
        // 300 ms covers the clear's 250 ms wait with margin, while the search started at the 250
        // ms mark may still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        home.back()
        assertTrue(spinner.isShown)
        // The spinner stays shown but with scaleX 0, so the ended loading is read from its scale,
        // not its visibility.
        assertEquals(0f, spinner.scaleX, 0f)
        home.close()
    }
}
