/*
 * Follows an agency page's contact rows and routes chip, then the map's route-type chips and the
 * home card's Routes action. Each list page's count is checked, along with one route shown on it.
 * Every contact row must open a DialogFragment of the expected class that carries the expected
 * value under BUNDLE_DATA_TAG. Each dialog is dismissed before the next row is tapped.
 */
package browse

import androidx.fragment.app.DialogFragment
import app.contact.AgencySheet
import app.contact.MapRoutesSheet
import app.contact.NearbyRoutesSheet
import app.contact.ServiceProvidersSheet
import app.screen.intent.EmailFragment
import app.screen.intent.PhoneFragment
import app.screen.intent.UrlFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain

/**
 * An agency page's contact rows and its routes chip; the map's route-type chips and
 * the home card's Routes action around the sample town's main square.
 */
@RunWith(RobolectricTestRunner::class)
class RouteListsTest {
    @Test
    fun anAgencysContactRowsOpenTheirSheetsAndItsChipListsItsRoutes() {
        val home = Home()
        home.drawer("Szolgáltató")
        home.page(ServiceProvidersSheet::class).requireView().tapText("Alfa Volán")
        val agency = home.page(AgencySheet::class)
        // phone, web page, fares and e-mail
        agency.requireView().awaitText("4 találat")
        mapOf(
            "Telefon" to (PhoneFragment::class.java to "+36 1 000 0001"),
            "Weboldal" to (UrlFragment::class.java to "https://bus.example/"),
            "Jegyárak" to (UrlFragment::class.java to "https://bus.example/fares"),
            "E-mail" to (EmailFragment::class.java to "info@bus.example")
        ).forEach { (row, sheet) ->
            agency.requireView().tapText(row)
            // The dialog just opened is the newest child fragment of the agency page.
            val shown = agency.childFragmentManager.fragments.last() as DialogFragment
            assertEquals(sheet, shown.javaClass to shown.requireArguments().getString("BUNDLE_DATA_TAG"))
            // dismissNow removes the dialog at once, so the next row's tap reaches the agency page
            // and last() finds the new dialog.
            shown.dismissNow()
        }

        agency.requireView().tapText("Járatok")
        val routes = home.page(MapRoutesSheet::class)
        // This agency runs one route.
        awaitMain { routes.binding.emptyText.text == "1 találat" }
        routes.requireView().awaitText("Fő tér - Kórház - Egyetem")
        home.close()
    }

    @Test
    fun theMapsRouteTypeChipAndTheHomeCardsRoutesActionListTheRoutesAround() {
        val home = Home()
        home.showMapAt(mainSquare, 14f)
        // the search chip, and one for each route type running here: bus, tram and train
        val chips = home.activity.getSecondPage().binding.viewPageTitle.tabs
        awaitMain { chips.adapter?.itemCount == 4 }
        // tapText on the chip list waits until the chip's text is shown, scrolling the list if
        // needed.
        chips.tapText("Busz")
        val nearby = home.page(NearbyRoutesSheet::class)
        awaitMain { nearby.binding.textView.text == "1 találat" }
        nearby.requireView().awaitText("Fő tér - Kórház - Egyetem")

        // back() leaves the nearby list before the home card's action is tapped.
        home.back()
        home.homeAction("Járatok")
        val routes = home.page(MapRoutesSheet::class)
        awaitMain { routes.binding.emptyText.text == "3 találat" }
        // Opened from the home card, the routes page shows the town's name in dateText.
        assertEquals("Alfaváros", routes.binding.dateText.text.toString())
        home.close()
    }
}
