/*
 * Models one place listed in a news response; equality and hash use only placeID, so entries with
 * the same ID but different names or counts are treated as one.
 */
package hu.hd.jalterix.service.api.new2.api.response

import core.SingletonBase

import json.JsonField

class NewsPlaceResponse(
    @JsonField("place_id")
    val placeID: Int,
    @JsonField("place_name")
    val placeName: String,
    @JsonField("news_count")
    private val newsCount: Int,
) : SingletonBase() {
    override fun equals(other: Any?): Boolean {
        return other is NewsPlaceResponse && placeID == other.placeID
    }

    override fun hashCode(): Int {
        return placeID
    }

    override fun toString(): String {
        return placeName
    }
}
