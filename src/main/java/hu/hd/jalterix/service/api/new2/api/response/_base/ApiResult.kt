package hu.hd.jalterix.service.api.new2.api.response._base

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import core.SingletonBase
import hu.hd.jalterix.service.api.new2.gson.de_serializer.EmptyObjectAsNullDeserializer

open class ApiResult<T> : SingletonBase() {

    /**
     * A blank string in "data" is read as null, not as an error.
     */
    @SerializedName("data")
    @JsonAdapter(EmptyObjectAsNullDeserializer::class)
    val data: T? = null

    @SerializedName("result")
    private val result: String? = null

    @SerializedName("errorInfo")
    val errorInfo: String? = null

    @SerializedName("errorDetails")
    val errorDetails: String? = null

    /**
     * The server names its error (an [hu.hd.jalterix.service.api.new2.api.ApiError] name) in errorInfo.
     */
    val errorCode: String? get() = errorInfo

    /**
     * Set by the server on replies that succeed without data.
     */
    @SerializedName("allowEmpty")
    val allowEmpty: Boolean = false

    /**
     * Only the exact, case-sensitive "success" counts. A missing or null result is false.
     */
    val isSuccess get() = "success".equals(result)

}
