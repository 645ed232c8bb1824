package location

import provider.LocationProviderBase
import I2.g_2
import I2.j_2
import android.annotation.SuppressLint
import android.location.Location
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import y2.b_2
import y2.e_2
import y2.f_2
import z2.c_2
import z2.d_2

@SuppressLint("MissingPermission")
object LocationProvider : LocationProviderBase<b_2, LocationRequest, c_2, d_2.a_2>("GMS") {

    /**
     * Keyed by map, so registering the same map again replaces its listener; a cached last
     * location is sent at once.
     */
    class LocationListenerRegistration(private val map: c_2) : d_2 {
        override fun a(listener: d_2.a_2) {
            listeners[map] = listener
            lastLocation?.let(listener::onLocationChanged)
        }

        override fun deactivate() {
            listeners.remove(map)
        }
    }

    private class LastLocationCallback : g_2<Location> {
        override fun onSuccess(result: Location?) {
            result?.let { deliverLocation(it) }
        }
    }

    /**
     * Updates come on the worker looper and are posted to handler, so listeners are notified on
     * the handler's thread.
     */
    private class LocationUpdateCallback : e_2() {

        override fun b(result: LocationResult) {
            result.b()?.let { handler.post { postLocation(it) } }
        }

        private fun postLocation(location: Location) =
            deliverLocation(location)
    }

    protected val fusedClient: b_2? by lazy(::createFusedClient)
    protected val locationRequest: LocationRequest by lazy(::createLocationRequest)
    private val locationCallback = lazy(::createLocationCallback)

    private fun createFusedClient() = f_2.a(context)

    /**
     * Requests a 60000 ms interval and at most one update per 10000 ms, with 25 m as the minimum
     * update distance.
     */
    private fun createLocationRequest() =
        LocationRequest.Builder(60000L)
            .apply {
                k(false)
                d(60000L)
                i(10000L)
                h(25f)
                j(102)
                c(2)
            }
            .build()


    private fun createLocationCallback() = LocationUpdateCallback()

    private fun requestLastLocation(client: b_2): j_2<Location> {
        return client.d().f(LastLocationCallback())
    }

    override fun deliverLocation(location: Location) {
        super.deliverLocation(location)
        // The superclass handles the location first, then every registered map listener gets it.
        notifyListeners { notifyLocationChanged(location, it) }
    }

    /**
     * immediately is ignored; this only asks for the last known location.
     */
    override fun refreshLocation(immediately: Boolean) {
        fusedClient?.doCatching(::requestLastLocation)
    }

    private fun notifyLocationChanged(location: Location, listener: d_2.a_2) =
        listener.onLocationChanged(location)

    fun registerListener(map: c_2) {
        map.doCatching(::addListenerRegistration)
    }

    private fun addListenerRegistration(map: c_2) =
        map.r(LocationListenerRegistration(map))

    private fun startLocationUpdates(client: b_2) {
        // trackingOn is set only after the request call returns, so a failure inside doCatching
        // leaves it false.
        client.b(locationRequest, locationCallback.value, workerThread.looper)
        trackingOn = true
    }

    override fun startTracking(): Boolean {
        if (!super.startTracking())
            return false
        // Returns true once the superclass agrees, even when there is no fused client or the
        // request fails.
        fusedClient?.doCatching(::startLocationUpdates)
        return true
    }
    private fun stopLocationUpdates(client: b_2) {
        client.e(locationCallback.value)
        trackingOn = false
    }

    override fun stopTracking(): Boolean {
        // The result of super.stopTracking is ignored; this always returns true.
        super.stopTracking()
        // Updates can only have been requested if the callback was ever created
        if (locationCallback.isInitialized())
            fusedClient?.doCatching(::stopLocationUpdates)
        return true
    }
}
