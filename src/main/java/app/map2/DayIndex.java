package app.map2;

/**
 * Map from integer day keys to DaySchedule, used by Timetable to hold one schedule per day.
 */
public class DayIndex extends H9.a_2<Integer, DaySchedule> {}
