package hu.hd.jalterix.service.api.new2.api.response._base

import annotations.JsonAdapter
import annotations.SerializedName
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
     * Only the exact, case-sensitive "success" counts. A missing or null result is false.
     */
    val isSuccess get() = "success".equals(result)

}
