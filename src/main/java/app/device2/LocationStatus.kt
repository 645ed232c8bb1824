package app.device2

import app.base.ComponentBase
import androidx.core.location.LocationManagerCompat

/**
 * Service to check whether location is enabled
 */
object LocationStatus : ComponentBase() {

    /**
     * False when no location manager could be obtained.
     */
    fun isLocationEnabled(): Boolean =
        GeoMath.locationManager?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false

}
