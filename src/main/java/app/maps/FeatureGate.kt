package app.maps

import android.content.Intent
import app.base.ComponentBase
import app.context.AppContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller

object FeatureGate: ComponentBase() {
    fun showUpdateDialog() {
        // Skips the install when Play services is missing. An update-required status still counts
        // as available.
        if (!isPlayServicesAvailable()) {
            return
        }

        val listener = PlayServicesListener()

        // Updates the security provider in the background through Play services
        ProviderInstaller.installIfNeededAsync(AppContext.contextWrapper, listener)
    }

    val instance: FeatureGate
        get() = this

    fun isGoogleServicesAvailable(): Boolean = isPlayServicesAvailable()

    /** The Google map is shown when Play services is usable. */
    val isGoogleMapEnabled: Boolean
        get() = isEnabled()

    /** Play-services features (Google maps, Crashlytics) are on when Play services is usable. */
    fun isEnabled(): Boolean = isPlayServicesAvailable()

    fun isPlayServicesAvailable(): Boolean {
        val status = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(AppContext.contextWrapper)

        return status == ConnectionResult.SUCCESS || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
    }

    /**
     * Both callbacks are empty, so the result of the provider install is ignored.
     */
    class PlayServicesListener : ProviderInstaller.ProviderInstallListener {
        override fun onProviderInstalled() {
        }

        override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
        }
    }
}
