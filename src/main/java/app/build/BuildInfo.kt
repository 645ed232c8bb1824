package app.build

import app.context.AppContext
import app.runtime.AppConfig

/**
 * The build's details as the app-info sheet shows them on a long press of its version.
 */
object BuildInfo {

    /** Build type, flavour and build date, e.g. "release mav 2025-05-04 15:42". */
    fun getBuildDetails(): String =
        "${AppContext.buildConfig.BUILD_TYPE} ${AppContext.buildConfig.FLAVOR} ${AppConfig.getBuildDateString()}"
}
