/*
 * Maps the JSON body of a stop's arrivals and departures; isHasStopTimes is true only when the
 * stopTimes list is present and non-empty.
 */
package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response

import com.google.gson.annotations.SerializedName as c_2
import base.BaseSerializable

class ArrivalAndDepartureResponse : BaseSerializable() {
    @c_2("stopId")
    var stopID: String? = null

    @c_2("stopTimes")
    var stopTimes: List<StopTimeResponse>? = null

    @c_2("alertIds")
    private var alertIds: List<String>? = null

    @c_2("nearbyStopIds")
    private var nearbyStopIds: List<String>? = null

    val isHasStopTimes: Boolean
        get() = (stopTimes?.isNotEmpty() ?: false)
}
