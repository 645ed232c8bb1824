package notification

import androidx.annotation.StringRes
import hu.hd.jalterix.R

/**
 * The app's notifications: each has its own id and channel.
 */
enum class NotificationItem(val id: Int, val channelId: String, @param:StringRes val channelName: Int) {
    /** The timetable database's check and download, run by the worker in the foreground. */
    DATABASE(3001, "gtfs_database", R.string.update_app_title)
}
