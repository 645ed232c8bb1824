/*
 * Extends NotificationCompat.Builder with setters that take string resources, with activity and
 * broadcast intents, and with a post that shows the notification under the item's id. from creates
 * the item's channel before it makes the builder, since the builder is tied to that channel id.
 */
package notification

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.context.AppContext

/**
 * The builder of one [NotificationItem]'s notification, on the item's channel; [post] shows it
 * as it stands.
 */
class Notification private constructor(private val context: Context, private val item: NotificationItem) :
    NotificationCompat.Builder(context, item.channelId) {

    /**
     * Serves both as the notification id and as the tap intent's request code, so each item has
     * its own tap PendingIntent and posting again replaces its notification.
     */
    val id: Int
        get() = item.id

    //region String resources
    fun setContentTitle(@StringRes title: Int): Notification = apply { setContentTitle(context.getString(title)) }

    fun setSubText(@StringRes text: Int): Notification = apply { setSubText(context.getString(text)) }
    //endregion

    //region Intents
    /** A tap opens [activity] with [arguments] as its extras. */
    fun setContentIntent(activity: Class<out Activity>, arguments: Bundle?): Notification = apply {
        val intent = Intent(context, activity).apply { arguments?.let { putExtras(it) } }
        // With FLAG_UPDATE_CURRENT, a second call for the same item replaces the extras of the
        // earlier PendingIntent rather than keeping the old ones.
        setContentIntent(PendingIntent.getActivity(context, id, intent, FLAGS))
    }

    /** A button labelled [label] that sends the broadcast [intent]; each action has its own request code. */
    fun addAction(intent: Intent, @StringRes label: Int): Notification = apply {
        // The request code is the action's hash, so actions with the same action string share one
        // PendingIntent and the last one's extras win.
        addAction(0, context.getString(label), PendingIntent.getBroadcast(context, intent.action.hashCode(), intent, FLAGS))
    }
    //endregion

    /** Shows the notification as it stands; where notifications are turned off, the system drops it. */
    @SuppressLint("MissingPermission")
    fun post() = NotificationManagerCompat.from(context).notify(id, build())

    companion object {
        private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        /** The builder of [item]'s notification; its channel is created first (Android 8 and later). */
        fun from(item: NotificationItem): Notification {
            val context = AppContext.applicationContext
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists keeps its importance, so repeated calls
                // leave the user's settings as they are.
                val channel = NotificationChannel(item.channelId, context.getString(item.channelName), NotificationManager.IMPORTANCE_LOW)
                context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            }
            return Notification(context, item)
        }
    }
}
