package app.receivers

import app.broadcast.BroadcastReceiverBase
import android.content.Intent
import android.location.LocationManager
import app.crash.CrashReporter
import app.device2.LocationStatus
import sdk.provider.ForegroundProvider


/**
 * A receiver that listens for GPS/location provider state changes.
 *
 * This receiver monitors changes to the system's GPS/location provider and notifies
 * registered listeners when the provider is enabled or disabled. It also integrates with
 * [ForegroundProvider] to register/unregister broadcast callbacks based on app foreground state.
 *
 * The class automatically:
 * - Registers to receive [LocationManager.PROVIDERS_CHANGED_ACTION] and [LocationManager.MODE_CHANGED_ACTION]
 * - Tracks the current GPS on/off state
 * - Notifies listeners whenever the GPS state changes
 * - Registers itself as a [ForegroundProvider.ForegroundListener] for lifecycle-aware callback registration
 *
 * @property gpsEnabled The current state of the GPS/location provider (`true` if enabled, `false` otherwise).
 *
 */
object GpsProviderReceiver : BroadcastReceiverBase<GpsProviderReceiver.GpsListener>(false),
    ForegroundProvider.ForegroundListener {
    /**
     * Callback interface for observing GPS/location provider state changes.
     *
     * Implementations of this interface will be notified when the provider is enabled or disabled.
     */
    interface GpsListener {
        /**
         * Called when the GPS/location provider state changes.
         *
         * @param enabled `true` if the GPS/location provider is now enabled, `false` otherwise.
         */
        fun onGpsStateChanged(enabled: Boolean)
    }

    @JvmField
    val instance: GpsProviderReceiver = this

    // Booleano que indica si el GPS está encendido o apagado.
    private var gpsEnabled = runCatching { LocationStatus.isLocationEnabled() }.getOrDefault(false)

    /**
     * Initializes this [GpsProviderReceiver] object instance.
     *
     * - Registers broadcast callbacks right away if [ForegroundProvider.isForeground] is true
     * - Subscribes to foreground lifecycle events via [ForegroundProvider]
     * - Registers itself as a [GpsListener] for internal state tracking
     */
    init {
        // Si la aplicación actualmente está corriendo en primer plano, entonces se registran los broadcast callbacks
        if (ForegroundProvider.isForeground()) {
            // In the foreground the callbacks are registered here at once; later openings register
            // them in onForeground.
            registerCallback()
        }
        // La clase observa el ForegroundProvider para saber si la aplicación cambia a background o foreground
        subscribe(ForegroundProvider, this)
        // Se observa a si mismo con el proposito de actualizar el estado del gps al momento de que ocurre un cambio
        subscribe(this, object : GpsListener {
            override fun onGpsStateChanged(enabled: Boolean) {
                // This self-subscription is the only place gpsEnabled is updated. Without it,
                // checkProviderState would report a change on every later call.
                gpsEnabled = enabled
            }
        })
    }

    /**
     * Checks the current GPS/location provider state and notifies listeners if it has changed.
     *
     * This method queries the system location service and compares the result with the
     * cached [gpsEnabled] value. If the state has changed, it iterates through all registered
     * [GpsListener]s to notify them; the internal listener then updates [gpsEnabled].
     *
     * @return `true` if the GPS/location provider state has changed, `false` otherwise or on error.
     */
    private fun checkProviderState(): Boolean {
        return try {
            val isLocationEnabled = LocationStatus.isLocationEnabled() // Pedimos el estado actual al sistema
            // Comparing with the cached value means that when PROVIDERS_CHANGED and MODE_CHANGED
            // both fire for one toggle, listeners are notified only once.
            val hasChanged = isLocationEnabled != this.gpsEnabled // Verificamos si ha cambiado el estado del GPS
            if (hasChanged) {
                // Si hubo un cambio, notificamos a todos los listeners registrados
                forEach { listener -> // Iteramos sobre todos los que estan suscritos a este receiver
                    listener.onGpsStateChanged(isLocationEnabled) // Notificamos el estado
                }
            }
            hasChanged
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    /**
     * Returns the last known state of the GPS/location provider.
     *
     * Note: This returns the cached value. Call [refreshGpsState] to refresh and notify listeners.
     *
     * @return `true` if the GPS/location provider was enabled at the last state check, `false` otherwise.
     *
     */
    fun isGpsEnabled(): Boolean {
        return gpsEnabled
    }

    /**
     * Explicitly checks the current GPS/location provider state and notifies listeners if changed.
     *
     * This is a public convenience method that wraps [checkProviderState].
     *
     * @return `true` if the GPS/location provider state changed, `false` otherwise.
     *
     */
    fun refreshGpsState(): Boolean {
        return checkProviderState()
    }

    /**
     * Registers the intent actions that this receiver should listen for.
     *
     * Registers:
     * - [LocationManager.PROVIDERS_CHANGED_ACTION] for GPS enable/disable events
     * - [LocationManager.MODE_CHANGED_ACTION] for location mode changes
     */
    override fun registerActions() {
        addActions(LocationManager.PROVIDERS_CHANGED_ACTION)
        addActions(LocationManager.MODE_CHANGED_ACTION)
        super.registerActions()
    }

    /**
     * Handles broadcast intents received for location provider changes.
     *
     * This method is called when [LocationManager.PROVIDERS_CHANGED_ACTION] or
     * [LocationManager.MODE_CHANGED_ACTION] is broadcast. It checks the current provider state
     * and notifies listeners if the state has changed.
     *
     * @param intent The received [Intent] containing broadcast data.
     * @param action The specific action string (PROVIDERS_CHANGED_ACTION or MODE_CHANGED_ACTION).
     */
    override fun handleIntent(intent: Intent, action: String) {
        checkProviderState()
    }

    /**
     * Called by [ForegroundProvider] when the app is opened.
     *
     * This method:
     * - Checks the current GPS/location provider state
     * - Registers broadcast callbacks to start listening for provider changes
     *
     * @param alreadyForeground `true` if the app was already open.
     */
    override fun onForeground(alreadyForeground: Boolean) {
        // The state is checked before registering, so a toggle made while the app was closed is
        // still delivered to listeners.
        checkProviderState()
        registerCallback()
    }

    /**
     * Called by [ForegroundProvider] when the app is closed.
     *
     * This method unregisters broadcast callbacks to stop listening for provider changes.
     */
    override fun onBackground() {
        unregisterCallback()
    }
}
