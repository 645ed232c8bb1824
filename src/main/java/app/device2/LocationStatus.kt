package app.device2

import component.ComponentBase
import J.b_2

/**
 * Service to check whether location is enabled
 */
object LocationStatus : ComponentBase() {

    /**
     * False when no location manager could be obtained.
     */
    val isLocationEnabled: Boolean
        get() = GeoMath.locationManager?.let { b_2.a(it) } ?: false

}
