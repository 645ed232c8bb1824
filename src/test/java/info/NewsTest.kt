/*
 * Drives the news sheet, opened from Home's drawer, against LocalServer's news and checks paging,
 * filter chips and the offline state through the sheet's binding. Each test starts Home, opens the
 * sheet with openFromDrawer, and polls the main looper with awaitMain until the adapter reaches an
 * expected count. It then asserts on view visibility and row texts and closes Home. The larger
 * awaitMain limit of 400 is passed wherever a server answer or a filter reload has to finish.
 * tearDown runs after every test so that queued work cannot reach the next one.
 */
package info

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import app.contact.NewsSheet
import app.menu.MenuItemType
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.receiver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import testutil.awaitMain
import browse.all
import browse.awaitText
import browse.settle
import browse.tapText
import testutil.tap
import testutil.rows
import testutil.startHome
import browse.texts

/** The news page over the server stand-in's news, page by page, and an article. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {

    @After
    fun tearDown() {
        // Cancels every job still queued in the app's WorkManager, so work scheduled while this
        // test ran never fires during the next test.
        LocalServer.workManager.cancelAllWork()
    }

    /**
     * The default categories hold 9 articles: a first page of 7, where two share a feed group
     * (6 cards), and "load more" appends the last 2; the newest card opens in a custom tab.
     */
    @Test
    fun newsPageLoadsMoreAndOpensAnArticle() {
        val home = startHome()
        val news = home.openFromDrawer(MenuItemType.NEWS, NewsSheet::class.java)
        with(news.binding) {
            awaitMain(400) { listView.adapter?.itemCount == 6 }
            // header is the no-connection view, as the offline test shows, so GONE here means the
            // first page was fetched online.
            assertEquals(View.GONE, header.visibility)
            // The action button stays visible while the server still has articles to load; once
            // the last page is in it turns INVISIBLE, as checked further down.
            assertEquals(View.VISIBLE, actionButton.visibility)
            // the filters open with the news; their icon closes them, and the cards lie on the screen
            arrowImage.tap()
            // Waits for the filters' collapse to finish before settle lays out the list; otherwise
            // the first card can still be under the filters and getGlobalVisibleRect returns
            // false.
            awaitMain { expandableLayout.isCollapsed }
            settle(root)
            val card = listView.getChildAt(0)
            assertTrue(card.getGlobalVisibleRect(Rect()) && card.texts().isNotEmpty())
            // "Load more" is found by its resource text, so a change to that string moves the tap
            // with it.
            root.tapText(news.getString(R.string.news_load_more))
            // 6 cards plus 2 appended articles gives 8, so each of the last two articles gets a
            // card of its own.
            awaitMain(400) { listView.adapter?.itemCount == 8 }
            // All 9 articles are loaded now, so nothing is left to fetch and the button hides.
            assertEquals(View.INVISIBLE, actionButton.visibility)
            // the page scrolls on to the appended cards, then back at the top the newest one is tapped
            awaitMain { listView.scrollState == RecyclerView.SCROLL_STATE_IDLE && !listView.canScrollVertically(1) }

            val cards = rows(listView)
            // The first card is the newest article, which is tapped below; the last one is an
            // appended article.
            assertEquals("Villamospálya-felújítás", cards.first().texts().first())
            assertEquals("Új menetrend a nyári időszakra", cards.last().texts().first())
            // Scrolls back so that the newest card is laid out again before tapText searches for
            // its title.
            listView.scrollToPosition(0)
            listView.tapText("Villamospálya-felújítás")
        }
        // nextStarted yields the intent Home launched; the session extra shows it was built
        // through CustomTabsIntent, and the URL carries an added utm_source parameter.
        val article = home.nextStarted()
        assertTrue(article.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals("https://news.example/hir/108?utm_source=menetbrand", article.dataString)
        home.close()
    }

    /**
     * The filters reload the first page once their delay has passed: the traffic category adds its
     * articles, and a place chip keeps that place's articles alone.
     */
    @Test
    fun categoryAndPlaceChipsReloadTheNews() {
        val home = startHome()
        val news = home.openFromDrawer(MenuItemType.NEWS, NewsSheet::class.java)
        with(news.binding) {
            // secondaryList holds the place chips, and there are 3 of them once the places have
            // loaded alongside the first page.
            awaitMain(400) { listView.adapter?.itemCount == 6 && secondaryList.adapter?.itemCount == 3 }
            // primaryList holds the category chips; the traffic chip is found by its resource
            // text.
            primaryList.tapText(news.getString(R.string.news_source_traffic_news))
            // The wait is on the content rather than a count: it ends when an article from the
            // traffic category shows up.
            awaitMain(400) { rows(listView).any { "Jegyárak változása" in it.texts() } }
            secondaryList.tapText("Kiskunfalva")
            // The place chip leaves 3 articles, in the order the assertion below expects.
            awaitMain(400) { listView.adapter?.itemCount == 3 }
            assertEquals(
                listOf("Villamospálya-felújítás", "Változik a 12-es busz útvonala", "Új menetrend a nyári időszakra"),
                rows(listView).map { it.texts().first() },
            )
        }
        home.close()
    }

    /**
     * Two chips tapped within the filters' 250 ms delay reload the first page once: with traffic in
     * and general news out it holds 7 articles, each shown once, and more are left to load.
     */
    @Test
    fun twoQuickChipTapsLoadTheFirstPageOnce() {
        val home = startHome()
        val news = home.openFromDrawer(MenuItemType.NEWS, NewsSheet::class.java)
        with(news.binding) {
            awaitMain(400) { listView.adapter?.itemCount == 6 }
            // the display's frames come as the clock goes, as on a device: a tap's ripple doesn't run time on
            ShadowChoreographer.setPaused(true)
            // Traffic is off by default and general news is on, so tapping both adds traffic and
            // removes general news.
            val chips = listOf(R.string.news_source_traffic_news, R.string.news_source_general).map { news.getString(it) }
            // The chip is looked up among all descendants by its exact text, and only a TextView
            // can match.
            primaryList.all().first { it is TextView && it.text.toString() == chips[0] }.tap()
            // the second chip about 150 ms after the first (tap() waits for the layout as well)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            primaryList.all().first { it is TextView && it.text.toString() == chips[1] }.tap()
            settle(root)
            // Counting past 6 alone could stop mid-load; the action button turning clickable again
            // marks the end of the reload.
            awaitMain(400) { (listView.adapter?.itemCount ?: 0) > 6 && actionButton.isClickable }
            settle(root)
            val titles = rows(listView).map { it.texts().first() }
            assertEquals(7, titles.size)
            // A first page loaded twice would show titles twice, which distinct() would expose.
            assertEquals(titles.distinct(), titles)
            // Seven articles with traffic in still leaves more on the server, so the button stays
            // visible.
            assertEquals(View.VISIBLE, actionButton.visibility)
        }
        home.close()
    }

    /** Offline no request goes out: the no-connection view (header) says so in the list's place (footer). */
    @Test
    fun offlineTheNewsPageShowsTheNoConnectionView() {
        val home = startHome()
        // Connecting with no transport puts the device offline before the sheet opens, so the
        // sheet sees no network from the start.
        LocalServer.connect(null)
        val news = home.openFromDrawer(MenuItemType.NEWS, NewsSheet::class.java)
        awaitMain { news.binding.footer.visibility == View.GONE }
        assertEquals(View.VISIBLE, news.binding.header.visibility)
        news.requireView().awaitText(news.getString(R.string.connection_no))
        // No adapter means no list was ever built from a server response.
        assertNull(news.binding.listView.adapter)
        home.close()
    }
}
