package browse

import app.contact.AgencySheet
import app.contact.MapPlacesSheet
import app.contact.ServiceProvidersSheet
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain

/**
 * J12 and J13: the drawer's "Agency" and "Places" rows open the lists of the sample database's
 * root agencies and towns.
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
        home.page(AgencySheet::class).requireView().awaitText("3 találat")
        home.close()
    }

    @Test
    fun theDrawersPlacesListsEveryTown() {
        val home = Home()
        home.drawer("Helyek")
        val places = home.page(MapPlacesSheet::class)
        // the two towns, not the district
        awaitMain { places.binding.subtitleText.text == "2 település" }
        home.close()
    }
}
