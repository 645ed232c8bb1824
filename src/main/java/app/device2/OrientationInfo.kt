/*
 * Reads the orientation from the app context's resource configuration on every access, so results
 * follow configuration changes. isPortrait and isLandscape compare it with the Configuration
 * constants.
 */
package app.device2

import android.content.res.Configuration
import app.context.AppContext
import app.base.ComponentBase

/**
 * Service to check the phone's current orientation
 */
object OrientationInfo : ComponentBase() {

    val orientation
        get() = AppContext.contextWrapper.resources.configuration.orientation

    val isPortrait: Boolean
        get() = isOrientation(Configuration.ORIENTATION_PORTRAIT)

    val isLandscape: Boolean
        get() = isOrientation(Configuration.ORIENTATION_LANDSCAPE)

    fun isOrientation(orientation1: Int): Boolean {
        return orientation == orientation1
    }

}
