/*
 * Checks connectivity before a background run. Instances come only through of, and isMet reads the
 * current network on every call.
 */
package precondition

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * What a background GTFS run needs before it talks to the server: an active network with internet.
 */
class WorkPrecondition private constructor(private val context: Context) {

    @Suppress("DEPRECATION")
    fun isMet(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // Below API 23 activeNetwork is not available, so the deprecated NetworkInfo check decides
        // there; a missing network counts as not met.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return manager.activeNetworkInfo?.isConnected == true
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    companion object {
        fun of(context: Context) = WorkPrecondition(context)
    }
}
