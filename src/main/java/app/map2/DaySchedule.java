/*
 * Holds one day's stop times as an observable list keyed by a yyyyMMdd date number, and keeps an
 * hour index that maps each departure hour to the list position of that hour's first entry.
 * prepare rebuilds that index and then selects the entry closest to now, so it has to run after
 * the list is filled and before hour lookups, slices or selection queries return anything. Live
 * data comes in through mergeFrom and the static mergeSchedules. These match entries by trip, copy
 * times into them, re-sort by effective departure and stamp the merge time. Selection is held both
 * in selectedIndex and in each entry's selected flag, and the selection helpers keep the two in
 * step.
 */
package app.map2;

import app.collections.HourIndex;
import app.collections.ObservableEntryList;
import util.SparseArrayUtils;
import android.util.SparseIntArray;
import app.crash.CrashReporter;
import app.maps.DateUtils;
import app.timetable.StopTime;
import com.google.gson.annotations.Expose;
import dates.CalendarPredicates;
import kotlin.Triple;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * DaySchedule
 * On déclare une date
 * On lui passe une liste de StopTimes
 * DaySchedule
 * extends ObservableEntryList
 */
public class DaySchedule extends ObservableEntryList<StopTime> implements Serializable {

    /**
     * The only field in this class marked for Gson exposure; a Gson that filters on exposure
     * neither writes nor reads the index, selection or flags, so they start from their defaults.
     */
    @Expose(deserialize = true, serialize = true)
    protected int dateKey = -1;

    /**
     * Parsed from dateKey on first use by getCalendar and cached. Being transient, it is null
     * after Java deserialization and is parsed again when next needed.
     */
    private transient Calendar calendar = null;
    /**
     * Position of the selected entry in the whole list, or -1. Only the selection calls change it,
     * so it can lag behind later edits to the list.
     */
    private int selectedIndex = -1;
    private boolean modified = false;
    /**
     * Maps an hour (0-23) to the list position of the first entry departing in that hour; only
     * hours that have entries are keys.
     */
    private HourIndex hourIndex = new HourIndex();
    /**
     * Milliseconds of the last successful mergeFrom or mergeAll, read by isUpToDate.
     */
    protected long lastModified = -1L;
    protected boolean prepared = false;
    /**
     * When true, construction with entries and every onChangeRange call run prepare.
     */
    private boolean autoPrepare;

    public DaySchedule(int dateKey) {
        this(dateKey, false);
    }

