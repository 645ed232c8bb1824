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
    val isLocationEnabled: Boolean
        get() = GeoMath.locationManager?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false

}
