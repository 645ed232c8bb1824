/*
 * Calendar factories and yyyyMMdd day keys for the timetable. Every calendar comes from
 * newCalendar, in the device's default time zone. Keys are formatted with Locale.US, so their
 * digits stay ASCII and parse as an Int. Many members are aliases of todayNumber or newCalendar.
 */
package app.maps

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Calendars and date keys for the timetable. A date key is the day as a yyyyMMdd number
 * (20240131), the form the GTFS database stores dates in.
 */
object DateUtils {
    private const val DATE_KEY_FORMAT = "yyyyMMdd"

    //region Calendars
    /** A calendar at the current moment. */
    @JvmStatic
    fun newCalendar(): Calendar = Calendar.getInstance()

    fun getCalendar(): Calendar = newCalendar()

    /** Today at 00:00:00.000, so two of them compare equal during the same day. */
    fun calendar(): Calendar = createTimeCleanedCalendar()

    fun createTimeCleanedCalendar(): Calendar = newCalendar().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * A new calendar set to the given instant, in the default zone.
     */
    fun calendarFromMillis(millis: Long): Calendar = newCalendar().apply { timeInMillis = millis }

    /** The day of a yyyyMMdd number, at 00:00. */
    fun calendarFromDate(date: Long): Calendar = createTimeCleanedCalendar().apply {
        // Parsing is lenient by default, so a key with day 32 rolls into the next month. A value
        // that cannot be parsed throws. The parsed date already sits at midnight.
        time = SimpleDateFormat(DATE_KEY_FORMAT, Locale.US).parse(date.toString())!!
    }

    /**
     * Midnight of the key's day, in epoch milliseconds.
     */
    fun millisFromDate(date: Long): Long = calendarFromDate(date).timeInMillis
    //endregion

    //region Date keys
    fun todayNumber(): Int = formatDay("").toInt()

    @JvmStatic
    fun todayDateKey(): Int = todayNumber()

    fun currentDayValue(): Int = todayNumber()

    @JvmStatic
    fun getToday(): Int = todayNumber()

    /** Today in [pattern], or as a yyyyMMdd key when the pattern is empty. */
    fun formatDay(pattern: String): String =
        SimpleDateFormat(pattern.ifEmpty { DATE_KEY_FORMAT }, Locale.US).format(newCalendar().time)

    /** The day of [millis] in [pattern], or as a yyyyMMdd key when the pattern is empty. */
    fun getDateByTimestampt(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern.ifEmpty { DATE_KEY_FORMAT }, Locale.US).format(calendarFromMillis(millis).time)
    //endregion

    fun currentHour(): Int = newCalendar()[Calendar.HOUR_OF_DAY]

    fun currentMinute(): Int = newCalendar()[Calendar.MINUTE]

    /**
     * The date as "MM. dd.", with the year in front when [withYear], the time ("HH:mm") after it
     * when [withTime] and the seconds too when [withSeconds].
     */
    fun formatDate(calendar: Calendar, withYear: Boolean, withTime: Boolean, withSeconds: Boolean): String {
        // With year and time but no seconds, the pattern is yyyy. MM. dd. HH:mm. withSeconds
        // counts only together with withTime. The default locale is used here, unlike for the
        // keys.
        var pattern = if (withYear) "yyyy. MM. dd." else "MM. dd."
        if (withTime) pattern += if (withSeconds) " HH:mm:ss" else " HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
    }

    /** Index of the calendar nearest to now, in either direction, or -1 for none. */
    @JvmStatic
    fun indexOfClosest(calendars: List<Calendar>?): Int {
        val now = System.currentTimeMillis()
        // minByOrNull keeps the first minimum, so on a tie the lower index wins; null or empty
        // input gives -1.
        return calendars?.indices?.minByOrNull { Math.abs(calendars[it].timeInMillis - now) } ?: -1
    }
}
