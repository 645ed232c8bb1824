package app.timetable

import android.location.Location
import app.model.SerializableBase
import kotlin.properties.Delegates

/**
 * utvonal (shape) egy pontja: sorszam, koordinatak, megtett tav.
 */
class ShapePoint : SerializableBase() {
    /**
     * Reading any of these before it is assigned throws IllegalStateException.
     */
    var shapeID: Int by Delegates.notNull()
    var sequence: Int by Delegates.notNull()
    var latitude: Double by Delegates.notNull()
    var longitude: Double by Delegates.notNull()
    var travelDist: Double by Delegates.notNull()

    // lazy initialization
    @delegate:Transient
    private val location: Location by lazy {
        // Built from the coordinates at first access; later changes to latitude or longitude are
        // not reflected.
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude
        location
    }

    // lazy initialization
    @delegate:Transient
    private val latLngPair: Pair<Double, Double> by lazy {

        Pair(latitude, longitude)
    }

    override fun equals(o: Any?): Boolean {
        // shapeID and sequence count for equality; hashCode uses shapeID only, which stays
        // consistent with equals.
        return o != null && o is ShapePoint && shapeID == o.shapeID && sequence == o.sequence
    }

    override fun hashCode(): Int {
        return shapeID
    }
}
