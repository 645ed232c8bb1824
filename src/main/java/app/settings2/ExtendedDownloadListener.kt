/*
 * Adds pause, resume, cancel, completion, separate error kinds, idle and percentage progress
 * events to the download callbacks.
 */
package app.settings2

import hu.hd.jalterix.service.api.new2.api.ApiError

interface ExtendedDownloadListener : DownloadListener {
    fun onPause2()
    fun onResume2()
    fun onCancel()

    fun onComplete()
    fun onConnectionError(error: ApiError)
    fun onApiError(error: ApiError)

    fun onIdle()

    fun onProgress(percent: Int, contentLength: Long)
}
