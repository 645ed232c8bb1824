/*
 * Holds a lazily opened SQLite database together with caches tied to it, so that both can be
 * dropped at once. Every read of the database or of a cache goes through the current inner
 * session. A reset closes that session's database, clears its caches and swaps in a fresh session,
 * so the next read of value runs the initializer again.
 */
package app.data

import androidx.collection.ArrayMap
import app.map2.RouteBounds
import app.map2.RouteIndex
import hu.hd.jalterix.modul.gtfs.model.Agency
import io.requery.android.database.sqlite.SQLiteDatabase

class DatabaseHolder(
    private var initializer: () -> SQLiteDatabase?
) : Lazy<SQLiteDatabase?> {

    /**
     * Volatile, so a session swapped in by resetDatabase is seen by other threads that read value
     * or the caches.
     */
    @Volatile
    private var session = DatabaseSession()

    override val value: SQLiteDatabase?
        get() = session.database.value

    val agencyCache: ArrayMap<Int, Agency>
        get() = session.agencyCache

    val cache: RouteIndex
        get() = session.cache

    var coordinates: RouteBounds?
        get() = session.coordinates
        set(value) {
            session.coordinates = value
        }

    /**
     * Returns false only if clearing the caches throws, because closeDatabase catches its own
     * errors; a new session is installed in both cases.
     */
    fun resetDatabase(): Boolean {
        return try {
            session.closeDatabase()
            session.clearCaches()
            session = DatabaseSession()
            true
        } catch (e: Exception) {
            session = DatabaseSession()
            false
        }
    }

    override fun toString(): String = session.database.toString()

    override fun isInitialized(): Boolean = session.database.isInitialized()

    private inner class DatabaseSession {
        var coordinates: RouteBounds? = null
        val database = lazy(initializer)
        val cache = RouteIndex()
        val agencyCache = ArrayMap<Int, Agency>()
        val distanceCache = ArrayMap<Int, List<Double>>()

        fun clearCaches() {
            cache.clear()
            agencyCache.clear()
            distanceCache.clear()
            coordinates = null
        }

        fun closeDatabase(): Boolean {
            return try {
                // Reading value runs the initializer if the database was never opened, so a reset
                // opens the database before closing it.
                database.value?.close()
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
