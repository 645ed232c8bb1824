/*
 * Callback contract through which download start, errors, version checks and readiness reach a
 * listener.
 */
package app.settings2

import hu.hd.jalterix.service.api.new2.api.ApiError

interface DownloadListener {
    fun onStart2()

    fun onError2(error: ApiError, autoDownload: Boolean)

    fun onVersionChecked(available: Boolean, autoDownload: Boolean, created: String)

    fun onReady(autoDownload: Boolean)
}
