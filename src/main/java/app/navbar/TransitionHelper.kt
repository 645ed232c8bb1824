/*
 * Builds the start options that cross-fade one activity into the next, and reads the window states
 * the system bars depend on. Every options function hands back a fresh Bundle from the same fade
 * pair, so all launches look alike. The window checks keep no state: each reads the given
 * activity's window or decor view at the moment it is called.
 */
package app.navbar

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityOptionsCompat

/**
 * The screen-to-screen transition (a cross-fade) and the window states the system bars depend on.
 */
object TransitionHelper {
    /**
     * Returns the object itself, so callers that go through an accessor get the same singleton.
     */
    val instance: TransitionHelper
        get() = this

    //region Activity start options
    /** Options for startActivity: the new screen fades in over the old one. */
    fun createOptions(context: Context): Bundle? =
        ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()

    /**
     * Aliases of createOptions; each call builds a new Bundle.
     */
    fun makeOptions(context: Context): Bundle? = createOptions(context)

    fun transitionOptions(context: Context): Bundle? = createOptions(context)

    fun getOptions(context: Context): Bundle? = createOptions(context)

    fun createLaunchOptions(context: Context): Bundle? = createOptions(context)

    fun createActivityOptions(context: Context): Bundle? = createOptions(context)
    //endregion

    //region Window states
    /** The view the system draws behind the navigation bar; null where the window draws none. */
    fun findNavigationBar(activity: Activity): View? = activity.findViewById(android.R.id.navigationBarBackground)

    /**
     * Multi-window and picture-in-picture exist only from API 24 (N). Below that level the check
     * is false without reading those properties.
     */
    fun isInMultiWindowOrPipMode(activity: Activity): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (activity.isInMultiWindowMode || activity.isInPictureInPictureMode)

    /**
     * Kotlin's infix `and` binds tighter than `!=`, so this masks the window's layout flags first
     * and then tests the result against zero.
     */
    fun isFullscreen(activity: Activity): Boolean =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0

    /**
     * True only while SYSTEM_UI_FLAG_HIDE_NAVIGATION is among the decor view's system UI
     * visibility bits.
     */
    @Suppress("DEPRECATION")
    fun hidesNavigationBar(activity: Activity): Boolean =
        activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0
    //endregion
}
