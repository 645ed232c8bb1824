/*
 * Opens Home at the main square and waits until the chip row holds four tabs, then taps stop group
 * 1. It reads the StopGroupSheet's title, footer count and label. It then toggles the star twice,
 * waiting each time for the favourite store to follow.
 */
package browse

import app.contact.StopGroupSheet
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain
import testutil.tap

/**
 * The Home map around the sample town's main square, a tap on a stop group's circle,
 * and the star on its page.
 */
@RunWith(RobolectricTestRunner::class)
class StopGroupTest {

    @Test
    fun aStopGroupCircleOpensItsRoutesAndItsStarKeepsIt() {
        val home = Home()
        home.showMapAt(mainSquare, 15.5f)
        // the map has settled once its chips show the route types around: bus, tram and train
        awaitMain { home.activity.getSecondPage().binding.viewPageTitle.tabs.adapter?.itemCount == 4 }
        home.tapStopGroup(1)

        val page = home.page(StopGroupSheet::class)
        page.requireView().awaitText("Fő tér")
        // zoomed in on the stop's own town, the title leaves the town's name out
        assertEquals("Fő tér", page.binding.statusText.text.toString())
        // the stop's two routes, a bus and a tram: the mixed stop label
        assertEquals("2 találat", page.binding.footerText.text.toString())
        assertEquals("Megálló", page.binding.emptyText.text.toString())

        // the star: saved, then removed
        awaitMain { page.binding.actionIcon.tag != null }
        page.binding.actionIcon.tap()
        awaitMain { favorited(StopGroupFavorite(1)) }
        // The second tap waits until the icon is clickable again, which comes only after the first
        // save has gone through.
        awaitMain { page.binding.actionIcon.isClickable }
        page.binding.actionIcon.tap()
        awaitMain { !favorited(StopGroupFavorite(1)) }
        home.close()
    }
}
