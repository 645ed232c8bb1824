package app.notify

import androidx.work.ForegroundInfo
import notification.Notification
import notification.NotificationItem
import app.device.AndroidVersion

abstract class NotificationController(item: NotificationItem) {
    private val notification = Notification.from(item)

    protected val notificationValue: Notification
        get() = notification

    fun build(): ForegroundInfo {
        // On versions below Oreo passes the flag value 1073741824; otherwise passes 0.
        return ForegroundInfo(notification.id, notification.build(),
            if (AndroidVersion.isBelowOreo) 1073741824 else 0)
    }

    fun show() = onShow(notification)

    fun cancel() = notification.cancel()

    protected abstract fun onShow(notification: Notification)
}
