/*
 * Models one stop time of a trip, optionally overlaid with a realtime prediction, and turns it
 * into time checks and display text. Raw hour, minute and second integers come in through the
 * constructor or setters. initCalendars turns them into Calendar objects for the request day, the
 * schedule and the prediction, and most timing queries read those calendars rather than the raw
 * fields. The "effective" accessors prefer the prediction and fall back to the schedule.
 * formatStatus, getArrivalLabel and formatRelativeTime build localized strings from resource IDs
 * on top of them. Calendars change only when initCalendars runs, so setRealtime and any time
 * setters must come before it to reach calendar-based queries.
 */
package app.timetable

import app.calendar.formatDate
import app.calendar.hasPassed
import app.calendar.isFuture
import app.calendar.isServiceDay
import app.calendar.isSoon
import app.calendar.isToday
import app.calendar.isTomorrow
import app.context.AppContext
import format.TimeFormatter
import app.maps.DateUtils
import app.model.SerializableBase
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Date integers are parsed as yyyyMMdd digits, and a time component of -1 marks that time as
 * absent.
 */
class StopTime(

    private val requestDate: Int,
    private val date: Int,
    private val tripID: String,
    private val serviceID: String,
    private val stopKey: Int,
    private val stopID: String,
    private val stopSetID: Int,
    private val sequence: Int,
    private val shapeID: Int,
    private var departureHour: Int,
    private var departureMinute: Int,
    private var departureSecond: Int,
    private var arrivalHour: Int,
    private var arrivalMinute: Int,
    private var arrivalSecond: Int,
    private var predictedDepartureHour: Int?,
    private var predictedDepartureMinute: Int?,
    private var predictedDepartureSecond: Int?,
    private var predictedArrivalHour: Int?,
    private var predictedArrivalMinute: Int?,
    private var predictedArrivalSecond: Int?,
    private var headsign: String?,
    private val description: String?,
    private val garage: Boolean?,
    private val bikesAllowed: Boolean?,
    private val wheelchairAccessible: Boolean?,
    private val boardingDoor: Boolean?

) : SerializableBase() {

    /**
     * Gates the predicted ranges, the predicted time texts and the delay and early/late checks;
     * while false, those return null even if predicted fields hold values.
     */
    private var realtime = false
    /**
     * Assigned only by initCalendars, at 00:00:00 of requestDate; reading requestForToday,
     * isRequestForFuture or getRequestCalendar before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestCalendar: Calendar
    /**
     * Built from date and the scheduled departure fields; stays null when any component is -1 or
     * initCalendars has not run.
     */
    private var scheduledDeparture: Calendar? = null
    private var scheduledArrival: Calendar? = null
    /**
     * Built only when realtime was already true when initCalendars ran and no predicted departure
     * component is -1.
     */
    private var predictedDeparture: Calendar? = null
    private var predictedArrival: Calendar? = null
    private var displayName: String? = null
    private var selected = false
    /**
     * Marked transient so Java serialization skips it, and held weakly so registering does not
     * keep the listener alive; after deserialization it is null until set again.
     */
    @Transient
    private var changeListener: WeakReference<ChangeListener>? = null

    companion object {

        /**
         * Parses the date digits with the default-locale yyyyMMdd pattern into a fresh calendar,
         * then overwrites hour, minute and second; digits that do not fit the pattern make parse
         * throw ParseException.
         */
        @JvmStatic
        private fun buildCalendar(date: Int, time: Triple<Int, Int, Int>): Calendar {
            val unformatted = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val calendar = DateUtils.newCalendar()
            val parsed = unformatted.parse(date.toString())
            calendar.time = parsed
            calendar[Calendar.HOUR_OF_DAY] = time.first
            calendar[Calendar.MINUTE] = time.second
            calendar[Calendar.SECOND] = time.third
            return calendar
        }
    }

    /**
     * predictedDepartureTimeText is null whenever realtime is false, so the scheduled text is
     * shown then.
     */
    val effectiveDepartureTime: String
        get() = predictedDepartureTimeText ?: departureTimeText

    /**
     * Unlike the text properties, this falls back only when the predicted hour is null and ignores
     * the realtime flag, so a stored predicted hour wins even while realtime is false.
     */
    val effectiveDepartureHour: Int
        get() = predictedDepartureHour ?: departureHour

    val effectiveDepartureMinute: Int
        get() = predictedDepartureMinute ?: departureMinute

    val effectiveDepartureMinuteText: String
        get() = predictedDepartureMinuteText ?: departureMinuteText

    val effectiveArrivalTime: String
        get() = predictedArrivalTimeText ?: arrivalTimeText

    /**
     * Both calendars may be null; most callers here treat that as false, but isPast and the
     * minutesTo methods require a value.
     */
    val effectiveDepartureCalendar: Calendar?
        get() = predictedDeparture ?: scheduledDeparture

    val effectiveArrivalCalendar: Calendar?
        get() = predictedArrival ?: scheduledArrival

    val departureTimeText: String
        get() = departureHourText + ":" + departureMinuteText

    /**
     * For example arrival 7, -1, 0 yields null, so initCalendars leaves scheduledArrival null.
     */
    val arrivalTimeRange: Triple<Int, Int, Int>?
        get() = Triple(arrivalHour, arrivalMinute, arrivalSecond).nullIfInvalid()

    val arrivalTimeText: String
        get() = arrivalHourText + ":" + arrivalMinuteText

    /**
     * With realtime true, every predicted departure component must be non-null or the !! throws
     * NullPointerException; a -1 component still yields null.
     */
    val predictedDepartureRange: Triple<Int, Int, Int>?
        get() = if (realtime) Triple(predictedDepartureHour!!, predictedDepartureMinute!!, predictedDepartureSecond!!).nullIfInvalid() else null

    val predictedArrivalRange: Triple<Int, Int, Int>?
        get() = if (realtime) Triple(predictedArrivalHour!!, predictedArrivalMinute!!, predictedArrivalSecond!!).nullIfInvalid() else null

    val predictedDepartureTimeText: String?
        get() = if (realtime) predictedDepartureHourText + ":" + predictedDepartureMinuteText else null

    val predictedArrivalTimeText: String?
        get() = if (realtime) predictedArrivalHourText + ":" + predictedArrivalMinuteText else null

    val arrivalHourText: String
        get() = TimeFormatter.formatTimeUnit(arrivalHour)

    val arrivalMinuteText: String
        get() = TimeFormatter.formatTimeUnit(arrivalMinute)

    val departureHourText: String
        get() = TimeFormatter.formatTimeUnit(departureHour)

    val departureMinuteText: String
        get() = TimeFormatter.formatTimeUnit(departureMinute)

    val predictedDepartureHourText: String?
        get() = if (predictedDepartureHour != null) TimeFormatter.formatTimeUnit(predictedDepartureHour!!) else null

    val predictedDepartureMinuteText: String?
        get() = if (predictedDepartureMinute != null) TimeFormatter.formatTimeUnit(predictedDepartureMinute!!) else null

    val predictedArrivalHourText: String?
        get() = if (predictedArrivalHour != null) TimeFormatter.formatTimeUnit(predictedArrivalHour!!) else null

    val predictedArrivalMinuteText: String?
        get() = if (predictedArrivalMinute != null) TimeFormatter.formatTimeUnit(predictedArrivalMinute!!) else null

    val delayMinutes: Int?
        get() {
            if (!realtime)
                return null
            // Needs both predicted and scheduled departure calendars when realtime is true, and
            // TimeUnit truncates toward zero, so a 90-second gap counts as 1 minute.
            val delayMillis: Long = predictedDeparture!!.timeInMillis - scheduledDeparture!!.timeInMillis
            var delayMinutes: Long = TimeUnit.MILLISECONDS.toMinutes(delayMillis)
            if (predictedDeparture!!.after(scheduledDeparture))
                delayMinutes = Math.abs(delayMinutes)
            else
                delayMinutes *= -1
            return delayMinutes.toInt()
        }

    /**
     * Throws if initCalendars has not run, since requestCalendar is lateinit.
     */
    val requestForToday: Boolean
        get() = requestCalendar!!.isToday()

    val isRequestForFuture: Boolean
        get() = requestCalendar!!.isFuture()

    /**
     * True when the effective departure falls on the current date per isToday; a null calendar
     * counts as false.
     */
    val isDepartingNow: Boolean
        get() = effectiveDepartureCalendar?.isToday() ?: false

    val isServiceToday: Boolean
        get() = effectiveDepartureCalendar?.isServiceDay() ?: false

    /**
     * Compares hour and minute only, so a prediction differing only in seconds still matches;
     * comparing Int? with Int is by value.
     */
    val isPredictionMatchingSchedule: Boolean?
        get() {
            if (!realtime)
                return null
            return predictedDepartureHour == departureHour && predictedDepartureMinute == departureMinute
        }

    /**
     * Equal calendars make both this and isPredictedLate false, and a null scheduledDeparture also
     * gives false, because Calendar.before and after return false for a non-Calendar argument.
     */
    val isPredictedEarly: Boolean?
        get() {
            if (!realtime)
                return null
            return predictedDeparture!!.before(scheduledDeparture)
        }

    val isPredictedLate: Boolean?
        get() {
            if (!realtime)
                return null
            return predictedDeparture!!.after(scheduledDeparture)
        }

    /**
     * True when the effective departure calendar is tomorrow per isTomorrow; getArrivalLabel and
     * formatStatus use it for next-day departures.
     */
    val isArrivingNow: Boolean
        get() = effectiveDepartureCalendar?.isTomorrow() ?: false

    val isDepartingSoon: Boolean
        get() = effectiveDepartureCalendar?.isSoon() ?: false

    val isUpcoming: Boolean
        get() {
            val isUpcoming: (Calendar) -> Boolean = { cal ->
                cal.timeInMillis > System.currentTimeMillis()
            }
            // Not upcoming when both effective calendars are null, for example when the scheduled
            // time has a -1 component and there is no prediction.
            return effectiveDepartureCalendar?.let(isUpcoming) ?: false
        }

    val isArrivingSoon: Boolean
        get() {
            // Picks the predicted calendar when realtime is on, otherwise the scheduled one, and
            // that calendar must not be null.
            val minutesTillDeparture = if (realtime) minutesToPredictedDeparture() else minutesToScheduledDeparture()
            // The window is 0 to 10 minutes inclusive on today or tomorrow, so 10 qualifies and 11
            // does not.
            return (isDepartingNow || isArrivingNow) && minutesTillDeparture >= 0 && minutesTillDeparture <= 10
        }

    /**
     * Inclusive bounds on the hour only: 8:59 counts, 9:00 does not.
     */
    val isRushHour: Boolean
        get() = effectiveDepartureHour in 5.. 8

    /**
     * 22:59 counts, while 23:00 and 5:59 do not.
     */
    val isDaytime: Boolean
        get() = effectiveDepartureHour in 6.. 22

    /**
     * Compares only the minute of the hour, so a 7:15 departure also matches when the clock reads
     * 9:15.
     */
    val isMinuteMatching: Boolean
        get() = effectiveDepartureMinute == Calendar.getInstance()[Calendar.MINUTE]

    /**
     * With checkToday false only the hour of day is compared, so a departure on another day also
     * matches.
     */
    fun isHourMatching(checkToday: Boolean): Boolean {
        val hour: Int = effectiveDepartureHour
        return if (checkToday) {
            isDepartingNow && hour == Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        } else {
            hour == Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        }
    }

    // A component of -1 marks the time as missing
    fun Triple<Int, Int, Int>.nullIfInvalid(): Triple<Int, Int, Int>? {
        // Only exactly -1 is rejected; other negative or out-of-range values pass through
        // unchanged.
        return if (toList().contains(-1))
            null
        else
            this
    }

    fun hasHeadsign(): Boolean {
        // Both null and the empty string count as having no headsign.
        return !headsign.isNullOrEmpty()
    }

    override fun equals(other: Any?): Boolean {
        if (other is StopTime)
            return tripID == other.tripID
                    && stopKey == other.stopKey
                    && date == other.date
                    && stopSetID == other.stopSetID
                    && sequence == other.sequence
                    && departureHour == other.departureHour
                    && departureMinute == other.departureMinute
        return false
    }

    override fun hashCode(): Int {
        // Uses the trip ID alone, which keeps equal instances in one bucket because equals
        // requires matching trip IDs; all stop times of one trip collide.
        return tripID.hashCode()
    }

    /**
     * Turns a minute count into "N unit and M unit" text with lowercased localized words; within
     * selects the second resource of each unit pair, the one used for the two-to-three-minute
     * labels below.
     */
    fun formatRelativeTime(afterTime: Int, within: Boolean): String {
        val resources = AppContext.getResources()
        // Returned unchanged when afterTime is zero or negative, since every branch needs a
        // positive amount.
        var result = "-"
        val day: String = resources.getString(if (!within) 2132017297 else 2132017301).lowercase(Locale.getDefault())
        val hour: String = resources.getString(if (!within) 2132017304 else 2132017305).lowercase(Locale.getDefault())
        val minute: String = resources.getString(if (!within) 2132017309 else 2132017310).lowercase(Locale.getDefault())
        val second: String = resources.getString(if (!within) 2132017312 else 2132017313).lowercase(Locale.getDefault())
        val and: String = resources.getString(2132017232).lowercase(Locale.getDefault())
        val minutes = afterTime.toLong()
        // Each value is the full amount in its own unit, not a remainder, so the branches below
        // subtract the larger unit to get the leftover.
        val dDays = TimeUnit.MINUTES.toDays(minutes).toInt()
        var dHours = TimeUnit.MINUTES.toHours(minutes).toInt()
        var dMinutes = TimeUnit.MINUTES.toMinutes(minutes).toInt()
        var dSeconds = TimeUnit.MINUTES.toSeconds(minutes).toInt()

        if (dDays > 0) {
            result = "$dDays $day"
            // Example: 1500 minutes gives dDays 1 and dHours 25, minus 24 leaves 1, so the text
            // reads one day and one hour.
            if (dHours >= 24) {
                dHours -= dDays * 24
            }
            if (dHours > 0) {
                result += " $and ${TimeFormatter.formatAmount(dHours.toString())} $hour"
            }
        } else if (dHours > 0) {
            // Example: 90 minutes gives dHours 1 and dMinutes 90, minus 60 leaves 30, so the text
            // reads one hour and 30 minutes.
            result = "$dHours $hour"
            if (dMinutes >= 60) {
                dMinutes -= dHours * 60
            }
            if (dMinutes > 0) {
                result += " $and ${TimeFormatter.formatAmount(dMinutes.toString())} $minute"
            }
        } else if (dMinutes > 0) {
            // dSeconds is dMinutes times 60 here, so the subtraction leaves 0 and no seconds are
            // appended.
            result = "$dMinutes $minute"
            if (dSeconds >= 60) {
                dSeconds -= dMinutes * 60
            }
            if (dSeconds > 0) {
                result += " $and ${TimeFormatter.formatAmount(dSeconds.toString())} $second"
            }
        } else if (dSeconds > 0) {
            result = "${TimeFormatter.formatAmount(dSeconds.toString())} $second"
        }

        return result
    }

    /**
     * Builds a multi-line status: a prefix line, optional info lines, then the effective departure
     * time. Each raw multi-line string below loses its first and last blank lines to trimIndent,
     * so each adds a newline followed by the departure time.
     */
    fun formatStatus(theSelectedStopIsTerminal: Boolean): String {
        val resources = AppContext.getResources()
        var status = ""
        // With no effective calendar, isUpcoming is false and the else branch runs, showing an
        // empty formatted date.
        if (isUpcoming) {
            val departurePrefix: String = if (theSelectedStopIsTerminal) resources.getString(2132018279) else resources.getString(2132018280)
            val departureTime: String = effectiveDepartureTime
            status += departurePrefix + "\n"

            if (isDepartingNow) {
                if (requestForToday) {
                    // After trimIndent this is the resource text followed by one newline, so the
                    // time lands on the next line.
                    val scheduledPredictedInfo: String = """
                        ${resources.getString(2132017316)}
                        
                        """.trimIndent()
                    status += scheduledPredictedInfo
                }
                status += departureTime
            } else {
                if (isArrivingNow) {
                    status += resources.getString(2132017318)
                    status += """
                    
                    $departureTime
                    """.trimIndent()
                } else {
                    // Reached for upcoming departures that fall neither today nor tomorrow; the
                    // check reads the effective departure calendar.
                    if (isPredictedArrivalPast()) {
                        val arrivalInfo: String = resources.getString(2132017299)
                        status += arrivalInfo
                        status += """
                    
                    $departureTime
                    """.trimIndent()
                    } else {
                        // The formatted date of whichever calendar matches the realtime flag,
                        // lowercased, or empty when that calendar is null.
                        val relativeTime: String = if (realtime) formatPredictedDeparture() else formatScheduledDeparture()
                        status += relativeTime.lowercase(Locale.getDefault())
                        status += """
                    
                    $departureTime
                    """.trimIndent()
                    }
                }
            }
        } else {
            // Not upcoming: a label line, a formatted date line, then the time, with no trailing
            // newline.
            status += resources.getString(2132017786)
            status += "\n"
            val time: String = if (realtime) formatPredictedDeparture() else formatScheduledDeparture()
            status += "$time\n"
            status += effectiveDepartureTime
        }
        return status
    }

    fun formatPredictedDeparture(): String {
        return predictedDeparture?.formatDate() ?: ""
    }

    fun formatScheduledDeparture(): String {
        return scheduledDeparture?.formatDate() ?: ""
    }

    /**
     * Chooses a short label from the minutes until the effective departure; when no branch sets a
     * label, the formatted scheduled departure is returned instead.
     */
    fun getArrivalLabel(isTerminal: Boolean, selectedStopIndex: Int): String {
        val resources = AppContext.getResources()
        var arrivalLabel: String? = null
        val isDeparted = isDepartingNow
        val isArriving = isArrivingNow
        // The chosen calendar must be non-null, since both minutesTo methods dereference it with
        // !!.
        val to = if (realtime) minutesToPredictedDeparture() else minutesToScheduledDeparture()
        val withinNextHour = to <= 120
        // && binds tighter than ||, so any departure today enters, while tomorrow's enter only
        // within 120 minutes.
        if (isDeparted || isArriving && withinNextHour) {
            val isDepartureAtMidnight: Boolean = effectiveDepartureTime.contains("00:00")
            if (isArriving && isDepartureAtMidnight) {
                arrivalLabel = resources.getString(2132017284)
            } else {
                // Reached only for today's departures more than 120 minutes away; picks a
                // time-of-day label.
                if (!withinNextHour) {
                    val departureHour: Int = effectiveDepartureHour
                    val departureMinute: Int = effectiveDepartureMinute
                    // Inside each hour range the extra clause is always true, so only the range
                    // decides. Hour 3 lands in this first band, hour 8 matches no band and gets
                    // the fallback, and hours above 23 reach the last branch.
                    if (departureHour in 3..5 && (departureHour == 5 && departureMinute <= 59 || departureHour <= 5)) {
                        arrivalLabel = resources.getString(2132017281)
                    } else if (departureHour in 6..7 && (departureHour == 7 && departureMinute <= 59 || departureHour <= 7)) {
                        arrivalLabel = resources.getString(2132017285)
                    } else if (departureHour in 9..11 && (departureHour == 11 && departureMinute <= 59 || departureHour <= 11)) {
                        arrivalLabel = resources.getString(2132017283)
                    } else if (departureHour in 12..17 && (departureHour == 17 && departureMinute <= 59 || departureHour <= 17)) {
                        arrivalLabel = resources.getString(2132017280)
                    } else if (departureHour in 18..21 && (departureHour == 21 && departureMinute <= 59 || departureHour <= 21)) {
                        arrivalLabel = resources.getString(2132017282)
                    } else if (departureHour >= 22 || departureHour <= 3) {
                        arrivalLabel = resources.getString(2132017286)
                    }
                } else if (to >= 0) {
                    // Example: 15 minutes gives formatRelativeTime(15, false) plus a lowercased
                    // suffix word; 2 or 3 minutes use the within wording with no suffix.
                    arrivalLabel = if (to >= 4) {
                        "${formatRelativeTime(to, false)} ${resources.getString(2132017306).lowercase(Locale.getDefault())}"
                    } else if (to >= 2) {
                        formatRelativeTime(to, true)
                    } else if (!realtime) {
                        if (selectedStopIndex == 0) {
                            resources.getString(2132017250)
                        } else {
                            resources.getString(2132017238)
                        }
                    } else if (isTerminal) {
                        if (selectedStopIndex == 0) {
                            resources.getString(2132017243)
                        } else {
                            resources.getString(2132017239)
                        }
                    } else if (to == 1) {
                        if (selectedStopIndex == 0) {
                            resources.getString(2132017248)
                        } else {
                            resources.getString(2132017247)
                        }
                    } else {
                        // With realtime on, a non-terminal stop and zero minutes left, the label
                        // follows the current second of the minute. For example, second 40 with
                        // selectedStopIndex 0 takes the 39-to-46 branch, and seconds 26 to 30 fall
                        // to the final else.
                        val seconds = Calendar.getInstance()[Calendar.SECOND]
                        if (seconds >= 47) {
                            resources.getString(2132017244)
                        } else if (seconds >= 39) {
                            if (selectedStopIndex == 0) {
                                resources.getString(2132017253)
                            } else {
                                resources.getString(2132017254)
                            }
                        } else if (seconds >= 34) {
                            resources.getString(2132017252)
                        } else if (seconds >= 31) {
                            resources.getString(2132017242)
                        } else if (seconds < 26) {
                            if (seconds >= 21) {
                                resources.getString(2132017240)
                            } else if (seconds >= 12) {
                                resources.getString(2132017250)
                            } else if (seconds >= 6) {
                                resources.getString(2132017246)
                            } else if (seconds >= 3 && selectedStopIndex > 0) {
                                resources.getString(2132017251)
                            } else {
                                resources.getString(2132017245)
                            }
                        } else {
                            if (selectedStopIndex == 0) {
                                resources.getString(2132017235)
                            } else {
                                resources.getString(2132017234)
                            }
                        }
                    }
                }
            }
        }

        return arrivalLabel ?: formatScheduledDeparture()

    }

    fun isSameTrip(other: Any): Boolean {
        // Looser than equals: only trip IDs are compared, so different stops of one trip match.
        return other is StopTime && tripID.equals(other.tripID)
    }

    fun setRealtime(realtime: Boolean) {
        // Affects calendar-based queries only at the next initCalendars, though the predicted
        // ranges and texts read it at once.
        this.realtime = realtime
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun setDepartureHour(departureHour: Int) {
        // The raw setters leave built calendars untouched; call initCalendars again for
        // calendar-based queries to see the new values.
        this.departureHour = departureHour
    }

    fun setDepartureMinute(departureMinute: Int) {
        this.departureMinute = departureMinute
    }

    fun setDepartureSecond(departureSecond: Int) {
        this.departureSecond = departureSecond
    }

    fun setArrivalHour(arrivalHour: Int) {
        this.arrivalHour = arrivalHour
    }

    fun setArrivalMinute(arrivalMinute: Int) {
        this.arrivalMinute = arrivalMinute
    }

    fun setArrivalSecond(arrivalSecond: Int) {
        this.arrivalSecond = arrivalSecond
    }

    fun setHeadsign(headsign: String?) {
        this.headsign = headsign
    }

    fun setPredictedArrivalHour(predictedArrivalHour: Int?) {
        this.predictedArrivalHour = predictedArrivalHour
    }

    fun setPredictedArrivalMinute(predictedArrivalMinute: Int?) {
        this.predictedArrivalMinute = predictedArrivalMinute
    }

    fun setPredictedDepartureHour(predictedDepartureHour: Int?) {
        this.predictedDepartureHour = predictedDepartureHour
    }

    fun setPredictedDepartureMinute(predictedDepartureMinute: Int?) {
        this.predictedDepartureMinute = predictedDepartureMinute
    }

    fun setPredictedDepartureSecond(predictedDepartureSecond: Int?) {
        this.predictedDepartureSecond = predictedDepartureSecond
    }

    fun setPredictedArrivalSecond(predictedArrivalSecond: Int?) {
        this.predictedArrivalSecond = predictedArrivalSecond
    }

    fun getRequestCalendar(): Calendar {
        // Throws before initCalendars has run.
        return requestCalendar!!
    }

    fun getScheduledDeparture(): Calendar? {
        return scheduledDeparture
    }

    fun getScheduledDepartureRange(): Triple<Int, Int, Int>? {
        // Same -1 rule as the other ranges; initCalendars uses it to decide whether to build
        // scheduledDeparture.
        return Triple(departureHour, departureMinute, departureSecond).nullIfInvalid()
    }

    fun getDate(): Int {
        return date
    }

    fun getStopKey(): Int {
        return stopKey
    }

    fun getTripId(): String {
        return tripID
    }

    fun getStopId(): String {
        return stopID
    }

    fun getStopSetId(): Int {
        return stopSetID
    }

    fun getDepartureHour(): Int {
        return departureHour
    }

    fun getDepartureMinute(): Int {
        return departureMinute
    }

    fun getDepartureSecond(): Int {
        return departureSecond
    }

    fun getArrivalHour(): Int {
        return arrivalHour
    }

    fun getArrivalMinute(): Int {
        return arrivalMinute
    }

    fun getArrivalSecond(): Int {
        return arrivalSecond
    }

    fun getPredictedDepartureHour(): Int? {
        return predictedDepartureHour
    }

    fun getPredictedDepartureMinute(): Int? {
        return predictedDepartureMinute
    }

    fun getPredictedDepartureSecond(): Int? {
        return predictedDepartureSecond
    }

    fun getPredictedArrivalHour(): Int? {
        return predictedArrivalHour
    }

    fun getPredictedArrivalMinute(): Int? {
        return predictedArrivalMinute
    }

    fun getPredictedArrivalSecond(): Int? {
        return predictedArrivalSecond
    }

    fun getDescription(): String? {
        return description
    }

    fun getHeadsign(): String? {
        return headsign
    }

    fun getRealtime(): Boolean {
        return realtime
    }

    fun getDisplayName(): String? {
        return displayName
    }

    fun getSelected(): Boolean {
        return selected
    }

    fun minutesToPredictedDeparture(): Int {
        // Measures from now to the predicted calendar and throws NullPointerException when that
        // calendar is null, for example when realtime was off at initCalendars; the result is
        // negative once departure has passed.
        val startInMillis: Long = this.predictedDeparture!!.timeInMillis - System.currentTimeMillis()
        var minutes = Math.ceil(TimeUnit.MILLISECONDS.toMinutes(startInMillis).toDouble()).toInt()
        val seconds: Long = startInMillis- (minutes * 60)
        if (seconds.toInt() > 0) {
            minutes += 1
        }
        return minutes
    }

    fun minutesToScheduledDeparture(): Int {
        // Same calculation against the scheduled calendar, which is null when any scheduled
        // departure component is -1.
        val startInMillis: Long = this.scheduledDeparture!!.timeInMillis - System.currentTimeMillis()
        var minutes = Math.ceil(TimeUnit.MILLISECONDS.toMinutes(startInMillis).toDouble()).toInt()
        val seconds: Long = startInMillis - (minutes * 60)
        if (seconds.toInt() > 0) {
            minutes += 1
        }
        return minutes
    }

    fun isPast(): Boolean {
        // Throws when both effective calendars are null, unlike isPredictedArrivalPast, which
        // returns false then.
        return effectiveDepartureCalendar!!.timeInMillis < System.currentTimeMillis()
    }

    fun isPredictedArrivalPast(): Boolean {
        // Reads the effective departure calendar, not an arrival one; a null calendar gives false.
        return effectiveDepartureCalendar?.hasPassed() ?: false
    }

    fun getPredictedArrivalCalendar(): Calendar? {
        return predictedArrival
    }

    fun setChangeListener(changeCallback: ChangeListener) {
        // Replaces any previous listener, so only one is kept.
        this.changeListener = WeakReference(changeCallback)
    }

    fun notifyChangeListener() {
        // Does nothing when no listener is set or it has been collected; the callback runs on the
        // caller's thread.
        this.changeListener?.get()?.onChanged()
    }

    interface ChangeListener {
        fun onChanged()
    }

    fun initCalendars() {
        // Rebuilds all five calendars from the current fields: the request calendar from
        // requestDate at 00:00:00, the rest from date.
        this.requestCalendar = buildCalendar(requestDate, Triple(0, 0, 0))
        this.scheduledDeparture = if (getScheduledDepartureRange() == null) null else buildCalendar(date, getScheduledDepartureRange()!!)
        this.scheduledArrival = if (arrivalTimeRange == null) null else buildCalendar(date, arrivalTimeRange!!)
        // predictedDepartureRange is null while realtime is false, so this clears any earlier
        // prediction calendar.
        this.predictedDeparture = if (predictedDepartureRange == null) null else buildCalendar(date, predictedDepartureRange!!)
        this.predictedArrival = if (predictedArrivalRange == null) null else buildCalendar(date, predictedArrivalRange!!)
    }

    fun getGarage(): Boolean? {
        return garage
    }

    fun getBikesAllowed(): Boolean? {
        return bikesAllowed
    }

    fun getWheelchairAccessible(): Boolean? {
        return wheelchairAccessible
    }

    fun getBoardingDoor(): Boolean? {
        return boardingDoor
    }

    override fun toString(): String {
        // The api part prints "null" when realtime is false, since the predicted text is null
        // then.
        val key = "stop = [$stopKey]"
        val date = "date = [$date]"
        val schedule = "static = [${departureTimeText}]"
        val predicted = "api = [${predictedDepartureTimeText}]"
        return "$key - $date, $schedule, $predicted"
    }
}
