/*
 * Paged news request: page_requested and page_size choose the page, while the nullable feed group,
 * categories, place ids and locale narrow it.
 */
package hu.hd.jalterix.service.api.new2.api.request

import com.google.gson.annotations.SerializedName
import network.BaseRequest

data class NewsRequest(
    @field:SerializedName("page_requested") val pageRequested: Int,
    @field:SerializedName("page_size") val pageSize: Int,
    @field:SerializedName("feed_group_id") val feedGroupID: Int?,
    @field:SerializedName("categories") val categories: List<String>?,
    @field:SerializedName("place_ids") val placeIDs: List<Int>?,
    @field:SerializedName("locale") val locale: String?
) : BaseRequest()
