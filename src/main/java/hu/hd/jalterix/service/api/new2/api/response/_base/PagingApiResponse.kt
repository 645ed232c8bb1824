/*
 * Holds one page of a paged server reply: the current page, the next page (null when absent), the
 * total size, the remaining count and the page's payload.
 */
package hu.hd.jalterix.service.api.new2.api.response._base

import com.google.gson.annotations.SerializedName
import core.SingletonBase

data class PagingApiResponse<T>(
    @SerializedName("page_current")
    val pageCurrent: Int,
    @SerializedName("page_next")
    val pageNext: Int?,
    @SerializedName("page_total_size")
    val pageTotalSize: Int,
    @SerializedName("page_remaining_count")
    val pageRemainingCount: Int,
    @SerializedName("data")
    val data: T?,
) : SingletonBase()
