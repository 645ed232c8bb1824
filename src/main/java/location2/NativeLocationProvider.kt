/*
 * Supplies device locations from the platform LocationManager through the shared provider base.
 * The init block picks one provider name. start and requestLocation register
 * NativeLocationListener for updates on it, and fetchAllProviders seeds a fix from last known
 * locations. Each path ends in onLocationReceived, and listener callbacks are posted to handler
 * first.
 */
package location2

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import app.device2.GeoMath
import location.LocationProviderBase

@SuppressLint("MissingPermission")
object NativeLocationProvider : LocationProviderBase<Any, Any, Any, Any>("NATIVE") {

    private val locationManager by lazy { GeoMath.locationManager }
    private val listener = lazy { NativeLocationListener() }
    /**
     * These three must stay declared above init, because init reads them through getProviders and
     * property initializers run in source order.
     */
    private val gpsProvider = LocationManager.GPS_PROVIDER
    private val networkProvider = LocationManager.NETWORK_PROVIDER
    private val passiveProvider = LocationManager.PASSIVE_PROVIDER

    private val provider: String

    init {
        // Prefer GPS, otherwise the first known provider the device has
        provider = locationManager?.let { manager ->
            val deviceProviders = manager.allProviders
            // Example: a device listing only network and passive gives checkProviders [network,
            // passive]; GPS is absent, so network is chosen. With no manager or no match, the
            // result falls back to GPS.
            val checkProviders = getProviders().filterTo(ArrayList()) {
                it in deviceProviders
            }
            var selected: String? = gpsProvider
            if (gpsProvider !in checkProviders) {
                selected = checkProviders.firstOrNull()
            }
            selected ?: gpsProvider
        } ?: gpsProvider
    }

    private val unsupportedStart by lazy { throwUnsupported() }
    private val unsupportedStop by lazy { throwUnsupported() }

    private fun throwUnsupported() {
        throw RuntimeException("Do not applicable at the native provider")
    }

    override fun start(): Boolean {
        if (super.start()) {
            locationManager?.doCatching {
                // Minimum interval 10000 ms and minimum distance 25 m; with no looper argument,
                // callbacks use the calling thread's looper.
                requestLocationUpdates(provider,
                        10000L, 25.0f,
                        listener.value)
                active = true
            }
            return true
        }
        return false
    }

    override fun stop(): Boolean {
        super.stop()

        if (listener.isInitialized()) {
            locationManager?.doCatching {
                removeUpdates(listener.value)
                active = false
            }
        }

        return true
    }

    override fun requestLocation(immediately: Boolean) {
        locationManager?.doCatching {
            // Registers the same listener at 60000 ms and 25 m, with callbacks on workerHandler's
            // looper.
            requestLocationUpdates(provider,
                    60000L, 25.0f,
                    listener.value,
                    workerHandler.looper)
        }
    }

    private fun getProviders() = arrayOf(gpsProvider, networkProvider, passiveProvider)

    fun fetchAllProviders() {
        // Order is GPS, network, passive; lastLocation is rechecked before each, so later
        // providers are consulted only while it is still null.
        getProviders().forEach {
            if (lastLocation == null) {
                fetchProvider(it)
            }
        }
    }

    private fun fetchProvider(provider: String) {
        getLastKnownLocation(provider)?.let {
            onLocationReceived(it)
        }
    }

    /**
     * Null when there is no LocationManager or the provider has no cached fix.
     */
    private fun getLastKnownLocation(provider: String): Location? =
            locationManager?.doCatching {
                this.getLastKnownLocation(provider)
            }

    private class NativeLocationListener : LocationListener {
        override fun onProviderDisabled(provider: String) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onLocationChanged(result: Location) {
            handler.post {
                NativeLocationProvider.onLocationReceived(result)
            }
        }
    }
}
