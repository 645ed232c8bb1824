/*
 * Takes favourites through adding, listing, pruning, removing and clearing, with the sample
 * database in place so route favourites can be checked against it. FavoritesManager answers
 * through callbacks, and await turns each one into a return value by waiting on the main thread.
 * The steps run in one test because each step works on what the earlier steps stored.
 */
package app.favorites

import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.preferences.AppPreferences
import gtfsserver.GtfsSampleDatabase
import hu.hd.jalterix.modul.gtfs.favorites.model.items.RouteFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel
import hu.hd.jalterix.modul.receiver.LocalServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain

/** Favourites kept in the app's preferences, pruned against the sample database. */
@RunWith(RobolectricTestRunner::class)
class FavoritesManagerTest {

    /** Runs [call] and waits for the result it delivers on the main thread. */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        // The value is wrapped in Result so that a delivered null, which loadAll can give, still
        // counts as arrived.
        var result: Result<T>? = null
        call { result = Result.success(it) }
        awaitMain { result != null }
        return result!!.getOrThrow()
    }

    /**
     * The list is null when nothing is stored, as the final assertion after clearAll shows.
     */
    private fun loadAll() = await<List<BaseFavoriteModel>?> { cb -> FavoritesManager.loadAll { cb(it) } }

    @Test
    fun addListPruneRemoveAndClear() {
        // a favourite's timestamps come from the REST client, which fixes its server address when
        // first used: the local server stand-in is started before, as for the download tests
        LocalServer.server
        GtfsSampleDatabase.build(GtfsDatabaseManager.getCachedGtfsFile())
        AppPreferences.updateGtfsInfo { it.downloadedTime = "2026-01-01T00:00:00+0100" }
        GtfsDatabaseReader.isCacheInitialized()
        val stopGroup = StopGroupFavorite(1)
        val route = RouteFavorite(2, null)
        val missing = RouteFavorite(99, null)
        // Every add reports true, including route 99, which the database does not hold.
        listOf(stopGroup, route, missing).forEach { favorite -> assertTrue(await { FavoritesManager.add(favorite, it) }) }
        assertTrue(await { FavoritesManager.isFavorited(route, it) })

        // the favourites list drops the entries the database no longer holds
        val all = loadAll()!!
        // The route favourites are loaded into the reader first. A route whose getRoute then
        // throws counts as gone, which is the case for route 99.
        GtfsDatabaseReader.loadRoutes(all.filterIsInstance<RouteFavorite>().map { it.routeKey }, true)
        val gone = all.filterIsInstance<RouteFavorite>().filter { runCatching { GtfsDatabaseReader.getRoute(it.routeKey, false) }.isFailure }
        // removeAll is a suspend function, so it runs under runBlocking.
        runBlocking { FavoritesManager.removeAll(all, gone) }
        // Only the missing route was dropped; the stop group and route 2 remain, in the order they
        // were added.
        assertEquals(listOf("1", "2_null_null"), loadAll()!!.map { it.id })

        assertTrue(await { FavoritesManager.remove(stopGroup, it) })
        assertFalse(await { FavoritesManager.isFavorited(stopGroup, it) })
        // clearAll's callback carries no value, so Unit is handed on to await.
        await<Unit> { cb -> FavoritesManager.clearAll { cb(Unit) } }
        assertNull(loadAll())
    }
}
