/*
 * Answers whether the device is online, on Wi-Fi only or on mobile data only. Each public call
 * picks a checker at that moment: Android 10 and later read the active network's capabilities,
 * while older versions read the per-type NetworkInfo entries. The two paths answer differently.
 * The modern one also needs the system to have validated internet access, while the legacy one
 * only needs a connected and available network. A missing ConnectivityManager, network, info or
 * capabilities object yields false rather than an error.
 */
package app.maps

import android.annotation.TargetApi
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.core.content.ContextCompat
import app.base.ComponentBase
import app.context.AppContext
import app.device.AndroidVersion

object NetworkStatus : ComponentBase() {

    /**
     * Both implementations answer the same three questions; selectChecker decides which one runs.
     */
    private interface NetworkChecker {
        fun isWifiOnly(): Boolean
        fun isAnyNetworkConnected(): Boolean
        fun isMobileOnly(): Boolean
    }

    @TargetApi(21)
    private object LegacyNetworkChecker : NetworkChecker {

        /**
         * When Wi-Fi and mobile are connected at the same time, isWifiOnly and isMobileOnly both
         * return false.
         */
        override fun isWifiOnly(): Boolean {
            return isWifiType() && !isMobileType()
        }

        /**
         * Looks only at the active network, unlike the per-type checks below, which query Wi-Fi
         * and mobile separately.
         */
        override fun isAnyNetworkConnected(): Boolean {
            return fetchConnectivityManager()?.activeNetworkInfo?.let { isInfoConnected(it) } ?: false
        }

        override fun isMobileOnly(): Boolean {
            return !isWifiType() && isMobileType()
        }

        fun isMobileType(): Boolean {
            return isNetworkTypeConnected(ConnectivityManager.TYPE_MOBILE)
        }

        fun isWifiType(): Boolean {
            return isNetworkTypeConnected(ConnectivityManager.TYPE_WIFI)
        }

        private fun isNetworkTypeConnected(type: Int): Boolean {
            fetchConnectivityManager()?.getNetworkInfo(type)?.let {
                return isInfoConnected(it)
            }
            return false
        }

        /**
         * Both flags must hold for the network to count as connected.
         */
        fun isInfoConnected(info: NetworkInfo): Boolean {
            return info.isConnected && info.isAvailable
        }
    }

    @TargetApi(29)
    private object ModernNetworkChecker : NetworkChecker {
        /**
         * The extra predicate runs only after INTERNET and VALIDATED are both present, so a
         * network without validated internet fails every modern query.
         */
        private fun requiredCapabilitiesPresent(
            caps: NetworkCapabilities,
            more: NetworkCapabilities.() -> Boolean
        ): Boolean {
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && caps.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED
            ) && more.invoke(caps)
        }

        /**
         * Any one of these five transports is enough.
         */
        private fun NetworkCapabilities.hasAnyTransport(): Boolean {
            return hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        }

        /**
         * A network that reports both Wi-Fi and cellular transports fails here and in
         * isMobileOnly.
         */
        override fun isWifiOnly(): Boolean {
            return isValidAndConnected {
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        && !hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        }

        override fun isAnyNetworkConnected(): Boolean {
            return isValidAndConnected {
                hasAnyTransport()
            }
        }

        override fun isMobileOnly(): Boolean {
            return isValidAndConnected {
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        && !hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        }
        
        /**
         * Only the active network is examined; each null step returns false.
         */
        private fun isValidAndConnected(more: NetworkCapabilities.() -> Boolean): Boolean {
            val connectivityManager = fetchConnectivityManager() ?: return false
            val network = connectivityManager.activeNetwork ?: return false
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
            return requiredCapabilitiesPresent(activeNetwork, more)
        }
    }

    private fun fetchConnectivityManager(): ConnectivityManager? {
        return ContextCompat.getSystemService(AppContext.getContextWrapper(), ConnectivityManager::class.java)
    }

    /**
     * Decided on every call rather than cached.
     */
    private fun selectChecker(): NetworkChecker {
        return if (AndroidVersion.isAtLeastAndroid10) ModernNetworkChecker else LegacyNetworkChecker
    }

    fun isMobileConnected(): Boolean = selectChecker().isMobileOnly()

    fun isWifiConnected(): Boolean = selectChecker().isWifiOnly()

    fun isNetworkConnected(): Boolean = selectChecker().isAnyNetworkConnected()

    //region The forms the screens read
    val instance: NetworkStatus
        get() = this

    val singleton: NetworkStatus
        get() = this

    /**
     * Gives the Java getter a name that does not clash with the isNetworkConnected() function
     * above, which would otherwise have the same signature.
     */
    @get:JvmName("networkConnected")
    val isNetworkConnected: Boolean
        get() = isNetworkConnected()
    //endregion
}
