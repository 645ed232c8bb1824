/*
 * Lists API and client failures, each pairing a status code with a string resource id. A failure
 * is either shown through a Presenter, where free-text errorDetails wins over the resource, or
 * turned into an exception built from the resource text through AppContext.
 */
package hu.hd.jalterix.service.api.new2.api

import androidx.annotation.Keep
import androidx.annotation.StringRes
import app.context.AppContext
import handlers.ErrorHandler
import app.presenter.Presenter

@Keep
enum class ApiError(
    val code: Int,
    @param:StringRes val error: Int,
    var errorDetails: String? = null
) {
    /**
     * Code -1 marks entries that have no HTTP status.
     */
    UNKNOWN(-1, 2132017546),
    CANCELED(-1, 2132017529),
    NO_INTERNET_CONNECTION(-1, 2132017531),
    TIMEOUT_ERROR(-1, 2132017545),
    SSL_SERVER_ERROR(-1, 2132017544),
    INTERNAL_SERVER_ERROR(-1, 2132017530),
    OUT_OF_MEMMORY(-1, 2132017532),

    STREAM_DOWNLOAD_ERROR(-1, 2132018525),
    STREAM_SAVING_ERROR(-1, 2132018527),
    STREAM_NO_ENOUGH_STORAGE_ERROR(-1, 2132018526),


    /**
     * From here on the codes are HTTP statuses: 400, 401 and 429.
     */
    ERROR_NO_GTFS_FILE(400, 2132017541),
    ERROR_API_KEY_MISSING(401, 2132017536),
    ERROR_API_KEY_DELETED(401, 2132017533),
    ERROR_API_KEY_NOT_REGISTERED(401, 2132017537),
    ERROR_API_KEY_DISABLED(401, 2132017534),
    ERROR_API_KEY_LIMIT_REACHED(401, 2132017535),
    ERROR_MISSING_CONFIG_ID_PARAMETER(
        400,
        2132017538
    ),

    ERROR_MISSING_HASH_FILE(400, 2132017539),
    ERROR_MISSING_TYPE_PARAMETER(400, 2132017540),
    TOO_MANY_REQUEST(429, 2132017542);


    fun show(interaction: ErrorHandler<*>) {
        show(interaction.presenter())
    }

    /**
     * errorDetails is a var on the shared constant, so any value last assigned to it is shown for
     * every later use.
     */
    fun show(interaction: Presenter<*>) {
        val errorDetails = this.errorDetails
        if (errorDetails != null) {
            interaction.showErrorMessage(errorDetails)
        } else {
            interaction.showErrorResource(error)
        }
    }

    /**
     * Always uses the string resource and ignores errorDetails.
     */
    fun getAsException(): RuntimeException {
        return RuntimeException(AppContext.resources.getString(error))
    }
}
