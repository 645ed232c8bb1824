package app.timetable

import app.model.SerializableBase

/**
 * A notice about a trip from an online trip source, shown under the trip details.
 */
class TripData(val text: String?) : SerializableBase()
