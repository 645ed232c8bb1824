/*
 * Data payload holding one nullable entry of type O with the inherited class field; hasEntry
 * reports whether Gson found an entry.
 */
package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.data.entry

import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.data.base.BaseDataResponse
import java.io.Serializable

class EntryDataApiResponse<O : Serializable?> :
    BaseDataResponse() {
    @SerializedName("entry")
    var entry: O? = null
        private set

    fun hasEntry(): Boolean {
        return entry != null
    }
}
