/*
 * Drives the home screen through the Home helper: open a drawer row, wait for the sheet page it
 * should show, read counts from its binding and tap rows by their text. Each test builds its own
 * Home and closes it at the end, so no activity carries into the next test.
 */
package browse

import app.contact.AgencySheet
import app.contact.MapPlacesSheet
import app.contact.ServiceProvidersSheet
import app.contact.SettlementSheet
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain

/**
 * The drawer's "Agency" and "Places" rows open the lists of the sample database's
 * root agencies and towns; a row of each opens its page.
 */
@RunWith(RobolectricTestRunner::class)
class AgenciesTest {

    @Test
    fun theDrawersAgencyListsTheRootAgencies() {
        val home = Home()
        home.drawer("Szolgáltató")
        val list = home.page(ServiceProvidersSheet::class)
        // the bus and the tram company (the railway is the bus company's child)
        awaitMain { list.binding.fastscrollListTitleIconActionText.text == "2 találat" }
        // a row opens the agency's page with its contact rows: phone, web page and e-mail (no fare page)
        list.requireView().tapText("Alfa Villamos")
        // awaitText scrolls the agency page's lists until the count text is shown.
        home.page(AgencySheet::class).requireView().awaitText("3 találat")
        home.close()
    }

    /** An agency's places page comes first; the drawer's Places then shows that page again with every town. */
    @Test
    fun theDrawersPlacesListsEveryTown() {
        val home = Home()
        home.drawer("Szolgáltató")
        home.page(ServiceProvidersSheet::class).requireView().tapText("Alfa Villamos")
        home.page(AgencySheet::class).requireView().tapText("Települések")
        // This agency serves one town, so its places page counts one before the drawer's Places
        // row is opened.
        awaitMain { home.page(MapPlacesSheet::class).binding.subtitleText.text == "1 település" }
        home.drawer("Helyek")
        val places = home.page(MapPlacesSheet::class)
        // the two towns, not the district
        awaitMain { places.binding.subtitleText.text == "2 település" }
        // a town's row opens the town's page
        places.requireView().tapText("Alfaváros")
        // The town page's infoText holds the town's name.
        awaitMain { home.page(SettlementSheet::class).binding.infoText.text.toString() == "Alfaváros" }
        home.close()
    }
}
