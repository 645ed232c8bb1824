package app.receivers

import app.broadcast.BroadcastReceiverBase
import android.annotation.SuppressLint
import android.content.Intent
import app.maps.DateUtils
import java.text.SimpleDateFormat

/**
 * A receiver that listens for changes in the system's date and time.
 *
 * This receiver monitors [Intent.ACTION_TIME_TICK], [Intent.ACTION_DATE_CHANGED], and
 * [Intent.ACTION_TIMEZONE_CHANGED] to detect when the system time or date is updated.
 * It notifies all registered listeners with the new timestamp and formatted date/time string.
 */
@SuppressLint("SimpleDateFormat")
object DateTimeReceiver : BroadcastReceiverBase<DateTimeReceiver.DateTimeListener>(true) {
    @JvmField
    val instance: DateTimeReceiver = this

    /**
     * Interface for receiving callbacks when the system date or time changes.
     *
     * Implementations can handle updates related to minute ticks or date changes.
     */
    interface DateTimeListener {
        /**
         * Called when the system time or date changes.
         *
         * @param newTimestampt The new timestamp in milliseconds since epoch.
         * @param dateFormatted The date formatted as "yyyy-MM-dd".
         * @param timeFormatted The time formatted as "HH:mm:ss".
         * @param type The type of change that occurred.
         */
        fun onDateTimeChanged(newTimestampt: Long, dateFormatted: String, timeFormatted: String, type: ChangeType)

        /**
         * Types of time/date changes that can occur.
         */
        enum class ChangeType {
            /**
             * Indicates a periodic minute update (e.g., [Intent.ACTION_TIME_TICK]).
             */
            TIME_TICK,

            /**
             * Indicates that the system date has changed (e.g., [Intent.ACTION_DATE_CHANGED]).
             */
            DATE_CHANGE,

            /**
             * Any other change, such as a time zone change.
             */
            ANY
        }
    }


    /**
     * Registers the intent actions to be monitored for date and time changes.
     *
     * This method adds actions for [Intent.ACTION_TIME_TICK], [Intent.ACTION_DATE_CHANGED]
     * and [Intent.ACTION_TIMEZONE_CHANGED].
     */
    override fun registerActions() {
        addActions(
            Intent.ACTION_TIME_TICK,
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED
        )
        super.registerActions()
    }

    /**
     * Handles incoming broadcast intents related to date and time changes.
     *
     * Nothing is done when there are no subscribers. Otherwise this method determines the
     * type of time/date change based on the [action] string, retrieves the current system
     * time, formats the date and time strings, and notifies all registered listeners.
     *
     * @param intent The received [Intent] containing broadcast data.
     * @param action The specific action string indicating the type of change (e.g., TIME_TICK,
     *               DATE_CHANGED, TIMEZONE_CHANGED).
     */
    override fun handleIntent(intent: Intent, action: String) {
        // With no listeners, the timestamp is never read and nothing is formatted.
        if (!hasSubscribers()) return

        // ANY is the default, so ACTION_TIMEZONE_CHANGED and any other action fall through to it.
        var type = DateTimeListener.ChangeType.ANY
        when (action) {
            Intent.ACTION_TIME_TICK -> {
                type = DateTimeListener.ChangeType.TIME_TICK
            }
            Intent.ACTION_DATE_CHANGED -> {
                type = DateTimeListener.ChangeType.DATE_CHANGE
            }
            else -> {

            }
        }
        // One timestamp is read once and shared, so every listener gets the same instant, and the
        // date and time strings agree with it.
        val timestamp = System.currentTimeMillis()
        val cal = DateUtils.createTimeCleanedCalendar()
        cal.timeInMillis = timestamp

        // New formatters are built on every call and use the default time zone at that moment, so
        // a time zone change shows up in the next broadcast. No formatter instance is shared
        // between threads.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd")
        val dateFormatted = dateFormatter.format(cal.time)

        val timeFormatter = SimpleDateFormat("HH:mm:ss")
        val timeFormatted = timeFormatter.format(cal.time)

        forEach { listener ->
            listener.onDateTimeChanged(timestamp, dateFormatted, timeFormatted, type)
        }
    }
}
