/*
 * Response envelope holding a single entry of type E and a References block, both reached through
 * the nested Data object, so both read as null when data is absent.
 */
package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.data

import base.BaseSerializable
import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.RouteReferenceResponse
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.base.BaseApiResponse
import reference.ReferenceContainer

class EntryWithReference<E : BaseSerializable?> : BaseApiResponse() {
    @SerializedName("data")
    private var data: Data<E>? = null

    override fun hasData(): Boolean {
        return data != null
    }

    val entry: E?
        get() = data?.entry

    val references: References?
        get() = data?.references

    /**
     * Mirrors the JSON object under data; its setters are private, so only Gson fills it.
     */
    class Data<E : BaseSerializable?> : BaseSerializable() {
        @SerializedName("entry")
        var entry: E? = null
            private set

        @SerializedName("references")
        var references: References? = null
            private set
    }

    /**
     * Only routes is typed and exposed through ReferenceContainer; agencies, alerts, stops and
     * trips are kept as untyped values with no accessor.
     */
    class References : BaseSerializable(), ReferenceContainer {
        @SerializedName("agencies")
        private var agencies: Any? = null

        @SerializedName("alerts")
        private var alerts: Any? = null

        @SerializedName("routes")
        private var routes: Map<String, RouteReferenceResponse>? = null

        @SerializedName("stops")
        private var stops: Any? = null

        @SerializedName("trips")
        private var trips: Any? = null

        override fun routes(): Map<String, RouteReferenceResponse>? {
            return routes
        }
    }
}
