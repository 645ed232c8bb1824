/*
 * Date checks on Calendar values for showing departures. Each day check copies the receiver with
 * dayStart, clears its time and compares it with DateUtils.calendar(), which is today at midnight,
 * so the receiver is never changed. The time checks compare raw milliseconds with the system
 * clock. isServiceDay stretches today into the early hours of tomorrow, for trips that run past
 * midnight.
 */
package app.calendar

import app.maps.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Departures within this many minutes from now are "soon". */
private const val SOON_MINUTES = 10L

/** A service day runs on past midnight until this hour of the next day (GTFS times over 24:00). */
private const val SERVICE_DAY_END_HOUR = 4

private fun Calendar.dayStart(): Calendar = DateUtils.calendarFromMillis(timeInMillis).apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** Falls on today's date. */
fun Calendar.isToday(): Boolean = dayStart() == DateUtils.calendar()

/** Falls on tomorrow's date. */
fun Calendar.isTomorrow(): Boolean = dayStart() == DateUtils.calendar().apply { add(Calendar.DAY_OF_MONTH, 1) }

/** Falls on a day after today. */
fun Calendar.isFuture(): Boolean = dayStart().after(DateUtils.calendar())

/** Earlier than now. */
fun Calendar.hasPassed(): Boolean = timeInMillis < System.currentTimeMillis()

/** Not yet passed, and at most [SOON_MINUTES] minutes away. */
fun Calendar.isSoon(): Boolean {
    val millisLeft = timeInMillis - System.currentTimeMillis()
    // Both ends count: a departure at this very millisecond is soon, but one 10 minutes and 1 ms
    // away is not.
    return millisLeft >= 0 && millisLeft <= TimeUnit.MINUTES.toMillis(SOON_MINUTES)
}

/** Within today's service day: from today 00:00 until [SERVICE_DAY_END_HOUR] o'clock tomorrow. */
fun Calendar.isServiceDay(): Boolean {
    val start = DateUtils.calendar()
    val end = DateUtils.calendar().apply {
        add(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, SERVICE_DAY_END_HOUR)
    }
    // A time counts from today 00:00 up to but not including tomorrow 04:00: tomorrow 03:59 is in,
    // 04:00 is out.
    return !before(start) && before(end)
}

/** The time of day as "HH:mm". */
fun Calendar.formatDate(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(time)
