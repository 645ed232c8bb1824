/*
 * Keeps departures grouped by day in a map from an integer day key to a DaySchedule; the timetable
 * registers itself under its own dateKey, so entries for that day land in its inherited list. add
 * and addAll route each StopTime to the schedule for its getDate(), creating days on demand.
 * prepare must run after loading, because it builds the sortedDays snapshot that counting,
 * next-trip lookup, range queries and the first/last-day accessors read. Days added later stay
 * invisible to those until prepare runs again.
 */
package app.map2;

import android.annotation.SuppressLint;

import app.collections.SerializableArrayList;

import hu.hd.sdk.startalizer.exception.TransactionNotEnabledException;

import app.timetable.StopTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Timetable extends DaySchedule {

    /**
     * The constructors put this object in the map under dateKey, and clear puts it back.
     */
    protected DayIndex dayMap = new DayIndex();
    /**
     * Ascending snapshot of dayMap's keys, set only by sortDayKeys during prepare and reset to
     * null by clear.
     */
    private Integer[] sortedDays = null;
    /**
     * totalCount and nextTrip are cached by prepare and reset by clear; adding entries afterwards
     * leaves them stale.
     */
    private int totalCount = 0;
    private StopTime nextTrip = null;

    public Timetable(int dateKey) {
        super(dateKey);
        registerSelf();
    }

    public Timetable(int dateKey, boolean rawDate) {
        super(dateKey, rawDate);
        registerSelf();
    }

    /**
     * Returns false only when SimpleDateFormat throws ParseException on the decimal digits of
     * dateKey; the parsed value is discarded.
     */
    private boolean isValidDate(int dateKey) {
        try {
            new SimpleDateFormat("yyyyMMdd").parse(String.valueOf(dateKey));
            return true;
        } catch (ParseException ignored) {
        }
        return false;
    }

    private DaySchedule getOrCreateDay(int dayKey) {
        DaySchedule d = getDay(dayKey);
        if (d == null) {
            d = new DaySchedule(dayKey, false);
            dayMap.put(dayKey, d);
        }
        return d;
    }

    private Integer[] sortDayKeys() {
        if (hasDays()) {
            SerializableArrayList<Integer> allKeys = dayKeys();
            if (allKeys == null || allKeys.isEmpty()) {
                return null;
            }
            // Ascending order lets findNextDayKey's linear scan meet the smallest later key first
            // and lets getDaysFrom use binarySearch.
            Collections.sort(allKeys, new Comparator<Integer>() {
                @Override
                public int compare(Integer integer, Integer t1) {
                    return integer.compareTo(t1);
                }
            });
            sortedDays = allKeys.toArray(new Integer[allKeys.size()]);
        } else {
            return null;
        }
        return sortedDays;
    }

    /**
     * Returns -1 when sortedDays is absent or empty.
     */
    private int lastDayKey() {
        int yes = (sortedDays != null && sortedDays.length > 0)
                ? sortedDays[sortedDays.length - 1]
                : -1;
        return yes;
    }

    /**
     * Returns the smallest sorted key strictly greater than dayKey, or -1 when there is none or
     * dayKey fails isValidDate. With sorted keys A < B < C and a dayKey between A and B, the loop
     * returns B; an exact match is passed over because the test is >.
     */
    private int findNextDayKey(int dayKey) {
        if (!(hasDays() && isValidDate(dayKey))) {
            return -1;
        }
        for (int i = 0; i < sortedDays.length; i++) {
            if (sortedDays[i] > dayKey) {
                return sortedDays[i];
            }
        }
        return -1;
    }

    private SerializableArrayList<Integer> dayKeys() {
        return dayMap.size() > 0
                ? new SerializableArrayList<>(dayMap.keySet())
                : null;
    }

    public boolean containsDay(int dayKey) {
        return dayMap.containsKey(dayKey);
    }

    public int indexOfDay(int dayKey) {
        if (containsDay(dayKey)) {
            return dayMap.indexOfKey(dayKey);
        }
        return -1;
    }

    private void registerSelf() {
        dayMap.put(dateKey, this);
    }

    /**
     * Sorts every non-empty day through sortByDate, wrapping each call in
     * beginTransaction/commitTransaction on that day, and returns whether any days existed.
     */
    private boolean flushDays() {
        boolean flushCollections;
        if (flushCollections = hasDays()) {
            int _i = 0;
            while (_i < dayMap.size()) {
                DaySchedule d = getDayAt(_i);
                if (d != null && !d.isListEmpty()) {
                    d.beginTransaction();
                    sortByDate(d);
                    d.commitTransaction();
                }
                _i++;
            }
        }
        return flushCollections;
    }

    /**
     * Sums sizes over sortedDays only, so it is 0 before the first prepare and skips days created
     * since.
     */
    public int countTrips() {
        int sum = 0;
        if (sortedDays != null) {
            for (Integer key : sortedDays) {
                DaySchedule d = dayMap.get(key);
                if (d != null) {
                    sum += d.getListSize();
                }
            }
        }
        return sum;
    }

    private void addEach(Collection<? extends StopTime> toAdd) {
        if (!toAdd.isEmpty()) {
            for (StopTime s : toAdd) {
                add(s);
            }
        }
    }

    /**
     * sortDayKeys must come before countTrips and findNextTrip, which read sortedDays. flushDays
     * sorts each day before findNextTrip takes an entry from one.
     */
    @Override
    public synchronized void prepare() {
        super.prepare();
        sortDayKeys();
        flushDays();
        totalCount = countTrips();
        nextTrip = findNextTrip();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public boolean add(StopTime entry) throws TransactionNotEnabledException {
        return addToDay(entry.getDate(), entry);
    }

    /**
     * An entry the day already contains goes to copyEntryFields together with the stored one
     * instead of being added a second time; the result is always true.
     */
    private boolean addToDay(int dayKey, StopTime entry) {
        DaySchedule d = getOrCreateDay(dayKey);
        if (d.contains(entry)) {
            StopTime oldEntry = d.get(d.indexOf(entry));
            copyEntryFields(oldEntry, entry);
        } else {
            d.beginTransaction();
            // For this object's own day super.add is needed, because d.add would re-enter the
            // overridden add and recurse back into addToDay.
            if (dayKey == dateKey && d.equals(this)) {
                super.add(entry);
            } else {
                d.add(entry);
            }
            d.commitTransaction();
        }
        return true;
    }

    /**
     * Concatenates each day's entries in ascending day order; null when sortedDays is null or
     * empty.
     */
    public SerializableArrayList<StopTime> getAllTrips() {
        Integer[] days = getSortedDays();
        SerializableArrayList<StopTime> allTrips = null;
        if ((days != null && days.length > 0)) {
            allTrips = new SerializableArrayList<>();
            for (Integer d : days) {
                allTrips.addAll(getDay(d));
            }
        }
        return allTrips;
    }

    public SerializableArrayList<StopTime> getAllTripsOrThrow() {
        SerializableArrayList<StopTime> allTrips = getAllTrips();
        if (allTrips == null || allTrips.isEmpty()) {
            throw new NullPointerException("Missing departures from list. Pls check and fix it!");
        }
        return allTrips;
    }

    /**
     * Returns the sorted keys from dayKey onward, or from the next later stored day when dayKey
     * itself is absent; null when not loaded or no key qualifies.
     */
    public Integer[] getDaysFrom(int dayKey) {
        SerializableArrayList<Integer> daysFrom = null;
        if (!isLoaded()) {
            return null;
        }
        Integer[] allDays = getSortedDays();
        final int end = allDays.length;
        int start = -1;
        if (containsDay(dayKey)) {
            start = Arrays.binarySearch(allDays, dayKey);
        } else {
            int nextKey = findNextDayKey(dayKey);
            if (nextKey != -1) {
                start = indexOfDay(nextKey);
            }
        }
        // If no later day exists, start stays -1, so null is returned.
        if (start != -1 && start < end) {
            Integer[] range = Arrays.copyOfRange(allDays, start, end);
            daysFrom = new SerializableArrayList<>(Arrays.asList(range));
        }
        if (daysFrom == null || daysFrom.isEmpty()) {
            return null;
        }
        Collections.sort(daysFrom, new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return integer.compareTo(t1);
            }
        });
        return daysFrom.toArray(new Integer[daysFrom.size()]);
    }

    public Integer[] getSortedDays() {
        return sortedDays;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Collects up to expectedSize entries: first those near this day's selection, then entries
     * from following days through getTripsForDay. Returns null only when there is neither a
     * selection nor a cached next trip.
     */
    public SerializableArrayList<StopTime> getNextTrips(boolean includeCurrent, int expectedSize) {
        if (!hasSelection() && !hasNextTrip()) {
            return null;
        }
        SerializableArrayList<StopTime> trips = new SerializableArrayList<>();
        if (hasSelection()) {
            List<StopTime> free = super.getNearbyEntries(includeCurrent, expectedSize);
            if (free != null && !free.isEmpty()) {
                trips.addAll(free);
            }
        }
        if (trips.size() == expectedSize) {
            return trips;
        }
        // Top up with trips from the following days
        if (trips.isEmpty() || trips.size() < expectedSize) {


            // Without a selection, the nextTrip cached by prepare serves as the reference point.
            StopTime selected = hasSelection() ? getSelectedEntry() : getNextTrip();


            Calendar referenceTime = selected.getEffectiveDepartureCalendar();
            // An entry departing now on today's schedule moves the reference one calendar day
            // ahead; the clone keeps that shift off the Calendar object the entry returned.
            if (selected.isDepartingNow() && isToday()) {
                referenceTime = (Calendar) referenceTime.clone();
                referenceTime.add(Calendar.DATE, 1);
            }


            int newDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(referenceTime.getTime()));
            SerializableArrayList<StopTime> nextDayTrips = getTripsForDay(newDate);
            if (nextDayTrips == null || nextDayTrips.isEmpty()) {
                return trips;
            }
            StopTime firstTrip = nextDayTrips.getFirst();
            // The first entry of the following days is dropped when it departs now and the caller
            // excluded current departures.
            boolean skipFirst = firstTrip != null && firstTrip.isDepartingNow() && !includeCurrent;
            int start = skipFirst ? 1 : 0;
            // Exclusive end for subList, capped at the list size: expectedSize 5 with 2 trips
            // gives 3, so subList(0, 3) adds three entries; if trips already exceeds expectedSize
            // the value is negative and nothing is added.
            int lastIdxToInclude = expectedSize - trips.size();
            if (lastIdxToInclude > nextDayTrips.size()) {
                lastIdxToInclude = nextDayTrips.size();
            }
            if (start < lastIdxToInclude) {
                // The sublist is read inside a transaction on the source list.
                beginTransactionOn(nextDayTrips);
                trips.addAll(nextDayTrips.subList(start, lastIdxToInclude));
                commitTransactionOn(nextDayTrips);
            }


        }
        return trips;
    }

    public StopTime getNextTrip() {
        return nextTrip;
    }

    /**
     * Looks only at the first stored day after dateKey. A today schedule is prepared if needed and
     * gives its selected entry; any other day gives its first entry. Returns null when no later
     * day exists or that day is empty.
     */
    public StopTime findNextTrip() {
        int nextKey = findNextDayKey(dateKey);
        if (nextKey != -1) {
            DaySchedule d = getDay(nextKey);
            if (d == null || d.isEmpty()) {
                return null;
            }
            StopTime next;
            if (d.isToday()) {
                if (!d.prepared) {
                    d.prepare();
                }
                next = d.getSelectedEntry();
            } else {
                next = d.get(0);
            }
            return next;
        } else {
            return null;
        }
    }

    public boolean hasDays() {
        return dayCount() > 0;
    }

    public boolean hasNextTrip() {
        return nextTrip != null;
    }

    /**
     * Resolves the request to that day or the next later stored key, then returns that day alone
     * when it is the last sorted day, otherwise every trip from it through the last day. An
     * unresolvable day becomes -1, which makes getTripsInRange return null.
     */
    public SerializableArrayList<StopTime> getTripsForDay(int selectableDate) {
        isValidDate(selectableDate);
        if (!containsDay(selectableDate)) {
            selectableDate = findNextDayKey(selectableDate);
        }
        final int last = lastDayKey();
        if (selectableDate == last && selectableDate != -1 && last != -1) {
            // Returns the stored DaySchedule itself, so changes to the result change that day.
            return getDay(selectableDate);
        }
        return getTripsInRange(selectableDate, last);
    }

    /**
     * When end is -1, only start's day is returned; otherwise days from start up to and including
     * end are concatenated. Returns null when not loaded, when start is -1 or when start >= end,
     * but an empty list when getDaysFrom finds nothing.
     */
    public SerializableArrayList<StopTime> getTripsInRange(int start, int end) {
        if (isLoaded()) {
            if (start != -1 && end == -1) {
                return getDay(start);
            } else if (start != -1 && end != -1 && start < end) {
                SerializableArrayList<StopTime> trips = new SerializableArrayList<>();
                Integer[] days = getDaysFrom(start);
                if (days == null) {
                    return trips;
                }
                for (int k : days) {
                    if (k > end) {
                        break;
                    } else {
                        SerializableArrayList<StopTime> t = getDay(k);
                        if (t != null && !t.isEmpty()) {
                            trips.addAll(t);
                        }
                    }
                }
                return trips;
            }
        }
        return null;
    }

    public boolean isLoaded() {
        return !isListEmpty() || hasDays();
    }

    public int dayCount() {
        if (dayMap != null) {
            return dayMap.size();
        }
        return 0;
    }


    /**
     * The index follows dayMap's storage order, not sortedDays; an out-of-range index gives null.
     */
    public DaySchedule getDayAt(int index) {
        try {
            return dayMap.valueAt(index);
        } catch (IndexOutOfBoundsException ioob) {
        }
        return null;
    }


    public DaySchedule getDay(int dayKey) {
        return dayMap.get(dayKey);
    }

    /**
     * getFirstDay and getLastDay give null when sortedDays is null or empty, because the exception
     * from indexing it is swallowed.
     */
    public DaySchedule getFirstDay() {
        try {
            return getDay(sortedDays[0]);
        } catch (Exception e) {
        }
        return null;
    }

    public DaySchedule getLastDay() {
        try {
            return getDay(sortedDays[sortedDays.length - 1]);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void clear() throws TransactionNotEnabledException {
        // After the map is emptied, this object is put back under dateKey so later adds for that
        // day still reach the inherited list; every value prepare computed is dropped until
        // prepare runs again.
        super.clear();
        dayMap.clear();
        dayMap.put(dateKey, this);
        sortedDays = null;
        totalCount = 0;
        nextTrip = null;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public boolean addAll(Collection<? extends StopTime> coll) throws TransactionNotEnabledException {
        checkTransaction();
        if (coll == null) {
            return false;
        }
        if (Timetable.class.equals(coll.getClass())
                && coll instanceof Timetable) {
            Timetable forAdd = (Timetable) coll;
            if (!(forAdd.isLoaded() && forAdd.hasDays())) {
                return true;
            }
            for (int i = 0; i < forAdd.dayMap.size(); i++) {
                DaySchedule d = forAdd.getDayAt(i);
                if (d != null && !d.isListEmpty()) {
                    addEach(d);
                }
            }

            return true;
        }
        addEach(coll);
        return true;

    }
}
