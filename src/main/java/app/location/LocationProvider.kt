/*
 * Singleton source of device location that pairs the native network provider with one preferred
 * provider: Play services first, then Huawei, otherwise the native one alone. Fixes from both
 * providers go through one listener, which drops any fix within 25 m of the last dispatched
 * location, stores the rest as lastLocation and passes them to the registered Listeners. Updates
 * start at construction if location permission is already held, and otherwise on the first
 * LOCATION permission callback. After that, providers start when the app comes to the foreground
 * and stop when it goes to the background, and requestUpdate asks for a fresh fix at most once per
 * 15 seconds.
 */
package app.location

import android.annotation.SuppressLint
import android.location.Location
import app.maps.FeatureGate
import app.maps.HmsAvailability
import app.observer.ObservableHandler
import com.huawei.hms.maps.HuaweiMap
import java.util.concurrent.TimeUnit
import location.LocationProvider as GmsLocationProvider
import location2.HmsLocationProvider
import location2.NativeLocationProvider
import location.LocationProviderBase
import sdk.provider.ForegroundProvider
import sdk.provider.PermissionHelper

@SuppressLint("MissingPermission")
object LocationProvider : ObservableHandler<Listener>() {
    val instance: LocationProvider
        get() = this

    /**
     * Changes only when a fix passes the distance filter, so it holds the last dispatched location
     * rather than the last raw one. It is null before the first dispatch.
     */
    var lastLocation: Location? = null
        private set

    /**
     * Null until a request goes through, so the first requestUpdate is never throttled.
     */
    private var lastRequestTime: Long? = null

    private val networkProvider: NativeLocationProvider by lazy { createNetworkProvider() }

    /**
     * Chosen once on first access and kept after that; it can be the same object as
     * networkProvider.
     */
    private val activeProvider: LocationProviderBase<*, *, *, *> by lazy { createActiveProvider() }

    init {
        // Defer starting updates until the location permission has been granted
        if (!PermissionHelper.hasPermission(PermissionHelper.PermissionType.LOCATION)) {
            PermissionHelper.register(object : PermissionHelper.PermissionListener {
                override fun onPermissionChanged(permission: PermissionHelper.PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
                    if (PermissionHelper.PermissionType.LOCATION == permission) {
                        PermissionHelper.unregister(this)
                        startLocationUpdates()
                    }
                }
            })
        } else {
            startLocationUpdates()
        }
    }

    private fun createNetworkProvider(): NativeLocationProvider {
        return NativeLocationProvider
    }

    private fun createActiveProvider(): LocationProviderBase<*, *, *, *> {
        return if (FeatureGate.isPlayServicesAvailable()) {
            GmsLocationProvider
        } else if (HmsAvailability.isHuaweiServicesAvailable()) {
            HmsLocationProvider
        } else {
            networkProvider
        }
    }

    private fun startLocationUpdates() {
        // Each fix is compared with the last dispatched fix, not with the previous raw one. Fixes
        // 10 m, then 20 m, then 30 m from it are dropped, dropped, then dispatched.
        val listener = object : Listener {
            override fun onLocationChanged(location: Location) {
                // Ignore updates closer than 25 m to the last dispatched location
                if (lastLocation != null && lastLocation!!.distanceTo(location) < 25.0f) {
                    return
                }
                dispatchChanged(location)
            }
        }
        networkProvider.register(listener)
        // Skipped when the active provider is the native one, so that object gets the listener
        // only once.
        if (activeProvider !is NativeLocationProvider) {
            activeProvider.register(listener)
        }
        // If updates start while the app is in the background, only fetchAllProviders runs, and
        // the providers wait for the next onForeground.
        if (ForegroundProvider.isForeground()) {
            startProviders()
        } else {
            networkProvider.fetchAllProviders()
        }
        ForegroundProvider.register(object : ForegroundProvider.ForegroundListener {
            override fun onForeground(alreadyOpened: Boolean) {
                startProviders()
            }

            override fun onBackground() {
                stopProviders()
            }
        })
    }

    private fun dispatchChanged(location: Location) {
        lastLocation = location
        forEach { it.onLocationChanged(location) }
    }

    fun getLastLatLng(): Pair<Double, Double>? {
        return lastLocation?.let {
            Pair(it.latitude, it.longitude)
        }
    }

    fun lastPosition(): Pair<Double, Double>? = getLastLatLng()

    fun lastLatLng(): Pair<Double, Double>? = getLastLatLng()

    fun requestUpdate(immediately: Boolean) {
        synchronized(this) {
            // Requests are throttled to one per 15 seconds
            if (lastRequestTime == null || System.currentTimeMillis() - lastRequestTime!! >= TimeUnit.SECONDS.toMillis(15L)) {
                if (immediately) {
                    networkProvider.requestLocation(immediately)
                } else {
                    activeProvider.requestLocation(immediately)
                }
                lastRequestTime = System.currentTimeMillis()
            }
        }
    }

    fun onIdle() {
    }

    /**
     * Has an effect only when the active provider is the Play services one; otherwise the map is
     * ignored.
     */
    fun setGoogleMap(googleMap: com.google.android.gms.maps.GoogleMap) {
        (activeProvider as? GmsLocationProvider)?.registerListener(googleMap)
    }

    fun setHuaweiMap(huaweiMap: HuaweiMap) {
        (activeProvider as? HmsLocationProvider)?.setMap(huaweiMap)
    }

    fun startProviders() {
        networkProvider.start()
        if (activeProvider !is NativeLocationProvider) {
            activeProvider.start()
        }
    }

    fun stopProviders() {
        networkProvider.stop()
        if (activeProvider !is NativeLocationProvider) {
            activeProvider.stop()
        }
    }
}
