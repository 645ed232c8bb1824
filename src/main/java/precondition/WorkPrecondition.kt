package precondition

import android.content.Context
import android.net.ConnectivityManager

/**
 * What a background GTFS run needs before it talks to the server: a connected network.
 */
class WorkPrecondition private constructor(private val context: Context) {

    @Suppress("DEPRECATION")
    fun isMet(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    companion object {
        fun of(context: Context) = WorkPrecondition(context)
    }
}
