/*
 * Maps the JSON details of one trip, exposing the vehicle and the stop times. isHasStopTimes and
 * isHasVehicle let callers check for data before using it; an empty list counts as having no stop
 * times.
 */
package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response

import com.google.gson.annotations.SerializedName as c_2
import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.base.BaseApiResponse

class TripDetailsResponse : BaseApiResponse() {
    @c_2("tripId")
    private var tripID: String? = null

    @c_2("serviceDate")
    private var serviceDate: String? = null

    @c_2("vehicle")
    var vehicle: VehicleResponse? = null

    @c_2("polyline")
    private var polyline: PolylineResponse? = null

    @c_2("stopTimes")
    var stopTimes: List<StopTimeResponse>? = null

    @c_2("alertIds")
    private var alertIds: List<String>? = null

    val isHasStopTimes: Boolean
        get() = (stopTimes?.isNotEmpty() ?: false)

    val isHasVehicle: Boolean
        get() = (vehicle != null)
}
