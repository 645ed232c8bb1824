/*
 * A stateless front for LocationProvider. Every member forwards there, so the last fix, the
 * subscribers and the update requests all live in the provider. Several members are aliases of one
 * another.
 */
package app.location

import com.google.android.gms.maps.GoogleMap
import com.huawei.hms.maps.HuaweiMap
import kotlin.coroutines.CoroutineContext

/**
 * The app-wide face of the device's location ([LocationProvider]): screens subscribe here for
 * new fixes, read the last one, and ask for a fresh one; the maps hand themselves on here to show
 * the device's position.
 */
object EventBus {
    @JvmField
    val instance: EventBus = this

    //region The last fix
    /** The last fix as latitude and longitude, or null before the first one. */
    val lastLocation: Pair<Double, Double>?
        get() = LocationProvider.getLastLatLng()

    /**
     * Each read asks LocationProvider again; nothing is cached here.
     */
    fun lastLocation(): Pair<Double, Double>? = lastLocation

    val lastLatLng: Pair<Double, Double>?
        get() = lastLocation
    //endregion

    //region Subscribers
    fun subscribe(listener: Listener) = LocationProvider.subscribe(listener)

    fun unsubscribe(listener: Listener) = LocationProvider.unsubscribe(listener)

    /**
     * Subscribes several listeners at once, to be notified in the given coroutine context.
     */
    fun addListeners(listeners: Array<Listener>, notifyOn: CoroutineContext) = LocationProvider.subscribe(listeners, notifyOn)

    /**
     * Removes the given listeners through LocationProvider.unSubscribe, together with their
     * context.
     */
    fun removeListeners(listeners: Array<Listener>, context: CoroutineContext) = LocationProvider.unSubscribe(listeners, context)

    /** Drops every subscriber; the app does so when it starts again in the same process. */
    fun clear() = synchronized(LocationProvider.subscriberMap) { LocationProvider.subscriberMap.clear() }
    //endregion

    //region Requests
    fun requestUpdate(immediately: Boolean) = LocationProvider.requestUpdate(immediately)

    /** The location permission was just granted: a fix is asked for at once. */
    fun postLocationGranted() = LocationProvider.requestUpdate(true)

    /**
     * Google and Huawei maps each have their own setter on the provider.
     */
    fun publishGoogleMap(map: GoogleMap) = LocationProvider.setGoogleMap(map)

    fun publishHuaweiMap(map: HuaweiMap) = LocationProvider.setHuaweiMap(map)
    //endregion
}
