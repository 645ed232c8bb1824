/*
 * Treats a Timetable's days as one span, running from the first entry of the first day to the last
 * entry of the last day, and measures that span in minutes. It also finds an entry by date and
 * stop id, which mergeAll uses to copy times from a day's entries into the matching stops through
 * DaySchedule.copyEntryFields.
 */
package app.map2;

import app.maps.DateUtils;
import app.timetable.StopTime;

import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class DurationSchedule extends Timetable {
    public DurationSchedule(int dateKey) {
        super(dateKey, false);
    }

    /**
     * First entry of the first day, or null when that day is missing or empty.
     */
    public StopTime getFirstEntry() {
        DaySchedule firstDay = getFirstDay();
        boolean hasEntries = true;
        if (firstDay == null || firstDay.isListEmpty()) {
            hasEntries = false;
        }
        if (hasEntries) {
            return firstDay.getFirst();
        }
        return null;
    }

    public StopTime getLastEntry() {
        DaySchedule lastDay = getLastDay();
        boolean hasEntries = true;
        if (lastDay == null || lastDay.isListEmpty()) {
            hasEntries = false;
        }
        if (hasEntries) {
            return lastDay.getLast();
        }
        return null;
    }

    /**
     * With a start but no end, returns the minutes elapsed since the first effective departure.
     * Otherwise the two scheduled departure times are set on new calendars and subtracted.
     */
    public Integer getDurationMinutes() {
        if (!isEmpty()) {
            StopTime firstEntry = getFirstEntry();
            StopTime lastEntry = getLastEntry();
            if (firstEntry != null && lastEntry == null) {
                return Integer.valueOf((int) TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - firstEntry.getEffectiveDepartureCalendar().getTimeInMillis()));
            }
            Calendar start = DateUtils.newCalendar();
            Calendar end = DateUtils.newCalendar();
            start.set(Calendar.HOUR_OF_DAY, firstEntry.getDepartureHour());
            start.set(Calendar.MINUTE, firstEntry.getDepartureMinute());
            end.set(Calendar.HOUR_OF_DAY, lastEntry.getDepartureHour());
            end.set(Calendar.MINUTE, lastEntry.getDepartureMinute());
            // the trip runs past midnight
            if (end.get(11) < start.get(11)) {
                end.add(5, 1);
            }
            long timeInMillis = start.getTimeInMillis();
            return Integer.valueOf((int) TimeUnit.MILLISECONDS.toMinutes(end.getTimeInMillis() - timeInMillis));
        }
        return null;
    }

    /**
     * Returns the first entry of that day whose stop id equals stopId; stopId must not be null,
     * since equals is called on it.
     */
    public StopTime findEntryByKey(int dateKey, String stopId) {
        DaySchedule day = getDay(dateKey);
        if (day != null && !day.isEmpty()) {
            for (StopTime stopTime : day) {
                if (stopId.equals(stopTime.getStopId()) ) {
                    return stopTime;
                }
            }
        }
        return null;
    }

    /**
     * Each incoming entry is matched by its own date and stop id, so entries can land in different
     * days. Only lastModified is stamped; modified is left as it was.
     */
    public boolean mergeAll(DaySchedule daySchedule) {
        if (daySchedule != null && !daySchedule.isEmpty()) {
            Iterator<StopTime> iterator = daySchedule.iterator();
            while (iterator.hasNext()) {
                StopTime next = iterator.next();
                StopTime findEntryByKey = findEntryByKey(next.getDate(), next.getStopId());
                if (findEntryByKey != null) {
                    copyEntryFields(findEntryByKey, next);
                }
            }
            lastModified = System.currentTimeMillis();
        }
        return false;
    }
}
