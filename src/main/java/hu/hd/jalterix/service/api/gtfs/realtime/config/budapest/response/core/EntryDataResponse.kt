/*
 * Gson response envelope whose data field holds an EntryDataApiResponse wrapping one Serializable
 * entry, on top of the shared code, status and version fields.
 */
package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core

import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.base.BaseApiResponse
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.data.entry.EntryDataApiResponse
import java.io.Serializable

class EntryDataResponse<O : Serializable> : BaseApiResponse() {
    @SerializedName("data")
    var data: EntryDataApiResponse<O>? = null
        private set

    /**
     * True once Gson has filled data, even if the entry inside is null.
     */
    override fun hasData(): Boolean {
        return data != null
    }
}
