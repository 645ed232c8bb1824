/*
 * Fetches app-update information from the REST API and passes it to the caller's lambda on
 * success. The response is stored in preferences first, and when it reports the installed version
 * as not supported, the cached GTFS database and saved feed info are deleted before the lambda
 * runs.
 */
package app.helper

import app.runtime.AppConfig
import app.crash.CrashReporter
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.message.MessageModule
import app.message2.ResourceMessage
import app.preferences.AppPreferences
import hu.hd.jalterix.service.api.RestApi
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse

object AppUpdatesChecker {

    fun checkForUpdates(onResponse: (AppUpdatesResponse) -> Unit) {
        RestApi.getAppUpdates(AppUpdatesCallback(onResponse))
    }

    private class AppUpdatesCallback(private val onResponse: (AppUpdatesResponse) -> Unit) : RestApi.ResponseCallback<AppUpdatesResponse> {

        override fun onError(error: ApiError) {
            when (error) {
                // A missing connection is ignored silently. No error reaches the caller here, and
                // onResponse is never called on any error path.
                ApiError.NO_INTERNET_CONNECTION -> {}
                else -> {
                    if (AppConfig.isDebug) {
                        MessageModule.post(ResourceMessage(error.error))
                    }
                    // Every other error is sent to the crash reporter, and in debug builds its
                    // message is also posted to the user.
                    CrashReporter.report(error.getAsException())
                }
            }
        }

        override fun onSuccess(response: AppUpdatesResponse, online: Boolean) {
            val forceDeleteDatabase = response.isNotSupported

            AppPreferences.setAppUpdates(response)

            // The stored database is no longer supported: drop it and the saved feed info
            if (forceDeleteDatabase) {
                GtfsDatabaseReader.isCacheInitialized()
                GtfsDatabaseManager.forceDeleteCached(false, true)
                AppPreferences.clearGtfsInfo()
            }

            onResponse(response)
        }
    }
}
