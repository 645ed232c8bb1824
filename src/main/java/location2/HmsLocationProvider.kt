/*
 * Feeds device locations from the HMS fused location client into the shared provider base and on
 * to Huawei map layers. start registers LocationUpdateCallback for periodic updates on the worker
 * looper, and requestLocation asks once for the last known fix. Both paths end in
 * onLocationReceived, which forwards each fix to the registered map listeners. setMap installs a
 * location source whose activate and deactivate add and remove that map's listener.
 */
package location2

import android.annotation.SuppressLint
import android.location.Location
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.LocationSource
import com.huawei.hms.maps.LocationSource.OnLocationChangedListener
import com.huawei.hmf.tasks.OnSuccessListener
import location.LocationProviderBase

@SuppressLint("MissingPermission")
object HmsLocationProvider : LocationProviderBase<FusedLocationProviderClient, LocationRequest, HuaweiMap, OnLocationChangedListener>("HMS") {

    private val fusedClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    @get:JvmName("lazyRequest")
    private val request by lazy {
        LocationRequest.create().apply {
            setInterval(60000L)
            setFastestInterval(10000L)
            setSmallestDisplacement(25.0f)
            // balanced power accuracy
            setPriority(102)
        }
    }
    /**
     * Held as a Lazy rather than a delegated property so stop can check isInitialized and avoid
     * creating a callback only to unregister it.
     */
    private val callback = lazy { LocationUpdateCallback() }

    override fun onLocationReceived(location: Location) {
        super.onLocationReceived(location)
        forEachListener {
            it.onLocationChanged(location)
        }
    }

    override fun requestLocation(immediately: Boolean) {
        // The result arrives asynchronously through LastLocationCallback, which drops a null last
        // location.
        getClient()?.doCatching {
            this.lastLocation
                    .addOnSuccessListener(LastLocationCallback())
        }
    }

    override fun setMap(map: HuaweiMap) {
        map.doCatching {
            setLocationSource(
                    object : com.huawei.hms.maps.LocationSource {
                        override fun activate(listener: OnLocationChangedListener?) {
                            if (listener == null) return
                            listeners[map] = listener
                            // A map that activates after a fix has arrived gets that fix at once
                            // instead of waiting for the next update.
                            lastLocation?.let {
                                listener.onLocationChanged(it)
                            }
                        }

                        override fun deactivate() {
                            listeners -= map
                        }
                    })
        }
    }

    override fun getClient() = fusedClient

    override fun getRequest() = request

    private class LocationUpdateCallback : LocationCallback() {
        override fun onLocationResult(result: LocationResult?) {
            val location = result?.lastLocation ?: return
            // Posted to handler so onLocationReceived, and the map listeners it calls, run on that
            // handler's thread rather than on the worker looper that delivered the result.
            handler.post {
                HmsLocationProvider.onLocationReceived(location)
            }
        }
    }

    private class LastLocationCallback : OnSuccessListener<Location> {
        override fun onSuccess(result: Location?) {
            result?.let {
                HmsLocationProvider.onLocationReceived(it)
            }
        }
    }

    override fun start(): Boolean {
        // Returns the base start result; active is set only after requestLocationUpdates returns
        // inside doCatching.
        if (super.start()) {
            getClient()?.doCatching {
                requestLocationUpdates(getRequest(), callback.value, workerHandler.looper)
                active = true
            }
            return true
        }
        return false
    }

    override fun stop(): Boolean {
        super.stop()

        if (callback.isInitialized()) {
            getClient()?.doCatching {
                removeLocationUpdates(callback.value)
                active = false
            }
        }

        return true
    }
}
