/*
 * Builds the menu's status line from AppConfig: debug or release, followed by the build date.
 */
package app.dev

import app.runtime.AppConfig

/**
 * A fejlesztői eszközök adatai a menüben.
 */
object DevSettings {

    /** A build típusa és dátuma, pl. "release 2024.05.01". */
    fun statusText(): String {
        val type = if (AppConfig.isDebug()) "debug" else "release"
        return "$type ${AppConfig.getBuildDateString()}"
    }
}
