/*
 * Shared Gson envelope for API responses: the raw code, currentTime, status, text and version come
 * from deserialization, and the code is turned into a ResponseCode when first read.
 */
package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.base

import base.BaseSerializable
import com.google.gson.annotations.SerializedName
import app.api.response.ResponseCode

open class BaseApiResponse : BaseSerializable() {
    @SerializedName("code")
    private var code: Int? = null

    @SerializedName("currentTime")
    private var currentTime: Long? = null

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("text")
    private var text: String? = null

    @SerializedName("version")
    private var version: Int? = null

    /**
     * Computed from the raw code on first access and then cached, so isSuccess reads the cached
     * value.
     */
    val responseCode: ResponseCode
        get() = lazyResponseCode.value

    // Resolved once from the raw code and kept out of serialization
    @Transient
    private val lazyResponseCode =
        lazy<ResponseCode> { this.toResponseCode() }

    open fun hasData(): Boolean {
        return false
    }

    /**
     * False when version was absent, because the null-safe call then yields null, not true.
     */
    fun matchesVersion(testedApiVersion: Int): Boolean {
        return version?.equals(testedApiVersion) == true
    }

    fun isSuccess(): Boolean {
        return responseCode.isSuccess
    }


    private fun BaseApiResponse.toResponseCode(): ResponseCode {
        return ResponseCode.fromCode(this.code)
    }
}
