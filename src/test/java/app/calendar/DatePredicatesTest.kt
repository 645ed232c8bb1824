/*
 * Tests the Calendar predicates and the DateUtils date-number conversions against the current
 * clock. inMinutes offsets the present moment by minutes. inDays moves the calendar by days and
 * sets the hour.
 */
package app.calendar

import app.maps.DateUtils
import dates.CalendarPredicates
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DatePredicatesTest {
    private fun inMinutes(minutes: Int) = DateUtils.newCalendar().apply { add(Calendar.MINUTE, minutes) }
    private fun inDays(days: Int, hour: Int) = DateUtils.calendar().apply {
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, hour)
    }

    @Test
    fun todayAndTomorrowFollowTheCalendarDay() {
        assertTrue(inDays(0, 23).isToday())
        assertFalse(inDays(1, 0).isToday())
        assertTrue(inDays(1, 0).isTomorrow())
        assertFalse(inDays(2, 0).isTomorrow())
        assertTrue(inDays(1, 12).isFuture())
        assertTrue(CalendarPredicates.isTodayOrLater(inDays(0, 0)))
        assertFalse(CalendarPredicates.isTodayOrLater(inDays(-1, 23)))
    }

    @Test
    fun passedAndSoonCompareWithNow() {
        assertTrue(inMinutes(-1).hasPassed())
        assertFalse(inMinutes(1).hasPassed())
        assertTrue(inMinutes(5).isSoon())
        // "Soon" includes 5 minutes ahead but not 30, and never the past.
        assertFalse(inMinutes(30).isSoon())
        assertFalse(inMinutes(-5).isSoon())
    }

    @Test
    fun serviceDayRunsPastMidnightUntilFour() {
        // Today's service day runs from midnight to 04:00 the next day: 03:00 tomorrow counts,
        // 04:00 does not, and late yesterday does not.
        assertTrue(inDays(0, 0).isServiceDay())
        assertTrue(inDays(1, 3).isServiceDay())
        assertFalse(inDays(1, 4).isServiceDay())
        assertFalse(inDays(-1, 23).isServiceDay())
    }

    @Test
    fun dateKeysAreYearMonthDayNumbers() {
        val today = DateUtils.calendar()
        // Year Y, month M and day D give Y*10000 + M*100 + D; Calendar months start at 0, hence
        // the +1.
        val key = today[Calendar.YEAR] * 10000 + (today[Calendar.MONTH] + 1) * 100 + today[Calendar.DAY_OF_MONTH]
        assertEquals(key, DateUtils.todayNumber())
        // millisFromDate must turn the key back into the same instant DateUtils.calendar() gives
        // for today.
        assertEquals(today.timeInMillis, DateUtils.millisFromDate(key.toLong()))
    }
}
