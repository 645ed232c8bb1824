package time

import java.util.Calendar

/**
 * A new [Calendar] set to [millis] (epoch milliseconds), in the default time zone.
 */
fun toCalendar(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }
