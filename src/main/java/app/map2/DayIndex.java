/*
 * Map from integer day keys to DaySchedule, which Timetable uses to hold its days.
 */
package app.map2;

import app.collections.SerializableArrayMap;

public class DayIndex extends SerializableArrayMap<Integer, DaySchedule> {}
