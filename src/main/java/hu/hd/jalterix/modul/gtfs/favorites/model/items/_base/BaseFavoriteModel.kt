/*
 * Abstract base for favourite items, serializable with Gson and java.io, that carries a label
 * cache and a meta cache. Subclasses only supply getKey, and id simply forwards to it. title and
 * toString read the label cache, while the two apply helpers run a receiver block against the held
 * cache object so its changes land in place.
 */
package hu.hd.jalterix.modul.gtfs.favorites.model.items._base

import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.modul.gtfs.favorites.model.cache.LabelCache
import hu.hd.jalterix.modul.gtfs.favorites.model.cache.MetaCache
import java.io.Serializable

/**
 * JSON-hoz legyen Gson kompatibilitás
 */
abstract class BaseFavoriteModel(
    @SerializedName("label_cache")
    internal val labelCache: LabelCache = LabelCache.createEmpty(),
    @SerializedName("meta_cache")
    val metaCache: MetaCache = MetaCache.createDefault()
) : Serializable {

    open fun title(): String = labelCache.title

    /** Identifies the favourite item: two favourites with one key stand for the same item. */
    abstract fun getKey(): String

    val id: String get() = getKey()

    override fun toString(): String {
        return labelCache.toString()
    }

    /**
     * The block runs with the existing cache as receiver, so it mutates that instance; the
     * reference itself is a val and stays the same.
     */
    fun applyToLabelCache(block: LabelCache.() -> Unit) {
        labelCache.block()
    }

    fun applyToMetaCache(block: MetaCache.() -> Unit) {
        metaCache.block()
    }
}
