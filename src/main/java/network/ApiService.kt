/*
 * Declares the Retrofit calls for timetable info and download, paged news and app updates; each
 * returns a Call that the caller executes or enqueues.
 */
package network

import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import hu.hd.jalterix.service.api.new2.api.response.GtfsInfoResponse
import hu.hd.jalterix.service.api.new2.api.response.NewsResponse
import hu.hd.jalterix.service.api.new2.api.response._base.ApiResult
import hu.hd.jalterix.service.api.new2.api.response._base.PagingApiResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The REST endpoints [hu.hd.jalterix.service.api.RestApi] calls. Query names are the snake_case
 * keys of the request classes; the paths are relative to the base URL.
 */
interface ApiService {

    /**
     * The info and news results arrive wrapped in ApiResult, while the download call gets the raw
     * body so the caller can write the archive out as it arrives.
     */
    @GET("gtfs/info")
    fun gtfsInfo(
        @Query("config_id") configID: String,
        @Query("timetable_period") timetablePeriod: String,
        @Query("db_version") dbVersion: Int
    ): Call<ApiResult<GtfsInfoResponse>>

    /**
     * The body is streamed, not buffered: the archive can be large.
     */
    @Streaming
    @GET("gtfs/download")
    fun gtfsDownload(
        @Query("config_id") configID: String,
        @Query("type") type: String,
        @Query("db_version") dbVersion: Int,
        @Query("force_download") forceDownload: Boolean,
        @Query("timetable_period") timetablePeriod: String
    ): Call<ResponseBody>

    /**
     * Retrofit leaves out a query parameter whose value is null, so the four optional filters are
     * sent only when given.
     */
    @GET("news")
    fun news(
        @Query("page_requested") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("feed_group_id") feedGroupID: Int?,
        @Query("place_ids") placeIDs: String?,
        @Query("categories") categories: String?,
        @Query("locale") locale: String?
    ): Call<ApiResult<PagingApiResponse<NewsResponse>>>

    @GET("app/updates")
    fun appUpdates(): Call<ApiResult<AppUpdatesResponse>>
}
