/*
 * Maps one trip's stop time at one stop from JSON, holding the scheduled and predicted arrival and
 * departure times as Unix seconds. The four time getters convert a present value to a Calendar and
 * return null for an absent one. equals and hashCode both cover the same nine fields, so two
 * responses with identical field values count as equal and hash alike.
 */
package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response

import com.google.gson.annotations.SerializedName as c_2
import base.BaseSerializable
import java.util.Calendar
import time.toCalendar
import trip.TripKeyUtils

/**
 * `Full StopTime` -ot reprezentáló osztály
 *
 *
 */
 class StopTimeResponse(
    tripID: String?,
    serviceDate: String?,
    stopID: String?,
    departureTime: Long?,
    arrivalTime: Long?,
    predictedDepartureTime: Long?,
    predictedArrivalTime: Long?,
    stopSequence: Int?,
    stopHeadsign: String?
) : BaseSerializable() {

    /**
     * Kept private; callers reach it only as the normalized key from getTripIDKey.
     */
    @c_2("tripId")
    private val tripID: String? = tripID

    @c_2("serviceDate")
    val serviceDate: String? = serviceDate

    @c_2("stopId")
    val stopID: String? = stopID

    /**
     * departureTime -> Unix time
     */
    @c_2("departureTime")
    private val departureTime: Long? = departureTime

    /**
     * arrivalTime -> Unix time
     */
    @c_2("arrivalTime")
    private val arrivalTime: Long? = arrivalTime

    /**
     * predictedDepartureTime -> Unix time
     */
    @c_2("predictedDepartureTime")
    private val predictedDepartureTime: Long? = predictedDepartureTime

    /**
     * predictedArrivalTime -> Unix time
     */
    @c_2("predictedArrivalTime")
    private val predictedArrivalTime: Long? = predictedArrivalTime

    /**
     * stopSequence -> Index
     */
    @c_2("stopSequence")
    val stopSequence: Int? = stopSequence

    @c_2("stopHeadsign")
    val stopHeadsign: String? = stopHeadsign

    fun getTripIDKey(): String = TripKeyUtils.toKey(tripID)

    /**
     * Converts seconds to milliseconds, for example 1,700,000,000 s to 1,700,000,000,000 ms.
     */
    private fun toMillis(time: Long): Long {
        return time * 1000
    }

    /**
     * This and the other three getters share one rule: null when the field was absent, otherwise
     * the seconds are scaled to milliseconds and passed to toCalendar.
     */
    fun getArrivalTime(): Calendar? {
        return if (arrivalTime != null) {
            toCalendar(toMillis(arrivalTime))
        } else {
            null
        }
    }

    fun getDepartureTime(): Calendar? {
        return if (departureTime != null) {
            toCalendar(toMillis(departureTime))
        } else {
            null
        }
    }

    fun getPredictedArrivalTime(): Calendar? {
        return if (predictedArrivalTime != null) {
            toCalendar(toMillis(predictedArrivalTime))
        } else {
            null
        }
    }

    fun getPredictedDepartureTime(): Calendar? {
        return if (predictedDepartureTime != null) {
            toCalendar(toMillis(predictedDepartureTime))
        } else {
            null
        }
    }

    /**
     * Each field is compared null-safely: two nulls match, a null against a value does not, and
     * two values are compared with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is StopTimeResponse) {
            return false
        }

        // Every field is read from the other object's private backing fields, which is allowed
        // because both are StopTimeResponse instances.
        val response = other as StopTimeResponse?
        if (if (tripID != null) tripID != response!!.tripID else response!!.tripID != null) {
            return false
        }

        if (if (serviceDate != null) serviceDate != response.serviceDate else response.serviceDate != null) {
            return false
        }

        if (if (stopID != null) stopID != response.stopID else response.stopID != null) {
            return false
        }

        if (if (departureTime != null) departureTime != response.departureTime else response.departureTime != null) {
            return false
        }

        if (if (arrivalTime != null) arrivalTime != response.arrivalTime else response.arrivalTime != null) {
            return false
        }

        if (if (predictedDepartureTime != null) predictedDepartureTime != response.predictedDepartureTime else response.predictedDepartureTime != null) {
            return false
        }

        if (if (predictedArrivalTime != null) predictedArrivalTime != response.predictedArrivalTime else response.predictedArrivalTime != null) {
            return false
        }

        if (if (stopSequence != null) stopSequence != response.stopSequence else response.stopSequence != null) {
            return false
        }

        return if (stopHeadsign != null) stopHeadsign == response.stopHeadsign else response.stopHeadsign == null
    }

    /**
     * Uses the same nine fields as equals, so equal objects hash alike; for example, if all fields
     * are null except stopHeadsign, every step yields 31 × 0 = 0 and the result is just
     * stopHeadsign's hash.
     */
    override fun hashCode(): Int {
        var result = 31 * (tripID?.hashCode() ?: 0)
        result = 31 * (result + (serviceDate?.hashCode() ?: 0))
        result = 31 * (result + (stopID?.hashCode() ?: 0))
        result = 31 * (result + (departureTime?.hashCode() ?: 0))
        result = 31 * (result + (arrivalTime?.hashCode() ?: 0))
        result = 31 * (result + (predictedDepartureTime?.hashCode() ?: 0))
        result = 31 * (result + (predictedArrivalTime?.hashCode() ?: 0))
        result = 31 * (result + (stopSequence?.hashCode() ?: 0))
        result = result + (stopHeadsign?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the raw second values, not the converted Calendars.
     */
    override fun toString(): String {
        return "StopTimeResponse(tripID=$tripID, serviceDate=$serviceDate, stopID=$stopID, departureTime=$departureTime, arrivalTime=$arrivalTime, predictedDepartureTime=$predictedDepartureTime, predictedArrivalTime=$predictedArrivalTime, stopSequence=$stopSequence, stopHeadsign=$stopHeadsign)"
    }
}
