/*
 * Builds the sample GTFS database into the cached file, marks it downloaded and initialises the
 * reader cache. It then drives GtfsSearchManager directly through its callback. Each query waits
 * until the callback replaces the previous response, and the assertions read that response's
 * buckets by match type and group.
 */
package browse

import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.gtfs.GtfsSearchManager
import app.gtfs.GtfsSearchManager.MatchType
import app.preferences.AppPreferences
import gtfsserver.GtfsSampleDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain

/** The rules Home's search rests on: the query levels, the place scope, the match buckets, quotes. */
@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {

    @Test
    fun levelsScopeBucketsAndQuotes() {
        GtfsSampleDatabase.build(GtfsDatabaseManager.getCachedGtfsFile())
        AppPreferences.updateGtfsInfo { it.downloadedTime = "2026-01-01T00:00:00+0100" }
        GtfsDatabaseReader.isCacheInitialized()
        var response: GtfsSearchManager.SearchResponse? = null
        val search = GtfsSearchManager { response = it }
        // find keeps the current response, starts a search for text (a null placeId searches
        // everywhere, 0 as the third argument) and waits until the callback has delivered a
        // different object. The comparison is by identity, so even a response equal to the last
        // one counts as new.
        fun find(text: String, placeId: Int? = null) =
            response.let { search.search(text, placeId, 0); awaitMain { response !== it }; response!! }

        // two letters: places and agencies, no stops and no long names yet
        with(find("al")) {
            assertEquals(listOf(1), places!!.getByType(MatchType.STARTS_WITH)!!.map { it.place.id })
            assertTrue(agencies!!.count > 0)
            assertNull(stops)
            assertNull(routesByLongName)
        }
        // the market's stop is in the other town: none within the town, found everywhere
        assertTrue(find("piac", 1).isEmpty)
        with(find("piac")) {
            assertTrue(isStop)
            assertEquals("Bétafalu", stops!!.getPerfectGroups()!!.single().placeParent.name)
        }
        // a stop name that only begins with the text is not a perfect match
        with(find("beta")) {
            assertEquals(false, isStop)
            // Group 6 is the only group whose name merely begins with the text, so the answer is
            // not flagged as a stop.
            assertEquals(listOf(6), stops!!.groups!!.single().stopGroup.map { it.stopGroup.groupID })
        }
        // a quote in the text is kept in the SQL string
        assertTrue(find("fő tér'").isEmpty)
    }
}
