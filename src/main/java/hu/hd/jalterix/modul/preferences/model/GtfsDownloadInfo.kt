/*
 * Serializable value holding a config id, a timetable period, a format, a cache file name and a
 * start timestamp as text, each under its own Gson key. All five fields take part in equals,
 * hashCode and toString. Only fileNameInCache is public, and the start text can be read back only
 * through the parsed Calendar.
 */
package hu.hd.jalterix.modul.preferences.model

import com.google.gson.annotations.SerializedName

import hu.hd.jalterix.service.api.RestApi

import java.io.Serializable
import java.util.Calendar

class GtfsDownloadInfo(
	@SerializedName("config_id") private val configID: String,
	@SerializedName("timetable_period") private val timetablePeriod: Int,
	@SerializedName("format") private val format: String,
	@SerializedName("file_name_in_cache") val fileNameInCache: String,
	@SerializedName("start_date_time") private val startDateTime: String
) : Serializable {

	/**
	 * Parses startDateTime with the format from RestApi.createDateFormat. It then loads the result
	 * into a Calendar in the default time zone and locale. Malformed text throws instead of giving
	 * a value.
	 */
	fun parseStartDateTime(): Calendar {
		val date = RestApi.createDateFormat().parse(startDateTime)!!
		val instance = Calendar.getInstance()
		instance.time = date
		return instance
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is GtfsDownloadInfo) return false
		if (configID != other.configID) return false
		if (timetablePeriod != other.timetablePeriod) return false
		if (format != other.format) return false
		if (fileNameInCache != other.fileNameInCache) return false
		if (startDateTime != other.startDateTime) return false
		return true
	}

	/**
	 * Uses the standard multiply-by-31 fold over the same five fields that equals compares, so
	 * equal objects hash alike. The Int period is added directly.
	 */
	override fun hashCode(): Int {
		var result = configID.hashCode()
		result = 31 * result + timetablePeriod
		result = 31 * result + format.hashCode()
		result = 31 * result + fileNameInCache.hashCode()
		result = 31 * result + startDateTime.hashCode()
		return result
	}

	override fun toString(): String {
		return "GtfsDownloadInfo(configID=$configID, timetablePeriod=$timetablePeriod, format=$format, fileNameInCache=$fileNameInCache, startDateTime=$startDateTime)"
	}
}
