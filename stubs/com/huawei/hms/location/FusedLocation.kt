// Stand-in for Huawei's fused location (HMS Location Kit, not served by a public registry). It has
// no fixes: the last location is null and no update ever comes.
// It keeps the callbacks it is given, like the real client, so removing them works.
package com.huawei.hms.location

import android.content.Context
import android.location.Location
import android.os.Looper
import com.huawei.hmf.tasks.Task

class LocationRequest {
    var interval = 0L
        private set
    var fastestInterval = 0L
        private set
    var smallestDisplacement = 0f
        private set
    var priority = 0
        private set

    fun setInterval(millis: Long) = apply { interval = millis }
    fun setFastestInterval(millis: Long) = apply { fastestInterval = millis }
    fun setSmallestDisplacement(meters: Float) = apply { smallestDisplacement = meters }
    fun setPriority(value: Int) = apply { priority = value }

    companion object {
        @JvmStatic
        fun create() = LocationRequest()
    }
}

class LocationResult(val lastLocation: Location?)

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}
}

class FusedLocationProviderClient internal constructor() {
    private val callbacks = LinkedHashSet<LocationCallback>()

    /**
     * This is always a task with a null result. The HMS client gives the device's last known fix
     * when it has one.
     */
    val lastLocation: Task<Location>
        get() = Task(null)

    /**
     * This only stores the callback. The request and looper are ignored and no result ever comes,
     * whereas HMS delivers fixes on the given looper.
     */
    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper): Task<Void> {
        callbacks.add(callback)
        return Task(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        callbacks.remove(callback)
        return Task(null)
    }
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient()
}
