/*
 * Tracks whether the device has network connectivity and tells NetworkListener subscribers only
 * when that state changes. Two sources feed it: a ConnectivityManager network callback registered
 * when the object is created, and CONNECTIVITY_ACTION broadcasts passed to handleIntent. Both
 * sources only schedule a delayed check. That check reads NetworkStatus and compares the result
 * with the last reported value, so repeated events that bring no change notify nobody.
 */
package app.receivers

import app.broadcast.BroadcastReceiverBase
import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Bundle
import app.context.AppContext
import app.maps.NetworkStatus

object NetworkStateReceiver : BroadcastReceiverBase<NetworkStateReceiver.NetworkListener>(false) {
    @JvmField
    val instance: NetworkStateReceiver = this
    val singleton: NetworkStateReceiver
        get() = this

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Null until the first check, so the first check always notifies, whether it finds a
     * connection or not.
     */
    private var lastConnected: Boolean? = null

    interface NetworkListener {
        fun onNetworkStateChanged(enabled: Boolean)
    }

    init {
        registerCallback()
    }

    private fun getConnectivityManager(): ConnectivityManager {
        return ContextCompat.getSystemService(
            AppContext.getContextWrapper(),
            ConnectivityManager::class.java
        )!!
    }

    private fun scheduleCheck() {
        // Defers the check by 400 ms. Each event schedules its own check, and only a check that
        // sees a changed value notifies listeners.
        postDelayed({ checkConnectivity() }, 400)
    }

    private fun checkConnectivity() {
        val isConnected = NetworkStatus.isNetworkConnected()
        if (isConnected != this.lastConnected) {
            this.lastConnected = isConnected
            forEach { listener -> listener.onNetworkStateChanged(isConnected) }
        }
    }

    /**
     * Reads the no-connectivity flag from the broadcast extras.
     * @param extras extras of the connectivity broadcast.
     * @return true if there is no connectivity.
     */
    private fun hasNoConnectivityExtra(extras: Bundle): Boolean {
        return extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
    }

    private fun isConnected(connectivityManager: ConnectivityManager): Boolean {
        return NetworkInfo.State.CONNECTED == connectivityManager.activeNetworkInfo?.state
    }

    override fun registerActions() {
        addActions(ConnectivityManager.CONNECTIVITY_ACTION)
        super.registerActions()
    }

    override fun handleIntent(intent: Intent, action: String) {
        val extras = intent.extras
        // Broadcasts without extras are dropped, because the no-connectivity flag is read from
        // them.
        if (extras == null) return
        val connectivityManager = getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return

        // Schedules a check only when the active network reports CONNECTED or the broadcast sets
        // the no-connectivity flag. Other states, such as connecting, are ignored.
        if (isConnected(connectivityManager) || hasNoConnectivityExtra(extras)) {
            scheduleCheck()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun registerCallback() {
        // Kept in a field so that unregisterCallback can pass the same instance back. This
        // override does not call super.
        networkCallback = ConnectivityCallback()
        getConnectivityManager().registerNetworkCallback(
            NetworkRequest.Builder().build(),
            networkCallback!!
        )
    }

    @SuppressLint("MissingSuperCall")
    override fun unregisterCallback() {
        networkCallback?.let {
            getConnectivityManager().unregisterNetworkCallback(it)
        }
        // Cleared after unregistering, so a second call does nothing.
        networkCallback = null
    }

    class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            NetworkStateReceiver.scheduleCheck()
        }

        override fun onLost(network: Network) {
            NetworkStateReceiver.scheduleCheck()
        }
    }
}
