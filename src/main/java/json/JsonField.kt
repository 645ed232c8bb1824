package json

import com.google.gson.annotations.SerializedName

/**
 * The JSON key of a response field: Gson's [SerializedName] under the name the response classes use.
 */
typealias JsonField = SerializedName
