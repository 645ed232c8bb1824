/*
 * Does null-tolerant bearing and distance math between Android Location points, including
 * latitude/longitude pairs turned into Locations by MapProvider.createLocation. It also formats
 * meter distances as text with an m or km unit. The LocationManager is looked up lazily from the
 * app context and shared with other services such as the location-enabled check.
 */
package app.device2

import android.location.Location
import android.location.LocationManager
import app.context.AppContext
import app.base.ComponentBase
import app.maps.MapProvider

object GeoMath : ComponentBase() {

    /**
     * The system service is fetched on the first read of locationManager, and later reads reuse
     * that same result, even if it was null.
     */
    private val locationManagerLazy = lazy { loadLocationManager() }

    val locationManager: LocationManager? get() = locationManagerLazy.value

    private fun loadLocationManager() = AppContext.contextWrapper.getSystemService("location") as LocationManager?

    fun bearingBetween(pointA: Location?, pointB: Location?): Float? {
        // A missing point on either side gives null instead of a bearing.
        return if (pointA != null && pointB != null) {
            pointA.bearingTo(pointB)
        } else null
    }

    /**
     * Service to calculate distance in meters between two points
     */
    fun distanceBetween(pointA: Location?, pointB: Location?): Float? {
        return if (pointA != null && pointB != null) {
            pointA.distanceTo(pointB)
        } else null
    }

    fun distanceBetweenLatLng(pointA: Pair<Double, Double>?, pointB: Pair<Double, Double>?): Float? {
        return if (pointA != null && pointB != null) {
            // Each pair's first and second are passed in order to createLocation, and the results
            // are then measured like any two Locations.
            distanceBetween(MapProvider.createLocation(pointA.first, pointA.second), MapProvider.createLocation(pointB.first, pointB.second))
        } else {
            null
        }
    }

    fun formatDistance(distanceInMeters: Float, addUnit: Boolean, roundUp: Boolean): String {
        // For example, 1234 m becomes "1.2 km" and 2000 m becomes "2.0" then "2". With roundUp,
        // 150000 m becomes "150". A value of 999.6 m stays in the meter branch and rounds to "1000
        // m".
        if (distanceInMeters >= 1000) {
            val distanceInKiloMeters = distanceInMeters / 1000
            var distanceString = if (roundUp) {
                if (distanceInMeters >= 100000) {
                    Math.round(distanceInKiloMeters).toString()
                } else {
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma, which is why the check below accepts both ".0" and ",0".
                    String.format("%.1f", distanceInKiloMeters)
                }
            } else {
                String.format("%.1f", distanceInKiloMeters)
            }
            if (distanceString.endsWith(".0") || distanceString.endsWith(",0")) {
                distanceString = Math.round(distanceInKiloMeters).toString()
            }
            return "$distanceString${if (addUnit) " ${getDistanceUnit(distanceInMeters)}" else ""}"
        } else {
            return "${Math.round(distanceInMeters)}${if (addUnit) " ${getDistanceUnit(distanceInMeters)}" else ""}"
        }
    }

    fun getDistanceUnit(distanceInMeters: Float) = if (distanceInMeters >= 1000) "km" else "m"

}