    /**
     * Scans hours 0 to 23, starting each search at the position found for the last indexed hour,
     * so it relies on entries being ordered by departure hour. With hours [6,6,7,9,9]: hour 6
     * gives 0, hour 7 gives 2 (searched from 0), hour 8 is not found, and hour 9 gives 3 (searched
     * from 2), so the index is {6:0, 7:2, 9:3}. An empty list returns false and leaves the old
     * index in place.
     */
    private synchronized boolean rebuildHourIndex() {
        int startIndex;
        if (!isEmpty()) {
            // A fresh index is built so that hours which no longer have entries drop out.
            this.hourIndex = new HourIndex();
            for (int hour = 0; hour <= 23; hour++) {
                // continue searching from the index found for the previous hour
                if (this.hourIndex.size() > 0) {
                    HourIndex hourIndex2 = this.hourIndex;
                    startIndex = hourIndex2.valueAt(hourIndex2.size() - 1);
                } else {
                    startIndex = 0;
                }
                int indexForHour = findIndexForHour(startIndex, hour);
                if (indexForHour != -1) {
                    this.hourIndex.put(hour, indexForHour);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the first position at or after startIndex whose departure hour equals hour, reading
     * the predicted hour for realtime entries. Returns -1 when there is no such entry or hour is
     * outside 0-23.
     */
    private int findIndexForHour(int startIndex, int hour) {
        if (isEmpty() || hour < 0 || hour > 23) {
            return -1;
        }
        for (int index = startIndex; index < super.size(); index++) {
            StopTime stopTime = get(index);
            int departureHour = stopTime.getRealtime() ? stopTime.getPredictedDepartureHour() : stopTime.getDepartureHour();
            if (departureHour >= 0 && departureHour == hour) {
                return index;
            }
        }
        return -1;
    }

    /**
     * One effective departure calendar per entry, in list order, so positions in the result match
     * positions in the schedule. Returns null for a null or empty schedule.
     */
    public static List<Calendar> extractCalendars(DaySchedule schedule) {
        if (schedule != null && !schedule.isEmpty()) {
            List<Calendar> arrayList = new ArrayList<>();
            Iterator<StopTime> iterator = schedule.iterator();
            while (iterator.hasNext()) {
                StopTime next = iterator.next();
                arrayList.add(next.getEffectiveDepartureCalendar());
            }
            return arrayList;
        }
        return null;
    }

    /**
     * Sorts in place by effective departure calendar and returns the same object; a pair
     * containing a null entry compares as equal. rebuildHourIndex's forward-only scan expects
     * entries in this order.
     */
    public static DaySchedule sortByDate(DaySchedule daySchedule) {
        if (daySchedule != null) {
            if (daySchedule.getListSize() > 0) {
                Collections.sort(daySchedule, new Comparator<StopTime>() {
                    @Override // java.util.Comparator
                    public int compare(StopTime stopTime, StopTime stopTime2) {
                        if (stopTime == null || stopTime2 == null) {
                            return 0;
                        }
                        return stopTime.getEffectiveDepartureCalendar().compareTo(stopTime2.getEffectiveDepartureCalendar());
                    }
                });
            }
        }
        return daySchedule;
    }

     /**
      * Clears every entry's selected flag and resets selectedIndex. Without force it does nothing
      * when no index is held; with force it also clears flags left on entries while selectedIndex
      * is -1. Returns false for an empty list.
      */
     private boolean clearSelection( boolean force) {
        if (!isEmpty()) {
            if (force || this.selectedIndex != -1) {
                Iterator<StopTime> iterator = iterator();
                while (iterator.hasNext()) {
                    StopTime next = iterator.next();
                    if (next != null) {
                        next.setSelected(false);
                    }
                }
                selectedIndex = -1;
                return true;
            }
        }
        return false;
    }

    /**
     * Clears all flags first, so at most one entry stays flagged. An index of -1 means the
     * position is looked up with indexOf; any other value is used as given.
     */
    private void setSelected(StopTime stopTime, int index) {
        clearSelection( true);
        selectedIndex = index == -1 ? indexOf(stopTime) : index;
        stopTime.setSelected(true);
    }

    /**
     * Copies live times into the target entries matched by isSameTrip; live entries with no match
     * are dropped, not added. When both are Timetables, each live day is also matched to the
     * target day with the same dateKey. Returns target, unchanged when either side is null or
     * empty.
     */
    public static DaySchedule mergeSchedules(DaySchedule target, DaySchedule live) {
        if (target != null && !target.isEmpty() && live != null && !live.isEmpty()) {
            // All copies sit between beginTransaction and the commitTransaction below, which must
            // stay paired.
            target.beginTransaction();
            for (StopTime liveEntry : live) {
                int targetIndex = target.indexOfEntry(liveEntry);
                if (targetIndex != -1) {
                    StopTime targetEntry = target.get(targetIndex);
                    copyEntryFields(targetEntry, liveEntry);
                }
            }
            if ((target instanceof Timetable) && (live instanceof Timetable) && ((Timetable) live).dayMap != null && ((Timetable) live).dayMap.size() > 0) {
                for (int dayPosition = 0; dayPosition < ((Timetable) live).dayMap.size(); dayPosition++) {
                    DaySchedule daySchedule = (DaySchedule) ((Timetable) live).dayMap.valueAt(dayPosition);
                    if (daySchedule != null && !daySchedule.isEmpty()) {
                        for (StopTime stopTime : daySchedule) {
                            DaySchedule day = ((Timetable) target).getDay(daySchedule.dateKey);
                            if (day != null && !day.isEmpty()) {
                                int indexOfEntry = day.indexOfEntry(stopTime);
                                if (indexOfEntry != -1) {
                                    StopTime dayEntry = day.get(indexOfEntry);
                                    copyEntryFields(dayEntry, stopTime);
                                }
                            }
                        }
                    }
                }
            }
            target.commitTransaction();
        }
        return target;
    }

    /**
     * The prediction is written before the scheduled times are replaced, so the fallback branch
     * copies the target's old schedule. Example: a target scheduled at 8:10 and a source with no
     * prediction but scheduled at 8:12 give predicted 8:10 and scheduled 8:12. Each group of times
     * is copied only when both its departure and arrival ranges are present. initCalendars runs
     * after all fields are set, and the change listener is notified last.
     */
    public static StopTime copyEntryFields(StopTime target, StopTime source) {
        if (target != null && source != null) {
            Triple<Integer, Integer, Integer> scheduledDepartureRange1 = source.getScheduledDepartureRange();
            Triple<Integer, Integer, Integer> scheduledArrivalRange2 = source.getArrivalTimeRange();
            Triple<Integer, Integer, Integer> predictedDepartureRange1 = source.getPredictedDepartureRange();
            Triple<Integer, Integer, Integer> predictedArrivalRange2 = source.getPredictedArrivalRange();
            Triple<Integer, Integer, Integer> targetDepartureRange = target.getScheduledDepartureRange();
            Triple<Integer, Integer, Integer> targetArrivalTimeRange = target.getArrivalTimeRange();

            if (predictedDepartureRange1 != null && predictedArrivalRange2 != null) {
                target.setPredictedDepartureHour(source.getPredictedDepartureHour());
                target.setPredictedDepartureMinute(source.getPredictedDepartureMinute());
                target.setPredictedDepartureSecond(source.getPredictedDepartureSecond());
                target.setPredictedArrivalHour(source.getPredictedArrivalHour());
                target.setPredictedArrivalMinute(source.getPredictedArrivalMinute());
                target.setPredictedArrivalSecond(source.getPredictedArrivalSecond());
                target.setRealtime(true);
            } else if (targetDepartureRange != null && targetArrivalTimeRange != null) {
                // no prediction in the source: use the target's own scheduled times as prediction
                target.setPredictedDepartureHour(target.getDepartureHour());
                target.setPredictedDepartureMinute(target.getDepartureMinute());
                target.setPredictedDepartureSecond(target.getDepartureSecond());
                target.setPredictedArrivalHour(target.getArrivalHour());
                target.setPredictedArrivalMinute(target.getArrivalMinute());
                target.setPredictedArrivalSecond(target.getArrivalSecond());
                target.setRealtime(true);
            }
            if (scheduledDepartureRange1 != null && scheduledArrivalRange2 != null) {
                target.setDepartureHour(source.getDepartureHour());
                target.setDepartureMinute(source.getDepartureMinute());
                target.setDepartureSecond(source.getDepartureSecond());
                target.setArrivalHour(source.getArrivalHour());
                target.setArrivalMinute(source.getArrivalMinute());
                target.setArrivalSecond(source.getArrivalSecond());
            }
            if (source.hasHeadsign()) {
                target.setHeadsign(source.getHeadsign());
            }
            target.initCalendars();
            target.notifyChangeListener();
        }
        return target;
    }

    /**
     * Returns false, with nothing stamped, when either schedule is empty; with this one empty,
     * mergeSchedules hands it back unchanged and the check below fails.
     */
    public boolean mergeFrom(DaySchedule daySchedule) {
        if (daySchedule == null || daySchedule.isEmpty()) {
            return false;
        }
        DaySchedule mergeSchedule = mergeSchedules(this, daySchedule);
        if (mergeSchedule != null && !mergeSchedule.isEmpty()) {
            beginTransaction();
            this.modified = true;
            // Merged predictions can move entries relative to each other, so the list is sorted
            // again by effective departure.
            sortByDate(this);
            commitTransaction();
            // Stamped after the commit; isUpToDate measures age from this moment.
            this.lastModified = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public boolean isModified() {
        return this.modified;
    }

    /**
     * True while the live times merged by mergeFrom are at most 20 seconds old, the age at which
     * the route provider reloads a result anyway. A schedule never merged is not up to date.
     */
    public boolean isUpToDate() {
        // Example: merged 15 s ago gives true, 25 s ago gives false.
        return this.modified && System.currentTimeMillis() - this.lastModified <= 20000;
    }

    /**
     * Called after a refresh kept this schedule: re-indexes it and selects the entry nearest to
     * now again, so the next departure moves on as time passes.
     */
    public synchronized void notifyUpdated() {
        prepare();
    }

    /**
     * True when hour is a key of the hour index, which stays empty until prepare has run.
     */
    public boolean hasHour(int hour) {
        return getIndexForHour(hour) != -1;
    }

    /**
     * Returns the entry to treat as the next departure. A day after today, or any day other than
     * today when ignoreDate is set, gives the first entry. For today it walks the indexed hours
     * from the current one and takes, within each hour's slice, the entry that
     * DateUtils.indexOfClosest picks. A past date, or no usable entry, clears the selection and
     * returns null; select decides whether the choice is stored.
     */
    protected StopTime selectEntry(boolean select, boolean ignoreDate) {
        if (!isEmpty() && (ignoreDate || CalendarPredicates.isTodayOrLater(getCalendar()))) {
            if (!CalendarPredicates.isToday(getCalendar())) {
                StopTime stopTime = get(0);
                if (stopTime != null && select) {
                    setSelected(stopTime, 0);
                }
                return stopTime;
            }
            // The result holds the indexed hours from the current hour onward.
            for (int hour : getIndexesAfterHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {
                DaySchedule sliceHour = sliceHour(hour);
                if (sliceHour != null && !sliceHour.isEmpty()) {
                    // Positions from extractCalendars match the slice, so closest indexes the
                    // slice, while entryIndex below is the same entry's position in the whole
                    // list.
                    int closest = DateUtils.indexOfClosest(extractCalendars(sliceHour));
                    if (closest != -1) {
                        try {
                            int entryIndex = indexOfEntry(sliceHour.get(closest));
                            StopTime stopTime2 = get(entryIndex);
                            // an entry already gone is skipped in favour of the next one
                            if (stopTime2.isPast() && !stopTime2.isMinuteMatching()) {
                                // Both counters move together. Stepping past the end of the slice
                                // throws, and the catch then lets the loop try the next indexed
                                // hour.
                                closest++;
                                entryIndex++;
                            }
                            StopTime stopTime3 = sliceHour.get(closest);
                            if (stopTime3 != null && select) {
                                setSelected(stopTime3, entryIndex);
                            }
                            return stopTime3;
                        } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                        }
                    }
                }
            }
        }
        // Reached for past dates and when no hour yields an entry.
        clearSelection( true);
        return null;
    }

    /**
     * Keys of a sparse int array are kept in ascending order, so the first key above hour is the
     * next indexed hour. With keys {6,7,9}, nextHour(7) is 9. Returns -1 for hour 23 or when no
     * later hour is indexed.
     */
    public int nextHour(int hour) {
        if (hour != 23) {
            for (int index = 0; index < hourIndex.size(); index++) {
                int keyAt = hourIndex.keyAt(index);
                if (hourIndex.get(keyAt, -1) != -1 && keyAt > hour) {
                    return keyAt;
                }
            }
        }
        return -1;
    }

    /**
     * The mirror of nextHour, scanning keys downward: with {6,7,9}, previousHour(9) is 7, and hour
     * 0 gives -1.
     */
    public int previousHour(int hour) {
        if (hour != 0) {
            for (int index = hourIndex.size() - 1; index >= 0; index--) {
                int keyAt = hourIndex.keyAt(index);
                if (hourIndex.get(keyAt, -1) != -1 && keyAt < hour) {
                    return keyAt;
                }
            }
        }
        return -1;
    }

    /**
     * Indexed hours in ascending key order; empty until prepare has run on a non-empty list.
     */
    public synchronized int[] getHours() {
        int[] keysPrimitive;
        keysPrimitive = SparseArrayUtils.instance.keys(hourIndex);
        return keysPrimitive;
    }

    /**
     * The result holds the hours that hourIndex keys, starting at hour or else at the next indexed
     * hour. An empty array means nothing is left.
     */
    public synchronized int[] getIndexesAfterHour(int hour) {
        int hourIndex = getHourIndex(hour);
        if (hourIndex == -1) {
            int nextHour = nextHour(hour);
            if (nextHour != -1) {
                hourIndex = getHourIndex(nextHour);
            }
        }
        if (hourIndex == -1) {
            return new int[0];
        }
        SparseArrayUtils sparseArrayUtils = SparseArrayUtils.instance;
        SparseIntArray hourIndex2 = this.hourIndex;
        return sparseArrayUtils.sliceIndexes(hourIndex2, hourIndex, hourIndex2.size());
    }

    /**
     * Works on key positions in hourIndex, not list positions. An unindexed hour falls back to the
     * previous indexed hour; if there is none, the array is empty.
     */
    public synchronized int[] getIndexesBeforeHour(int hour) {
        int hourIndex = getHourIndex(hour);
        if (hourIndex == -1) {
            int previousHour = previousHour(hour);
            if (previousHour != -1) {
                hourIndex = this.hourIndex.indexOfKey(previousHour);
            }
        }
        if (hourIndex == -1) {
            return new int[0];
        }
        return SparseArrayUtils.instance.sliceIndexes(this.hourIndex, 0, hourIndex);
    }

    /**
     * Returns a subList view of up to count entries, counted from the selection or from the entry
     * selectEntry would pick without storing it. Example: size 10, selected 3, includeSelected
     * false and count 5 give positions 4 to 8. Returns null when nothing is selectable or the
     * start falls at the end of the list.
     */
    public List<StopTime> getNearbyEntries( boolean includeSelected,  int count) {
        int start = this.selectedIndex;
        if (start == -1) {
            start = indexOf(selectEntry( false, false));
        }
        if (start != -1) {
            if (!includeSelected) {
                start++;
            }
            int size = super.size();
            if (start != size && start <= size) {
                int end = start + count;
                if (end >= size) {
                    end = size;
                }
                return subList(start, end);
            }
        }
        return null;
    }

    /**
     * List position of the first entry in hour, or -1 for an unindexed or out-of-range hour; a -1
     * passed on from nextHour therefore also yields -1.
     */
    public int getIndexForHour(int hour) {
        if (hour < 0 || hour > 23) {
            return -1;
        }
        return hourIndex.get(hour, -1);
    }

    /**
     * Covers fromHour through toHour inclusive by ending at the first entry of the indexed hour
     * after toHour, or at the end of the list. With {6:0, 7:2, 9:3}, sliceFromHour(6,7) ends at 3
     * and gives positions 0 to 2.
     */
    public DaySchedule sliceFromHour(int fromHour, int toHour) {
        int hourIndex = getIndexForHour(nextHour(toHour));
        if (hourIndex == -1) {
            hourIndex = super.size();
        }
        return sliceByHour(fromHour, hourIndex);
    }

    public DaySchedule sliceFrom(int fromHour) {
        return sliceByHour(fromHour, super.size());
    }

    /**
     * An unindexed fromHour gives -1, which subSchedule rejects by returning null.
     */
    public DaySchedule sliceByHour(int fromHour, int toIndex) {
        int hourIndex = getIndexForHour(fromHour);
        return subSchedule(hourIndex, toIndex);
    }

    /**
     * Entries of one hour only: from its first position up to the first position of the next
     * indexed hour, or the end of the list.
     */
    public DaySchedule sliceHour(int hour) {
        int endIndex = getIndexForHour(nextHour(hour));
        return sliceByHour(hour, endIndex == -1 ? super.size() : endIndex);
    }

    /**
     * Returns null unless 0 <= startIndex < endIndex <= size. The slice is built with autoPrepare
     * false, so its own hour index is empty and hour-based calls on it find nothing until it is
     * prepared.
     */
    public DaySchedule subSchedule(int startIndex, int endIndex) {
        if (isEmpty() || startIndex < 0 || startIndex >= endIndex || endIndex > super.size()) {
            return null;
        }
        return new DaySchedule(subList(startIndex, endIndex), dateKey, false);
    }

    /**
     * selectedIndex can point past the end after the list shrinks; an out-of-range read then gives
     * null.
     */
    public StopTime getSelectedEntry() {
        if (hasSelection()) {
            try {
                return get(selectedIndex);
            } catch (IndexOutOfBoundsException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Uses the predicted hour for realtime entries, the same hour the index is keyed by.
     */
    public int getSelectedHour() {
        StopTime selectedEntry = getSelectedEntry();
        if (selectedEntry != null) {
            return selectedEntry.getRealtime() ? selectedEntry.getPredictedDepartureHour().intValue() : selectedEntry.getDepartureHour();
        }
        return -1;
    }

    /**
     * Parses dateKey as yyyyMMdd once and caches the result. On a parse failure, the unparsed
     * calendar from DateUtils.newCalendar is cached and returned instead.
     */
    public Calendar getCalendar() {
        if (calendar != null) {
            return this.calendar;
        }
        Calendar instance = DateUtils.newCalendar();
        try {
            instance.setTime(new SimpleDateFormat("yyyyMMdd").parse(String.valueOf(dateKey)));
        } catch (ParseException e) {
            CrashReporter.printIfDebug(e);
        }
        calendar = instance;
        return instance;
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    public boolean hasEntries() {
        return !super.isEmpty();
    }

    /**
     * Position of hour among the index keys, not a list position: with {6,7,9}, hour 9 gives 2.
     * Returns -1 when the hour is not indexed.
     */
    public int getHourIndex(int hour) {
        return hasHour(hour) ? hourIndex.indexOfKey(hour) : -1;
    }

    /**
     * Matches by isSameTrip rather than equals and returns the first match.
     */
    protected final int indexOfEntry(StopTime stopTime) {
        if (!isEmpty() && stopTime != null) {
            Iterator<StopTime> iterator = iterator();
            int i = 0;
            while (iterator.hasNext()) {
                if (iterator.next().isSameTrip(stopTime)) {
                    return i;
                }
                i++;
            }
            return -1;
        }
        return -1;
    }

    public final synchronized boolean isPrepared() {
        return prepared;
    }

    public boolean isFirstSelected() {
        return hasSelection() && selectedIndex == 0;
    }

    public boolean isLastSelected() {
        return hasSelection() && selectedIndex == super.size() - 1;
    }

    /**
     * The index has to be rebuilt before selectEntry, which reads it through getIndexesAfterHour
     * and sliceHour.
     */
    public synchronized void prepare() {
        rebuildHourIndex();
        selectEntry( true, false);
        this.prepared = true;
    }

    public boolean isToday() {
        return DateUtils.todayDateKey() == dateKey;
    }

    /**
     * With autoPrepare set, every range change re-indexes and reselects, walking the whole list
     * each time.
     */
    @Override
    public void onChangeRange(int start, int count) {
        if (autoPrepare) {
            prepare();
        }
    }

    /**
     * These call the list's own isEmpty and size through super, so overrides of those methods in
     * subclasses are bypassed.
     */
    protected final boolean isListEmpty() {
        return super.isEmpty();
    }

    protected final int getListSize() {
        return super.size();
    }

    public DaySchedule(int dateKey, boolean autoPrepare) {
        this.dateKey = dateKey;
        this.autoPrepare = autoPrepare;
    }

    /**
     * prepare runs only after dateKey is set, because selectEntry reads the calendar parsed from
     * it.
     */
    public DaySchedule(Collection<StopTime> collection, int dateKey, boolean autoPrepare) {
        super(collection);
        this.dateKey = dateKey;
        this.autoPrepare = autoPrepare;
        if (autoPrepare) {
            prepare();
        }
    }
}
