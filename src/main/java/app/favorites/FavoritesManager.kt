/*
 * Keeps the user's favorites as one stored list under a single preference key. Each item is saved
 * as its type ID plus its own JSON and rebuilt through FavoriteType when read. Every public call
 * except removeAll reads, changes and rewrites that whole list inside CoroutineLauncher.launch,
 * then returns its result through a callback on Dispatchers.Main. An empty list is never written:
 * the key is removed instead, and reading treats a missing key and an empty list alike as null.
 */
package app.favorites

import app.coroutine.CoroutineLauncher
import app.crash.CrashReporter
import app.storage.PreferenceStore
import com.google.gson.Gson
import hu.hd.jalterix.modul.gtfs.favorites.model.FavoriteItem
import hu.hd.jalterix.modul.gtfs.favorites.model.Favorites
import hu.hd.jalterix.modul.gtfs.favorites.model.items.AgencyFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.PlaceFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.RouteFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel
import hu.hd.jalterix.modul.report.FlowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

object FavoritesManager {
    /**
     * The preference store is opened only when a favorites operation first touches it.
     */
    private val storage by lazy {
        createStorage()
    }

    private fun createStorage() = PreferenceStore.preference("favorites")
    private const val KEY_APP_FAVORITES = "KEY_APP_FAVORITES"

    private fun deleteFromStorage() {
        storage.remove(KEY_APP_FAVORITES)
    }

    private fun readFavorites(): MutableList<BaseFavoriteModel>? {
        // Returns null both when nothing is stored and when the stored list is empty, so callers
        // only ever receive null or a list that had stored entries.
        val favoriteList = storage.getObject(KEY_APP_FAVORITES, Favorites::class)?.favorites ?: return null
        if (favoriteList.isEmpty()) return null

        val result = mutableListOf<BaseFavoriteModel>()
        val gson = Gson()

        // An entry whose typeID matches no FavoriteType is dropped silently. One whose JSON fails
        // to parse is reported and dropped. If every entry is dropped, the result is an empty list
        // rather than null.
        favoriteList.forEach { favoriteItem ->
            FavoriteType.entries.find { it.typeID == favoriteItem.typeID }?.let { favoriteType ->
                kotlin.runCatching {
                    gson.fromJson(favoriteItem.itemJson, favoriteType.clazz.java)
                }.onFailure { CrashReporter.report(it) }.getOrNull()?.let {
                    result.add(it)
                }
            }
        }
        return result
    }

    private fun writeFavorites(favorites: List<BaseFavoriteModel>) {
        val result = mutableListOf<FavoriteItem>()
        val gson = Gson()

        favorites.forEach { favorite ->
            val favoriteType = FavoriteType.entries.first { it.clazz == favorite::class }
            result.add(FavoriteItem(favoriteType.typeID, gson.toJson(favorite)))
        }

        storage.putObject(KEY_APP_FAVORITES, Favorites(result))
    }

    fun add(item: BaseFavoriteModel, onAfter: (added: Boolean) -> Unit) {
        CoroutineLauncher.launch {
            val favorites: MutableList<BaseFavoriteModel> = readFavorites()?.toMutableList() ?:
            mutableListOf()

            // The new item's index is one past the highest stored index. With indexes 1 and 3
            // stored, it gets 4. With nothing stored, the fallback 0 gives 1.
            val newIndex = favorites.maxOfOrNull {
                it.metaCache.index
            } ?: 0

            item.applyToMetaCache {
                index = newIndex + 1
                modifiedDate = createdDate
            }

            // Nothing checks for an existing item with the same id, so adding twice stores two
            // entries. For that reason onAfter always receives true.
            favorites.add(item)
            writeFavorites(favorites)

            FlowHelper.logAction(FlowHelper.ActionType.H_FAVORITE_ADDED_BY_USER)

            withContext(Dispatchers.Main) {
                onAfter(true)
            }
        }
    }

    fun isFavorited(favorite: BaseFavoriteModel, onResult: (isFavorite: Boolean) -> Unit) {
        CoroutineLauncher.launch {
            val favorites = readFavorites()

            if (favorites.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    onResult(false)
                }
            } else {
                // Favorites are matched by id alone, whatever their type.
                val itemIndex = favorites.indexOfFirst { it.id == favorite.id }

                withContext(Dispatchers.Main) {
                    onResult(itemIndex != -1)
                }
            }
        }
    }

    fun loadAll(onAfter: suspend (favorites: List<BaseFavoriteModel>?) -> Unit) {
        CoroutineLauncher.launch {
            val allFavorites: List<BaseFavoriteModel>? = readFavorites()

            withContext(Dispatchers.Main) {
                onAfter(allFavorites)
            }
        }
    }

    fun remove(item: BaseFavoriteModel, onAfter: (removed: Boolean) -> Unit) {
        CoroutineLauncher.launch {
            val favorites = readFavorites()?.toMutableList()

            if (favorites.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    onAfter(false)
                }
            } else {
                // Only the first entry with a matching id is removed. A duplicate added earlier
                // stays stored.
                val itemIndex = favorites.indexOfFirst { it.id == item.id }
                if (itemIndex == -1) {
                    withContext(Dispatchers.Main) {
                        onAfter(false)
                    }
                } else {
                    favorites.removeAt(itemIndex)

                    // Removing the key when nothing is left keeps the rule that an empty list is
                    // never stored.
                    if (favorites.isNotEmpty()) {
                        writeFavorites(favorites)
                    } else {
                        deleteFromStorage()
                    }

                    withContext(Dispatchers.Main) {
                        onAfter(true)
                    }
                }
            }
        }
    }

    /**
     * Works on the caller's from list, not on what is stored. The filtered from list then replaces
     * the stored favorites entirely. Each entry in removeable removes at most one matching item,
     * and entries with no match are ignored.
     */
    suspend fun removeAll(from: List<BaseFavoriteModel>, removeable: List<BaseFavoriteModel>) =
        withContext(Dispatchers.IO) {
            val favorites = from.toMutableList()

            removeable.forEach { removeItem ->
                val itemIndex = favorites.indexOfFirst { it.id == removeItem.id }

                if (itemIndex != -1) {
                    favorites.removeAt(itemIndex)
                }
            }

            if (favorites.isNotEmpty()) {
                writeFavorites(favorites)
            } else {
                deleteFromStorage()
            }

            FlowHelper.logAction(FlowHelper.ActionType.H_FAVORITE_REMOVED_BY_SYSTEM)
        }

    fun clearAll(onAfter: () -> Unit) {
        CoroutineLauncher.launch {
            deleteFromStorage()

            // The callback runs before the deletion is logged.
            withContext(Dispatchers.Main) {
                onAfter()
            }

            FlowHelper.logAction(FlowHelper.ActionType.H_FAVORITES_DELETED)
        }
    }

    // typeID is stored next to each serialized item to pick the class when reading it back
    enum class FavoriteType(val typeID: Int, val clazz: KClass<out BaseFavoriteModel>) {
        /**
         * These IDs are saved with every stored item. If one is changed, readFavorites can no
         * longer match entries saved under the old value, and those entries are skipped.
         */
        AGENCY(1, AgencyFavorite::class),
        PLACE(2, PlaceFavorite::class),
        ROUTE(3, RouteFavorite::class),
        STOP_GROUP(4, StopGroupFavorite::class)
    }
}
