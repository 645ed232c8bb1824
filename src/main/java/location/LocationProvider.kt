/*
 * Feeds device locations from the fused location client to the base class and to Google Map
 * location layers. A one-off last-known-location request and continuous tracking updates both end
 * in deliverLocation, which hands the fix to the base class and then to notifyListeners. Maps join
 * through registerListener, which installs a LocationSource whose activate and deactivate add and
 * remove that map's listener in the shared listeners collection. The client, the request and the
 * update callback are created lazily on first use. stopTracking removes updates only if the
 * callback was ever created.
 */
package location

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import android.annotation.SuppressLint
import android.location.Location
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource

@SuppressLint("MissingPermission")
object LocationProvider : LocationProviderBase<FusedLocationProviderClient, LocationRequest, GoogleMap, LocationSource.OnLocationChangedListener>("GMS") {

    /**
     * Entries are keyed by map, so a map holds at most one listener and a second activate replaces
     * the first.
     */
    class LocationListenerRegistration(private val map: GoogleMap) : LocationSource {
        override fun activate(listener: LocationSource.OnLocationChangedListener) {
            listeners[map] = listener
            // A newly activated listener gets the cached fix at once, so the map can show a
            // position before the next update arrives; nothing is sent when no fix is cached.
            lastLocation?.let(listener::onLocationChanged)
        }

        override fun deactivate() {
            listeners.remove(map)
        }
    }

    /**
     * Handles the last-known-location result; a null result, meaning no fix is known, is dropped.
     */
    private class LastLocationCallback : OnSuccessListener<Location?> {
        override fun onSuccess(result: Location?) {
            result?.let { deliverLocation(it) }
        }
    }

    private class LocationUpdateCallback : LocationCallback() {

        override fun onLocationResult(result: LocationResult) {
            // Updates arrive on the worker thread's looper passed in startLocationUpdates, then
            // are posted to handler for delivery; only the newest location of a batch is used.
            result.lastLocation?.let { handler.post { postLocation(it) } }
        }

        private fun postLocation(location: Location) =
            deliverLocation(location)
    }

    val fusedClient: FusedLocationProviderClient? by lazy(::createFusedClient)
    val locationRequest: LocationRequest by lazy(::createLocationRequest)
    /**
     * Held as a Lazy rather than delegated, so stopTracking can ask isInitialized without creating
     * the callback.
     */
    private val locationCallback = lazy(::createLocationCallback)

    private fun createFusedClient() = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Asks for updates every 60 s, batched at most 60 s late, no more often than every 10 s, and
     * only after moving at least 25 m.
     */
    private fun createLocationRequest() =
        LocationRequest.Builder(60000L)
            .apply {
                setWaitForAccurateLocation(false)
                setMaxUpdateDelayMillis(60000L)
                setMinUpdateIntervalMillis(10000L)
                setMinUpdateDistanceMeters(25f)
                setPriority(102)
                setGranularity(2)
            }
            .build()


    private fun createLocationCallback() = LocationUpdateCallback()

    private fun requestLastLocation(client: FusedLocationProviderClient): Task<Location> {
        return client.lastLocation.addOnSuccessListener(LastLocationCallback())
    }

    /**
     * The base class sees the fix before any map listener does.
     */
    override fun deliverLocation(location: Location) {
        super.deliverLocation(location)
        notifyListeners { notifyLocationChanged(location, it) }
    }

    /**
     * The immediately flag is ignored; every call asks for the last known location.
     */
    override fun refreshLocation(immediately: Boolean) {
        fusedClient?.doCatching(::requestLastLocation)
    }

    private fun notifyLocationChanged(location: Location, listener: LocationSource.OnLocationChangedListener) =
        listener.onLocationChanged(location)

    fun registerListener(map: GoogleMap) {
        map.doCatching(::addListenerRegistration)
    }

    private fun addListenerRegistration(map: GoogleMap) =
        map.setLocationSource(LocationListenerRegistration(map))

    private fun startLocationUpdates(client: FusedLocationProviderClient) {
        // Callbacks run on the worker thread's looper; trackingOn is set only after the request
        // call returns.
        client.requestLocationUpdates(locationRequest, locationCallback.value, workerThread.looper)
        trackingOn = true
    }

    /**
     * Returns false only when the base class refuses; returns true even if no fused client exists.
     */
    override fun startTracking(): Boolean {
        if (!super.startTracking())
            return false
        fusedClient?.doCatching(::startLocationUpdates)
        return true
    }
    private fun stopLocationUpdates(client: FusedLocationProviderClient) {
        client.removeLocationUpdates(locationCallback.value)
        trackingOn = false
    }

    /**
     * Always returns true, whatever the base class answered.
     */
    override fun stopTracking(): Boolean {
        super.stopTracking()
        // Updates can only have been requested if the callback was ever created
        if (locationCallback.isInitialized())
            fusedClient?.doCatching(::stopLocationUpdates)
        return true
    }
}
