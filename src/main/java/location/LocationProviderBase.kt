/*
 * Holds the state every location source shares: the last fix, a deduplicated list of followers
 * told of each fix, and a map of the map views being fed. The start, stop, refresh, client and map
 * hooks do nothing in the base beyond the permission check, and start, stop and requestLocation
 * just forward to them. doCatching lets a hook run a call that may throw without ending the app.
 */
package location

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.collection.ArrayMap
import app.context.AppContext
import app.crash.CrashReporter
import app.location.Listener
import app.permission.PermissionChecker
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One source of device locations (Play services, Huawei services or the platform's own
 * providers). It keeps the last fix, hands each new one to the registered [Listener]s, and feeds
 * the maps that show the device's position: [MAP_LISTENER]s keyed by [MAP].
 *
 * Updates are requested on a worker thread of its own; fixes are handed on on the main thread.
 *
 * @param name names the source in the logs.
 */
abstract class LocationProviderBase<CLIENT, REQUEST, MAP, MAP_LISTENER>(val name: String) {
    protected val context: Context
        get() = AppContext.context

    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * The worker thread is started on first access and named after the source.
     */
    protected val workerThread: HandlerThread by lazy { HandlerThread("location_$name").apply { start() } }
    protected val workerHandler: Handler by lazy { Handler(workerThread.looper) }

    /** The maps fed by this source, each with its location listener. */
    protected val listeners = ArrayMap<MAP, MAP_LISTENER>()
    /**
     * A copy-on-write list, so followers may register while a fix is being handed out; the loop
     * sees the list as it was when it began.
     */
    private val subscribers = CopyOnWriteArrayList<Listener>()

    var lastLocation: Location? = null
        protected set

    /** Whether updates were requested and are running. */
    protected var active = false
    /**
     * trackingOn reads and writes the same flag as active.
     */
    protected var trackingOn: Boolean
        get() = active
        set(value) {
            active = value
        }

    fun register(listener: Listener) {
        // Registering the same follower twice keeps one entry, so it hears each fix once.
        if (!subscribers.contains(listener)) subscribers.add(listener)
    }

    //region Fixes
    /** A new fix: kept as the last one and handed to the registered listeners. */
    open fun onLocationReceived(location: Location) {
        lastLocation = location
        subscribers.forEach { it.onLocationChanged(location) }
    }

    open fun deliverLocation(location: Location) = onLocationReceived(location)

    /**
     * The values are copied first, so the block may add or remove maps while the loop runs.
     */
    protected fun forEachListener(block: (MAP_LISTENER) -> Unit) = listeners.values.toList().forEach(block)

    protected fun notifyListeners(block: (MAP_LISTENER) -> Unit) = forEachListener(block)
    //endregion

    //region Starting and stopping
    /** Updates may start only with a location permission granted. */
    open fun startTracking(): Boolean = PermissionChecker.hasAll(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * The base has nothing to stop and reports success.
     */
    open fun stopTracking(): Boolean = true

    open fun start(): Boolean = startTracking()

    open fun stop(): Boolean = stopTracking()

    /** Asks for a fix now; [immediately] when the caller cannot wait for the next update. */
    open fun requestLocation(immediately: Boolean) = refreshLocation(immediately)

    open fun refreshLocation(immediately: Boolean) {}
    //endregion

    //region The source's own client and the maps it feeds
    open fun getClient(): CLIENT? = null

    open fun getRequest(): REQUEST? = null

    open fun setMap(map: MAP) {}
    //endregion

    /** Runs [block] on this; a failure (no permission, no service) is reported and gives null. */
    protected fun <T, R> T.doCatching(block: T.() -> R): R? =
        try {
            block()
        } catch (t: Throwable) {
            // Every Throwable is caught and reported, so a null result may mean a failure or a
            // block that returned null.
            CrashReporter.report(t)
            null
        }
}
