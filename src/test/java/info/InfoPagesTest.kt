/*
 * Drives the coverage page and the information pages reached from Home's drawer, following each
 * link a user can take. The coverage test checks the computed share and opens one region section.
 * It then follows the footer to the help text and its contact button. The about-us test checks the
 * version line and its two links, then long-presses the card to reach the owner page and its two
 * links. customTab reads the next started intent and requires a custom-tab session extra before
 * returning its address.
 */
package info

import browse.texts
import testutil.settle
import testutil.page
import androidx.browser.customtabs.CustomTabsIntent
import app.contact.AboutUsSheet
import app.contact.CoverageSheet
import app.contact.HowItWorksSheet
import app.contact.OwnerSheet
import app.contact.TerkepContactSheet
import app.menu.MenuItemType
import app.screen.intent.EmailFragment
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.receiver.LocalServer
import hu.hd.jalterix.view.expandable.ExpandableLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import hu.hd.jalterix.app.activity.HomeActivity
import testutil.awaitMain
import browse.awaitText
import browse.tapText
import testutil.startHome
import testutil.tap

/** Coverage and the information pages (how it works, about us, owner) on Home's sheet. */
@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {

    @After
    fun tearDown() {
        LocalServer.workManager.cancelAllWork()
    }

    @Test
    fun coverageShowsTheRegionsShareAndLeadsToHowItWorksAndContact() {
        val home = startHome()
        val coverage = home.openFromDrawer(MenuItemType.COVERAGE, CoverageSheet::class.java)
        // a national region: the places' average (90 % and 50 %, weighted by the sample's rows)
        assertEquals("77", coverage.binding.title.text.toString())
        awaitMain { coverage.binding.footer.childCount == 2 }
        // Two footer rows, each with a header whose text ends in " 1 db".
        assertEquals(2, coverage.binding.footer.texts().count { it.endsWith(" 1 db") })
        // a section header's tap opens the section and scrolls the page to it
        val section = coverage.binding.footer.getChildAt(1)
        // The header is found by that same " 1 db" text inside the second row, then tapped.
        coverage.binding.footer.tapText(section.texts().first { it.endsWith(" 1 db") })
        awaitMain { section.findViewById<ExpandableLayout>(R.id.expandable).state == ExpandableLayout.ExpansionState.EXPANDED }
        // Once the section is expanded, it shows a percentage text.
        section.awaitText(" %")

        // The footer text leads to the help page.
        coverage.binding.footerText.tap()
        home.settle()
        // the help text, then its contact button
        val howItWorks = home.page(HowItWorksSheet::class.java)
        // The whole help string must appear among the scroll view's texts.
        assertTrue(howItWorks.getString(R.string.how_it_works_text) in howItWorks.binding.scrollView.texts())
        howItWorks.binding.button.tap()
        home.settle()
        home.page(TerkepContactSheet::class.java)
        home.close()
    }

    /** The custom tab Home opened last: its address. */
    private fun ActivityController<HomeActivity>.customTab(): String {
        val intent = nextStarted()
        // The session extra is what marks the intent as a custom tab rather than a plain view
        // intent.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        return intent.dataString!!
    }

    @Test
    fun aboutUsLinksAndItsLongPressOpensTheOwnerPage() {
        val home = startHome()
        val about = home.openFromDrawer(MenuItemType.ABOUT_US, AboutUsSheet::class.java)
        // The version name and code, joined by a dash with two spaces on each side.
        assertEquals("4.0.1  -  401", about.binding.subtitleText.text.toString())
        about.binding.iconTop.tap()
        assertEquals("https://www.brand.example/", home.customTab())
        about.binding.iconRight.tap()
        // The e-mail link opens an EmailFragment among the second page's child fragments, not a
        // new activity.
        awaitMain { home.get().getSecondPage().childFragmentManager.fragments.any { it is EmailFragment } }

        // A long press on the card, not a tap, leads to the owner page.
        about.binding.card.tap(hold = true)
        home.settle()
        val owner = home.page(OwnerSheet::class.java)
        owner.binding.topIcon.tap()
        assertEquals("https://www.developer.example/", home.customTab())
        owner.binding.menuIcon.tap()
        // Here the e-mail fragment is a child of the owner page itself.
        awaitMain { owner.childFragmentManager.fragments.any { it is EmailFragment } }
        home.close()
    }
}
