/*
 * Schedules and runs a background job that asks the server for GTFS timetable info, compares its
 * checksum with the stored one and, when allowed, downloads and caches a new archive.
 * WorkScheduler enqueues one-time requests under one shared unique name, and DailyScheduler
 * enqueues three periodic requests at fixed hours. Both encode the action and flags through
 * buildInputData, which doWork reads back before calling startCheckDatabase, which may in turn
 * call downloadDatabase. A GtfsDownloadInfo kept in AppPreferences marks a download in progress:
 * checkLastDownload treats it as stale after two minutes, and finishWork clears it. Progress and
 * results go to the optional listener and to the ConnectionEvents listeners.
 */
package hu.hd.jalterix.modul.receiver

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import app.context.AppContext
import app.modules.RunCounter
import app.crash.CrashReporter
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.settings2.ArchiveFormat
import app.settings2.NetworkType as ConnectionType
import app.settings2.Period as TimetablePeriod
import events.ConnectionEvents
import sdk.provider.ForegroundProvider
import hu.hd.jalterix.modul.gtfs.exception.GtfsStreamSavingException
import hu.hd.jalterix.modul.preferences.model.GtfsDownloadInfo
import hu.hd.jalterix.modul.preferences.model.SettingsInfo
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.RestApi
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.request.GtfsDownloadRequest
import hu.hd.jalterix.service.api.new2.api.request.GtfsInfoRequest
import hu.hd.jalterix.service.api.new2.api.response.GtfsInfoResponse
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.LogFacade
import app.maps.NetworkStatus
import app.dbupdate.DatabaseUpdatePresenter
import app.notifier.GtfsDatabaseStateNotifier
import org.joda.time.DateTime
import org.joda.time.Duration
import precondition.WorkPrecondition
import app.preferences.AppPreferences

