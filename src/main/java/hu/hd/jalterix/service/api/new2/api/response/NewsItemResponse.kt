/*
 * Models one news item parsed from JSON, with the updated_at text turned into a Date or Calendar
 * on each access and the link given an extra query parameter for sharing. Identity rests only on
 * id, so equals and hashCode ignore every other field, and toString returns the title for display.
 */
package hu.hd.jalterix.service.api.new2.api.response

import app.maps.DateUtils

import core.SingletonBase

import android.net.Uri

import json.JsonField

import hu.hd.jalterix.service.api.RestApi

import java.util.Calendar
import java.util.Date

class NewsItemResponse(
    @JsonField("id")
    val id: Int,
    @JsonField("feed_id")
    private val feedID: Int,

    @JsonField("feed_group_id")
    val feedGroupID: Int,

    @JsonField("agency_id")
    var agencyID: Int? = null,

    @JsonField("place_id")
    val placeID: Int?,
    @JsonField("place_name")
    val placeName: String?,

    @JsonField("site_name")
    private val siteName: String,
    @JsonField("title")
    val title: String,
    @JsonField("description")
    val description: String?,
    @JsonField("link")
    val link: String,
    @JsonField("favicon")
    val favIcon: String?,
    @JsonField("locale")
    private val locale: String,
    @JsonField("category")
    private val category: String,

    @JsonField("created_at")
    private val createdAt: String,
    @JsonField("updated_at")
    private val updatedAt: String,
    @JsonField("image")
    val image: String?,
    @JsonField("image_description")
    private val imageDescription: String?,
) : SingletonBase() {
    val updatedAtDate: Date
        get() {
            // Parses updatedAt again on every read, with nothing cached.
            return RestApi.createDateFormat().parse(updatedAt)
        }

    val updatedAtCalendar: Calendar
        get() {
            val date = updatedAtDate
            return DateUtils.newCalendar().also {
                it.time = date
            }
        }

    override fun equals(other: Any?): Boolean {
        // Items with the same id are equal even if their title or dates differ; hashCode returns
        // id to match.
        return other is NewsItemResponse && id == other.id
    }

    override fun hashCode(): Int {
        return id
    }

    fun buildLinkWithUtmSource(): String {
        // Any exception while parsing or rebuilding falls back to the unchanged link; an existing
        // utm_source is kept, since appendQueryParameter adds another one.
        return try {
            Uri.parse(link).buildUpon()
                .appendQueryParameter("utm_source", "menetbrand")
                .build()
                .toString()
        } catch (e: Exception) {
            link
        }
    }

    override fun toString(): String {
        return title
    }
}
