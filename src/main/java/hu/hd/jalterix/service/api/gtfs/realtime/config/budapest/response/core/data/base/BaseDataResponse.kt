/*
 * Base for payload objects under data, holding the JSON class field, which has no accessor here.
 */
package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.core.data.base

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseDataResponse : Serializable {
    @SerializedName("class")
    private var clazz: String? = null
}
