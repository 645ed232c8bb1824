/*
 * Exposes the Calendar extension checks as static methods for Java callers, and formats a day with
 * the month first.
 */
package dates

import app.calendar.isFuture
import app.calendar.isToday
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Date checks for the Java schedule classes. */
object CalendarPredicates {
    @JvmStatic
    fun isToday(calendar: Calendar): Boolean = calendar.isToday()

    /**
     * Holds when isToday or isFuture holds; isFuture is only asked when isToday is false.
     */
    @JvmStatic
    fun isTodayOrLater(calendar: Calendar): Boolean = calendar.isToday() || calendar.isFuture()

    /** The day as "MM. dd.", the short form the route screens label dates with. */
    @JvmStatic
    fun getSimpleDateFinal(calendar: Calendar): String =
        SimpleDateFormat("MM. dd.", Locale.getDefault()).format(calendar.time)
}