class GtfsDatabaseWorker(private val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    /**
     * Set by startCheckDatabase for every action, check-only included, and read at the end of
     * doWork to decide whether the closing delay is skipped.
     */
    private var checksumChanged = false
    /**
     * Becomes true only after the archive is saved and the stored GTFS info is updated.
     */
    private var downloadSucceeded = false
    /**
     * Non-null only when doWork promoted itself to the foreground; every call goes through ?., so
     * otherwise only ConnectionEvents listeners hear about progress.
     */
    private var listener: DatabaseUpdatePresenter? = null
    /**
     * Pause in milliseconds before doWork reports success; set to 0 in transparent mode when
     * nothing changed.
     */
    private var delayMillis: Long = 10000

    /**
     * Lazy, so settings are read once per worker instance on first use, and changes made during
     * the run are not seen.
     */
    private val settings: SettingsInfo by lazy {
        loadSettings()
    }

    /**
     * Every public method here uses the unique name WORK_AT_IMMEDIATELY, so a new request replaces
     * a pending one instead of queuing beside it.
     */
    object WorkScheduler {
        val instance get() = this
        /**
         * Without force, work is enqueued only when checkLastDownload(false) passes, meaning no
         * download is marked or the mark is at least two minutes old (that check also clears a
         * stale mark). With force, the || short-circuits and checkLastDownload(true) clears the
         * mark and its temp file unconditionally. inputData is a lambda, so Data is built only if
         * enqueueIfNeeded actually builds the request. Returns false when skipped.
         */
        private fun enqueue(force: Boolean, inputData: () -> Data, initialDelay: Pair<Long, TimeUnit>?): Boolean {
            if (force || checkLastDownload(false)) {
                if (force)
                    checkLastDownload(true)
                val workManager = WorkManager.getInstance(AppContext.applicationContext)
                return workManager.enqueueIfNeeded(force, "WORK_AT_IMMEDIATELY") {
                    buildRequest(inputData.invoke(), initialDelay)
                }
            }
            return false
        }

        /**
         * Uses the same tag as the periodic requests, and applies the delay only when a pair is
         * given.
         */
        private fun buildRequest(inputData: Data, initialDelay: Pair<Long, TimeUnit>?): OneTimeWorkRequest {
            val builder = OneTimeWorkRequestBuilder<GtfsDatabaseWorker>()
                .addTag("GtfsDatabaseWorker")
                .setInputData(inputData)

            initialDelay?.let { (delay, unit) ->
                builder.setInitialDelay(delay, unit)
            }

            return builder.build()
        }

        /**
         * Returns whether the request was enqueued; leads doWork to call startCheckDatabase(false,
         * false), so nothing is downloaded.
         */
        fun scheduleCheckOnly(
            isUserTrigger: Boolean,
            force: Boolean,
            forceForeground: Boolean = false,
            transparentOnNothing: Boolean = false,
            initialDelay: Pair<Long, TimeUnit>? = null
        ) = enqueue(force, { buildCheckOnly(isUserTrigger, forceForeground, transparentOnNothing) }, initialDelay)

        private fun buildCheckOnly(
            isUserTrigger: Boolean,
            forceForeground: Boolean,
            transparentOnNothing: Boolean
        ) = buildInputData("CHECK_ONLY", isUserTrigger, forceForeground, transparentOnNothing)

        /**
         * The foreground and transparent flags stay false here, so a forced download runs in the
         * foreground only when the app is in the background.
         */
        fun scheduleForceDownload(
            isUserTrigger: Boolean,
            force: Boolean,
            initialDelay: Pair<Long, TimeUnit>? = null
        ) = enqueue(force, { buildForceDownload(isUserTrigger) }, initialDelay)

        private fun buildForceDownload(isUserTrigger: Boolean) =
            buildInputData("DOWNLOAD_FORCE", isUserTrigger, transparentOnNothing = false)

        fun scheduleNormalDownload(
            isUserTrigger: Boolean,
            force: Boolean,
            forceForeground: Boolean = false,
            transparentOnNothing: Boolean = false,
            initialDelay: Pair<Long, TimeUnit>? = null
        ) = enqueue(force, { buildNormalDownload(isUserTrigger, forceForeground, transparentOnNothing) }, initialDelay)

        private fun buildNormalDownload(
            isUserTrigger: Boolean,
            forceForeground: Boolean,
            transparentOnNothing: Boolean
        ) =
            buildInputData("DOWNLOAD_NORMAL", isUserTrigger, forceForeground, transparentOnNothing)
    }

    /**
     * Keeps three periodic jobs, one unique name per check hour, each repeating every REPEAT_DAYS
     * days and requiring a network connection and a battery that is not low.
     */
    object DailyScheduler {
        val instance get() = this
        private val REPEAT_DAYS = 2

        private val ACTION_NIGHT = "WORK_AT_NIGHT"
        private val ACTION_FORENOON = "WORK_AT_FORENOON"
        private val ACTION_AFTERNOON = "WORK_AT_AFTERNOON"

        /**
         * The initial delay is the number of minutes until the next checkAtTime:00 in the default
         * time zone. Example: at 14:20 with checkAtTime 16, the hour 14 is below 16, so the delay
         * is 100 minutes; at 16:30 the hour is not below 16, so the next day is used, giving 23 h
         * 30 min = 1410 minutes.
         */
        private fun buildPeriodicRequest(
            checkAtTime: Int,
            repeatInDays: Int = REPEAT_DAYS
        ): PeriodicWorkRequest {
            val delayToday = Duration(
                DateTime.now(),
                DateTime.now().withTimeAtStartOfDay().withHourOfDay(checkAtTime)
            ).standardMinutes

            val delayNextDay = Duration(
                DateTime.now(),
                DateTime.now().withTimeAtStartOfDay()
                    .plusDays(1)
                    .withHourOfDay(checkAtTime)
            ).standardMinutes

            val initialDelay = if (DateTime.now().hourOfDay >= checkAtTime) {
                delayNextDay
            } else {
                delayToday
            }

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

            // Each periodic run carries a normal-download action in transparent mode, so a run
            // that finds nothing new ends without the closing delay.
            return PeriodicWorkRequestBuilder<GtfsDatabaseWorker>(repeatInDays.toLong(), TimeUnit.DAYS)
                .addTag("GtfsDatabaseWorker")
                .setConstraints(constraints)
                .setInitialDelay(initialDelay, TimeUnit.MINUTES)
                .setInputData(buildNormalDownloadRequest())
                .build()
        }

        /**
         * Hours of the day, 0 to 23, for the three daily runs.
         */
        private fun getCheckTimes(): Map<String, Int> {
            return mapOf(
                ACTION_NIGHT to 3,
                ACTION_FORENOON to 10,
                ACTION_AFTERNOON to 16
            )
        }

        /**
         * Not user-triggered, foreground not forced, transparent on.
         */
        private fun buildNormalDownloadRequest() =
            buildInputData("DOWNLOAD_NORMAL", false, false, true)

        /**
         * With force false, a name whose last work is still ENQUEUED is left as it is. Otherwise
         * the request is enqueued with the UPDATE policy, which updates the existing periodic work
         * of that name in place.
         */
        fun enqueueAll(force: Boolean) {
            val workManager = WorkManager.getInstance(AppContext.applicationContext)

            val times = getCheckTimes()

            times.forEach { (actionName, hour) ->
                workManager.enqueueIfNeeded(force, actionName) {
                    buildPeriodicRequest(hour)
                }
            }
        }
    }

    companion object {
        /**
         * These four keys are read back in doWork; a missing KEY_ACTION makes doWork fail.
         */
        private fun buildInputData(
            action: String,
            isUserTrigger: Boolean,
            forceForeground: Boolean = false,
            transparentOnNothing: Boolean = false
        ): Data {
            return androidx.work.Data.Builder().apply {
                putString("KEY_ACTION", action)
                putBoolean("KEY_USER_TRIGGER", isUserTrigger)
                putBoolean("KEY_FORCE_FOREGROUND", forceForeground)
                putBoolean("KEY_TRANSPARENT", transparentOnNothing)
            }.build()
        }

        // Returns false while a download started less than two minutes ago, otherwise clears the stored download info.
        private fun checkLastDownload(force: Boolean): Boolean {
            // No stored info means no download is marked, so scheduling may go ahead.
            val last = AppPreferences.lastGtfsDownloadInfo ?: return true

            val now = Calendar.getInstance()
            val startDate = last.parseStartDateTime()

            // Example: a download started 90 s ago gives 90, below 120, so the call returns false
            // unless force is set.
            val elapsed = TimeUnit.MILLISECONDS.toSeconds(
                (now.timeInMillis - startDate.timeInMillis)
            )

            if (elapsed >= TimeUnit.MINUTES.toSeconds(2) || force) {
                // The temp file named in the stored info lives in the cache directory. A failed
                // delete is only reported, and the info is still cleared.
                val file = File(AppContext.getContextWrapper().cacheDir, last.fileNameInCache)
                try {
                    if (file.exists())
                        file.delete()
                } catch (th: Exception) {
                    CrashReporter.report(th)
                }
                AppPreferences.clearLastGtfsDownloadInfo()

                LogFacade.debug({ "GtfsDatabaseWorker" }) { "Deleted last download stream info => ${if (force) "force" else "normal"}" }
                return true
            }

            return false
        }

        /**
         * Blocks on the future and takes the state of the last entry. No entries, or any failure,
         * gives CANCELLED, which enqueueIfNeeded treats as nothing pending.
         */
        private fun WorkManager.getUniqueWorkState(uniqueID: String): WorkInfo.State {
            return try {
                val statuses = getWorkInfosForUniqueWork(uniqueID).get()
                if (!statuses.isNullOrEmpty()) statuses.last().state else WorkInfo.State.CANCELLED
            } catch (th: Throwable) {
                CrashReporter.report(th)
                WorkInfo.State.CANCELLED
            }
        }

        /**
         * Only the ENQUEUED state blocks a non-forced call. A RUNNING one-time work is replaced,
         * because the REPLACE policy cancels the existing work. Periodic work waiting between runs
         * is ENQUEUED, so it stays untouched unless force is set.
         */
        private fun WorkManager.enqueueIfNeeded(
            force: Boolean,
            uniqueID: String,
            request: () -> WorkRequest
        ): Boolean {
            if (!force) {
                val state = getUniqueWorkState(uniqueID)
                if (!state.isFinished && state == WorkInfo.State.ENQUEUED) {
                    LogFacade.warn({ "GtfsDatabaseWorker" }) { "The work already started" }
                    return false
                }
            }

            // The request lambda runs only after the state check, so input data is never built for
            // a skipped request.
            when (val workRequest = request()) {
                is OneTimeWorkRequest -> enqueueUniqueWork(
                    uniqueID,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )

                is PeriodicWorkRequest -> enqueueUniquePeriodicWork(
                    uniqueID,
                    ExistingPeriodicWorkPolicy.UPDATE,
                    workRequest
                )
            }

            LogFacade.debug({ "GtfsDatabaseWorker" }) { "The work started at now" }

            return true
        }

        /**
         * True while a download mark is less than two minutes old. Calling it also clears a stale
         * mark and deletes its temp file.
         */
        fun isDownloadRunning(): Boolean {
            return !checkLastDownload(false)
        }
    }

    /**
     * force bypasses only the connection-type restriction. The download info is stored before the
     * request is sent, so schedulers see a running download for the next two minutes.
     */
    private suspend fun downloadDatabase(force: Boolean, gtfsResponse: GtfsInfoResponse) {
        if (force || !isDownloadRestricted()) {
            val archiveType = ArchiveFormat.findByExtension(settings.gtfsDownloadFormat)

            // The millisecond timestamp keeps names distinct, and the same name is stored so that
            // checkLastDownload can later delete the file.
            val fileName = "stream_download_${System.currentTimeMillis()}.tmp"
            val configID = settings.gtfsConfigID
            val timePeriod = TimetablePeriod.findOrDefault(settings.gtfsDownloadTimetablePeriod)
            val extension = archiveType.extension
            val created = RestApi.currentTimestamp
            storeDownloadInfo(GtfsDownloadInfo(configID, timePeriod.period, extension, fileName, created))

            listener?.onComplete()
            ConnectionEvents.notifyExtendedListeners { it.onComplete() }

            val request =
                GtfsDownloadRequest(configID, archiveType.extension, 5, true, timePeriod.apiValue)

            val callback = object : RestApi.ProgressResultCallback<RestApi.StreamResponse>() {
                override fun onProgress(percent: Int, contentLength: Long) {
                    super.onProgress(percent, contentLength)
                    listener?.onProgress(percent, contentLength)
                    ConnectionEvents.notifyExtendedListeners { it.onProgress(percent, contentLength) }
                }
            }

            // result and error are read right after this call returns, so they must already be
            // filled when it returns.
            RestApi.downloadGtfs(fileName, request, callback)

            val downloadFile = callback.result?.downloadedFilePath?.let { File(it) }
            val downloadContentType = callback.result?.downloadFileContentType
            val downloadError = callback.error

            delay(500)
            listener?.onResume2()
            ConnectionEvents.notifyExtendedListeners { it.onResume2() }

            // A response with neither a file nor an error is reported as INTERNAL_SERVER_ERROR.
            if (downloadFile == null && downloadError == null) {
                listener?.onApiError(ApiError.INTERNAL_SERVER_ERROR)
                ConnectionEvents.notifyExtendedListeners { it.onApiError(ApiError.INTERNAL_SERVER_ERROR) }
                finishWork()
                return
            }

            // A reported error wins even if a file path was also returned.
            if (downloadError != null) {
                listener?.onApiError(downloadError)
                ConnectionEvents.notifyExtendedListeners { it.onApiError(downloadError) }
                finishWork()
                return
            }

            if (downloadFile == null) {
                downloadSucceeded = false
                finishWork()
                return
            }

            delay(500)
            listener?.onIdle()
            ConnectionEvents.notifyExtendedListeners { it.onIdle() }

            try {
                // The format comes from the content type's subtype, for example "application/zip"
                // gives "zip". A null or unknown subtype falls back to the requested archive
                // format.
                val newFormat = ArchiveFormat.findByExtensionOrDefault(downloadContentType?.substringAfterLast('/')) { archiveType }

                GtfsDatabaseManager.saveToCache(downloadFile, newFormat)
                RunCounter.markNotFirstRun()

                // Stores the server's checksum, so the next isUpdateNeeded compares against the
                // archive just saved.
                val newGtfsInfo = AppPreferences.updateGtfsInfo {
                    it.createdDate = gtfsResponse.created
                    it.configID = gtfsResponse.configID
                    it.checkSum = gtfsResponse.checksum
                    it.downloadedTime = RestApi.currentTimestamp
                    it.downloadedFormat = newFormat.extension
                }
                FlowHelper.recordInfo(newGtfsInfo)

                delay(750)
                listener?.onPause2()
                ConnectionEvents.notifyExtendedListeners { it.onPause2() }

                GtfsDatabaseReader.isCacheInitialized()
                GtfsDatabaseStateNotifier.onDatabaseState(true)

                downloadSucceeded = true
                finishWork()
            } catch (th: Exception) {
                CrashReporter.report(th)
                val error = if (th is GtfsStreamSavingException) ApiError.STREAM_SAVING_ERROR else ApiError.UNKNOWN
                listener?.onConnectionError(error)
                ConnectionEvents.notifyExtendedListeners { it.onConnectionError(error) }
                downloadSucceeded = false
                finishWork()
            }
        } else {
            // On this path no download info was stored, so finishWork is not needed.
            delay(250)
            listener?.onCancel()
            ConnectionEvents.notifyExtendedListeners { it.onCancel() }
        }
    }

    /**
     * Clears only the preference mark; the temp file is not touched here.
     */
    private fun finishWork() {
        AppPreferences.clearLastGtfsDownloadInfo()
    }

    private fun storeDownloadInfo(downloadInfo: GtfsDownloadInfo) {
        AppPreferences.setLastGtfsDownloadInfo(downloadInfo)
    }

    // True when the current connection does not match the connection allowed for downloads.
    private fun isDownloadRestricted(): Boolean {
        // Example: a WIFI-only setting while on mobile data returns true and the download is
        // cancelled. An unrecognised id falls to else and does not restrict.
        val connection = ConnectionType.findById(settings.enabledDownloadConnection)
        return when {
            ConnectionType.All == connection -> false
            ConnectionType.WIFI == connection -> NetworkStatus.isMobileConnected()
            ConnectionType.MOBILE == connection -> NetworkStatus.isWifiConnected()
            else -> false
        }
    }

    /**
     * A null stored checksum differs from any new one, so a first run always updates. A missing
     * cache forces an update even when the checksums match.
     */
    private fun isUpdateNeeded(storedCheckSum: String?, newCheckSum: String): Boolean {
        return newCheckSum != storedCheckSum || !GtfsDatabaseManager.hasCachedGtfs()
    }

    private fun loadSettings() = AppPreferences.settingsInfo

    /**
     * autoDownload is true for both download actions. forceDownload reaches downloadDatabase as
     * force, skipping only the connection check; the checksum still decides whether a download
     * happens. If both result and error are null, no listener is told anything.
     */
    private suspend fun startCheckDatabase(autoDownload: Boolean, forceDownload: Boolean) {
        listener?.onReady(autoDownload)
        ConnectionEvents.notifyListeners { it.onReady(autoDownload) }

        val configID = settings.gtfsConfigID
        val timePeriod = TimetablePeriod.findOrDefault(settings.gtfsDownloadTimetablePeriod)

        val request = GtfsInfoRequest(configID, timePeriod.apiValue, 5)
        val callback = RestApi.ResultCallback<GtfsInfoResponse>()
        RestApi.getGtfsInfo(request, callback)

        val response = callback.result
        val requestError = callback.error
        if (requestError == null) {
            if (response != null) {
                val gtfsInfo = AppPreferences.gtfsInfo
                val checkSum = gtfsInfo.checkSum
                val updateNeeded = isUpdateNeeded(checkSum, response.checksum)
                val gtfsCreatedDate = response.created
                val startDownload = updateNeeded && autoDownload
                checksumChanged = updateNeeded

                // The sync date is updated on every successful response, whether or not an update
                // is due.
                AppPreferences.updateGtfsInfo { it.lastSyncDate = RestApi.currentTimestamp }

                // Passes autoDownload as the second argument, so listeners learn whether a
                // download was allowed, while updateNeeded tells them whether one is due.
                notifyCheckUpdated(updateNeeded, autoDownload, gtfsCreatedDate)

                if (startDownload) {
                    downloadDatabase(forceDownload, response)
                }
            }
        } else {
            delay(250)
            listener?.onError2(requestError, autoDownload)
            ConnectionEvents.notifyListeners { it.onError2(requestError, autoDownload) }
        }
    }

    private fun notifyCheckUpdated(updateNeeded: Boolean, startDownload: Boolean, createdDate: String) {
        listener?.onVersionChecked(updateNeeded, startDownload, createdDate)
        ConnectionEvents.notifyListeners { it.onVersionChecked(updateNeeded, startDownload, createdDate) }
    }

    /**
     * Takes milliseconds as an Int and widens them for the coroutine delay.
     */
    private suspend fun delay(delay: Int) = kotlinx.coroutines.delay(delay.toLong())

    /**
     * Runs on the IO dispatcher. A failed precondition logs, notifies disconnection and fails; a
     * null appUpdates or a missing action fails silently. An unknown action string skips every
     * branch and still succeeds.
     */
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            val preconditionMet = WorkPrecondition.of(AppContext.getContextWrapper()).isMet()

            val update = AppPreferences.appUpdates
            if (!preconditionMet) {
                FlowHelper.logAction(FlowHelper.ActionType.GTFS_AUTO_CHECK_FAILED)
                ConnectionEvents.notifyDisconnected()
                return@withContext Result.failure()
            }

            if (update == null) {
                return@withContext Result.failure()
            }

            val action = inputData.getString("KEY_ACTION") ?: return@withContext Result.failure()
            val isUserTrigger = inputData.getBoolean("KEY_USER_TRIGGER", false)
            val forceForeground = inputData.getBoolean("KEY_FORCE_FOREGROUND", false)
            val transparentOnNothing = inputData.getBoolean("KEY_TRANSPARENT", false)

            LogFacade.info({ "GtfsDatabaseWorker" }) { "action => '$action'" }

            // Promotes to the foreground when forced or when the app is in the background; the
            // presenter becomes the listener only in that case.
            if (forceForeground || ForegroundProvider.isBackground()) {
                // The presenter's notification creates its channel when it is made.
                val notifier = DatabaseUpdatePresenter()
                notifier.show()

                val notificationInfo = notifier.build()
                // setForeground is called before any network work starts.
                setForeground(notificationInfo)
                listener = notifier
            }

            when (action) {
                "CHECK_ONLY" -> {
                    if (isUserTrigger) {
                        FlowHelper.logAction(FlowHelper.ActionType.GTFS_CHECK_REQUESTED_USER)
                    } else {
                        FlowHelper.logAction(FlowHelper.ActionType.GTFS_CHECK_REQUESTED_AUTO)
                    }

                    startCheckDatabase(false, false)
                }

                "DOWNLOAD_NORMAL" -> {
                    if (isUserTrigger) {
                        FlowHelper.logAction(FlowHelper.ActionType.GTFS_DOWNLOAD_REQUESTED_USER)
                    } else {
                        FlowHelper.logAction(FlowHelper.ActionType.GTFS_DOWNLOAD_REQUESTED_AUTO)
                    }

                    startCheckDatabase(true, false)
                }

                "DOWNLOAD_FORCE" -> {
                    if (isUserTrigger) {
                        FlowHelper.logAction(FlowHelper.ActionType.GTFS_DOWNLOAD_FORCE_USER)
                    } else {
                        FlowHelper.logAction(FlowHelper.ActionType.GTFS_DOWNLOAD_FORCE_AUTO)
                    }

                    startCheckDatabase(true, true)
                }
            }

            // In transparent mode the worker finishes without the closing delay when nothing changed.
            if (transparentOnNothing && !checksumChanged && !downloadSucceeded) {
                // Example: a daily run finding the same checksum returns at once. A run where the
                // checksum changed or a download succeeded waits the full 10 000 ms.
                delayMillis = 0
            }

            kotlinx.coroutines.delay(delayMillis)

            // Success is returned even after download or API errors; those reach callers only
            // through the listeners.
            return@withContext Result.success()
        }
    }
}
