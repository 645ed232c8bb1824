/*
 * Serializable label holding a title and a private sub-title; toString shows only the title, while
 * equality and hashing use both fields.
 */
package hu.hd.jalterix.modul.gtfs.favorites.model.cache

import base.BaseCache
import com.google.gson.annotations.SerializedName

class LabelCache(
    @SerializedName("title")
    var title: String,
    @SerializedName("sub_title")
    private var subTitle: String
) : BaseCache() {

    companion object {

        /**
         * Placeholder label with empty title and sub-title.
         */
        fun createEmpty() = LabelCache("", "")

    }

    override fun toString(): String {
        return title
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LabelCache) return false

        if (title != other.title) return false
        if (subTitle != other.subTitle) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // For title "a" and an empty sub-title: 97 * 31 + 0 = 3007.
        result = 31 * result + subTitle.hashCode()
        return result
    }

}
