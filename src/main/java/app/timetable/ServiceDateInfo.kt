/*
 * Holds one day's trip summary for a route: the trip count and the first arrival and last
 * departure time strings, with the date as a yyyymmdd integer. The derived values are the full-day
 * flag, the Calendars and the HH:mm short forms. Each is computed by a lazy delegate on first
 * access and cached for later reads. Equality and hash use the date alone, so two infos for the
 * same day with different counts are equal.
 */
package app.timetable

import app.maps.DateUtils
import app.model.SerializableBase
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * route tripek kozul, adott napi info.
 */
class ServiceDateInfo(
        /** yyyymmdd */
        val date: Int,
        val tripCount: Int,
        val firstArrTime: String,
        val lastDepTime: String) : SerializableBase() {

    /**
     * Full day means the first arrival starts with "00:00" and the last departure starts with
     * "23:59"; "00:00:00" with "23:59:00" gives true.
     */
    private val fullDayLazy : Lazy<Boolean> = lazy{firstArrTime.startsWith("00:00") && lastDepTime.startsWith("23:59")}
    private val dateCalLazy : Lazy<Calendar> = lazy{this.parseDateCal()}
    private val firstArrCalLazy : Lazy<Calendar> = lazy{this.parseFirstArrCal()}
    private val lastDepCalLazy : Lazy<Calendar> = lazy{this.parseLastDepCal()}
    private val firstArrShortLazy : Lazy<String> = lazy{this.shortFirstArr()}
    private val lastDepShortLazy : Lazy<String> = lazy{this.shortLastDep()}

    val isFullDay : Boolean
        get() = fullDayLazy.value

    val dateCal : Calendar
        get() = dateCalLazy.value

    val firstArrCal : Calendar
        get() = firstArrCalLazy.value

    val lastDepCal : Calendar
        get() = lastDepCalLazy.value

    val firstArrShort : String
        get() = firstArrShortLazy.value

    val lastDepShort : String
        get() = lastDepShortLazy.value

    private fun parseDateCal() : Calendar{
        val cal = DateUtils.newCalendar()
        cal.time = SimpleDateFormat("yyyyMMdd").parse(date.toString())
        return cal
    }

    private fun parseFirstArrCal() : Calendar{
        val cal = DateUtils.newCalendar()
        // The date digits and firstArrTime are joined with no separator, so the pattern is
        // yyyyMMdd followed directly by HH:mm:ss.
        cal.time = SimpleDateFormat("yyyyMMddHH:mm:ss").parse(date.toString() + firstArrTime)
        return cal
    }

    private fun parseLastDepCal() : Calendar{
        val cal = DateUtils.newCalendar()
        cal.time = SimpleDateFormat("yyyyMMddHH:mm:ss").parse(date.toString() + lastDepTime)
        return cal
    }

    private fun shortFirstArr() : String {
        // The time string needs at least five characters or substring throws; "08:10:00" gives
        // "08:10".
        return firstArrTime.substring(0, 5) //08:10
    }

    private fun shortLastDep() : String {
        return lastDepTime.substring(0, 5) //08:10
    }

    override fun equals(other: Any?): Boolean {
        return other is ServiceDateInfo && date == other.date
    }

    override fun hashCode(): Int {
        return date.hashCode()
    }

    override fun toString(): String {
        return "ServiceDateInfo(date=$date, tripCount=$tripCount, firstArrTime=$firstArrTime, lastDepTime=$lastDepTime)"
    }
}
