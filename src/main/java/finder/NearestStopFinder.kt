/*
 * Picks the stop with the smallest distanceFrom to a location, either within one stop list or
 * across directions. Directions without a nearest stop are dropped, and the pair with the smallest
 * saved lastDistance wins. For example, directions whose nearest stops lie 120 m and 80 m away
 * give the 80 m pair.
 */
package finder

import android.location.Location
import app.timetable.Direction
import app.timetable.GroupedStop

/**
 * Finds the stop nearest to a location, for the default selection of a route request.
 */
object NearestStopFinder {

    /**
     * @param saveDistance keep each stop's distance in its lastDistance
     * @return the stop of [stops] nearest to [location]; null without a location or stops
     */
    fun findNearestStop(location: Location?, stops: List<GroupedStop>, saveDistance: Boolean, isGpsLogged: Boolean): GroupedStop? {
        // With no location there is no distance to compare, so every caller gets null.
        if (location == null) return null
        // Distances are also saved when isGpsLogged is set, and ties go to the first stop in list
        // order.
        return stops.minByOrNull { it.distanceFrom(location, saveDistance || isGpsLogged) }
    }

    /**
     * The nearest stop over all [directions]; its lastDistance is kept, since the caller weighs it.
     */
    fun findNearestDirectionStop(directions: List<Direction>, location: Location?, isGpsLogged: Boolean): Pair<Direction, GroupedStop>? =
        directions
            .mapNotNull { dir -> findNearestStop(location, dir.stops, true, isGpsLogged)?.let { dir to it } }
            .minByOrNull { it.second.lastDistance!! }
}
