/*
 * Callback through which LocationProvider hands each dispatched location to its observers.
 */
package app.location

import android.location.Location

interface Listener {
    fun onLocationChanged(location: Location)
}
