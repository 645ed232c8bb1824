/*
 * Bookkeeping record of a favorite's index, optional group id and creation and modification
 * timestamps; toString joins index and modified date, e.g. "3 - <modifiedDate>".
 */
package hu.hd.jalterix.modul.gtfs.favorites.model.cache

import base.BaseCache
import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.service.api.RestApi

class MetaCache(
    @SerializedName("index")
    var index: Int,
    @SerializedName("group_id")
    private var groupID: Int?,
    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("modified_date")
    var modifiedDate: String
) : BaseCache() {

    companion object {

        fun createDefault(): MetaCache {
            // Read once so the created and modified dates start out identical.
            val currentTimestamp = RestApi.currentTimestamp

            return MetaCache(
                -1,
                null,
                currentTimestamp,
                currentTimestamp
            )
        }

    }

    override fun toString(): String {
        return "$index - $modifiedDate"
    }

}
