/*
 * Reads the navigation bar and status bar heights from the framework's named dimensions, looked up
 * by name at run time.
 */
package app.navbar

import android.annotation.SuppressLint
import app.context.AppContext

/**
 * Sizes of the system bars, from the platform's own dimensions.
 */
object SystemBarMetrics {
    /** The navigation bar's height in pixels, 0 where the platform names none. */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun navigationBarSize(): Int {
        val resources = AppContext.resources
        // getIdentifier returns 0 when the android package has no dimension of this name, and the
        // check below turns that into a height of 0.
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** The status bar's height in pixels, 0 where the platform names none. */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun statusBarSize(): Int {
        val resources = AppContext.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
