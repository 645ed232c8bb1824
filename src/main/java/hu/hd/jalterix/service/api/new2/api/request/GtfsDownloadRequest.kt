/*
 * Request body for a GTFS download, serialized by Gson under snake_case names such as config_id
 * and force_download; as a data class it compares by all five values.
 */
package hu.hd.jalterix.service.api.new2.api.request

import com.google.gson.annotations.SerializedName
import network.BaseRequest

data class GtfsDownloadRequest(
    @field:SerializedName("config_id") val configID: String,
    @field:SerializedName("type") val type: String,
    @field:SerializedName("db_version") val dbVersion: Int,
    @field:SerializedName("force_download") val forceDownload: Boolean,
    @field:SerializedName("timetable_period") val timetablePeriod: String
) : BaseRequest()
