package notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ForegroundInfo
import app.context.AppContext
import app.settings2.ExtendedDownloadListener
import hu.hd.jalterix.service.api.new2.api.ApiError

/**
 * The notification of a GTFS database run that goes on in the foreground: the worker shows it,
 * hands its [ForegroundInfo] to WorkManager and reports each step to it.
 */
class DownloadNotifier : ExtendedDownloadListener {
    private val context: Context = AppContext.applicationContext
    private val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
        .setOnlyAlertOnce(true)

    //region Notification
    fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    fun showNotification() = update { setOngoing(true).setProgress(0, 0, true) }

    fun getForegroundInfo(): ForegroundInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else ForegroundInfo(NOTIFICATION_ID, builder.build())

    /**
     * Notifications may be turned off for the app; the run goes on without them.
     */
    @SuppressLint("MissingPermission")
    private fun update(block: NotificationCompat.Builder.() -> Unit) {
        builder.block()
        val manager = NotificationManagerCompat.from(context)
        if (manager.areNotificationsEnabled()) manager.notify(NOTIFICATION_ID, builder.build())
    }

    private fun finish(text: String?) = update { setOngoing(false).setProgress(0, 0, false).setContentText(text) }

    private fun finish(error: ApiError) = finish(context.getString(error.error))
    //endregion

    //region ExtendedDownloadListener
    override fun onStart2() = showNotification()

    override fun onReady(autoDownload: Boolean) = showNotification()

    override fun onError2(error: ApiError, autoDownload: Boolean) = finish(error)

    override fun onVersionChecked(available: Boolean, autoDownload: Boolean, created: String) = finish(created)

    override fun onComplete() = update { setProgress(100, 0, false) }

    override fun onProgress(percent: Int, contentLength: Long) =
        update { setProgress(100, percent, false).setContentText("$percent%") }

    override fun onResume2() = update { setProgress(0, 0, true) }

    override fun onIdle() = update { setProgress(100, 60, false) }

    override fun onPause2() = finish(null as String?)

    override fun onCancel() = finish(null as String?)

    override fun onConnectionError(error: ApiError) = finish(error)

    override fun onApiError(error: ApiError) = finish(error)
    //endregion

    companion object {
        private const val CHANNEL_ID = "gtfs_database"
        private const val NOTIFICATION_ID = 3001
    }
}
