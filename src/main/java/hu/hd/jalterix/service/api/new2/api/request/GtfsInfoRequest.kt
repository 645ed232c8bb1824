/*
 * Request body asking for GTFS information for a configuration, timetable period and database
 * version, sent under snake_case JSON names.
 */
package hu.hd.jalterix.service.api.new2.api.request

import com.google.gson.annotations.SerializedName
import network.BaseRequest

data class GtfsInfoRequest(
    @field:SerializedName("config_id") val configID: String,
    @field:SerializedName("timetable_period") val timetablePeriod: String,
    @field:SerializedName("db_version") val dbVersion: Int
) : BaseRequest()
