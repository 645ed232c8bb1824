/*
 * Mutable, Serializable holder of optional sync metadata strings: dates, config id, checksum,
 * download time and format. Every field is null by default and has its own Gson key. Equality,
 * hashing and toString cover all six fields. The only derived value is the download time parsed
 * into a Calendar. Because the fields are var, changing an instance that sits in a hash-based
 * collection changes its hash.
 */
package hu.hd.jalterix.modul.preferences.model

import com.google.gson.annotations.SerializedName

import hu.hd.jalterix.service.api.RestApi

import java.io.Serializable
import java.util.Calendar

class GtfsInfo(
	@SerializedName("last_sync_date") var lastSyncDate: String? = null,
	@SerializedName("created_date") var createdDate: String? = null,
	@SerializedName("config_id") var configID: String? = null,
	@SerializedName("check_sum") var checkSum: String? = null,
	@SerializedName("downloaded_time") var downloadedTime: String? = null,
	@SerializedName("downloaded_format") var downloadedFormat: String? = null
) : Serializable {

	companion object {
		/**
		 * Same as calling the no-argument constructor, so every field starts null.
		 */
		fun create(): GtfsInfo {
			return GtfsInfo()
		}
	}

	fun parseDownloadedTime(): Calendar? {
		// Copied into a local val so that the null check smart-casts. The var property could
		// change between the check and its use.
		val downloadedTime = downloadedTime
		return if (downloadedTime != null) {
			// Uses the same format as RestApi.createDateFormat. A malformed string throws rather
			// than returning null, and only a missing value gives null.
			val date = RestApi.createDateFormat().parse(downloadedTime)!!
			val instance = Calendar.getInstance()
			instance.time = date
			instance
		} else {
			null
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is GtfsInfo) return false
		if (lastSyncDate != other.lastSyncDate) return false
		if (createdDate != other.createdDate) return false
		if (configID != other.configID) return false
		if (checkSum != other.checkSum) return false
		if (downloadedTime != other.downloadedTime) return false
		if (downloadedFormat != other.downloadedFormat) return false
		return true
	}

	override fun hashCode(): Int {
		// Each null field adds 0, so an instance with every field null hashes to 0.
		var result = lastSyncDate?.hashCode() ?: 0
		result = 31 * result + (createdDate?.hashCode() ?: 0)
		result = 31 * result + (configID?.hashCode() ?: 0)
		result = 31 * result + (checkSum?.hashCode() ?: 0)
		result = 31 * result + (downloadedTime?.hashCode() ?: 0)
		result = 31 * result + (downloadedFormat?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "GtfsInfo(lastSyncDate=$lastSyncDate, createdDate=$createdDate, configID=$configID, checkSum=$checkSum, downloadedTime=$downloadedTime, downloadedFormat=$downloadedFormat)"
	}
}
