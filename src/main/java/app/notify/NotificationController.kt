package app.notify

import android.content.pm.ServiceInfo
import androidx.work.ForegroundInfo
import notification.Notification
import notification.NotificationItem
import app.device.AndroidVersion

abstract class NotificationController(item: NotificationItem) {
    protected val notification = Notification.from(item)

    protected val notificationValue: Notification
        get() = notification

    fun build(): ForegroundInfo {
        // On versions below Oreo passes the special-use service type; otherwise passes 0.
        return ForegroundInfo(notification.id, notification.build(),
            if (AndroidVersion.isBelowOreo) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0)
    }

    fun show() = onShow(notification)

    /**
     * Every state of a presenter ends here: the notification is posted as the state set it.
     */
    fun post() = notification.post()

    protected abstract fun onShow(notification: Notification)
}
