/*
 * Bundles the list of news places with a list of news items that may be null.
 */
package hu.hd.jalterix.service.api.new2.api.response

import core.SingletonBase

import json.JsonField

data class NewsResponse(
    @JsonField("places") val places: List<NewsPlaceResponse>,
    @JsonField("news") val news: List<NewsItemResponse>?,
) : SingletonBase()
