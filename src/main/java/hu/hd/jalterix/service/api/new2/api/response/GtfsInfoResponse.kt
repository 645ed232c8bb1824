/*
 * Maps a JSON payload of checksum, creation time, config and trip-range fields; only checksum,
 * created and configID are public, and the trip range and included configs may be null.
 */
package hu.hd.jalterix.service.api.new2.api.response

import core.SingletonBase

import json.JsonField

data class GtfsInfoResponse(
    @JsonField("checksum") val checksum: String,
    @JsonField("trips_begin") private val tripsBegin: String?,
    @JsonField("trips_end") private val tripsEnd: String?,
    @JsonField("created") val created: String,
    @JsonField("config_id") val configID: String,
    @JsonField("db_version") private val dbVersion: Int,
    @JsonField("included_configs") private val includedConfigs: List<String>?,
) : SingletonBase()
