/*
 * Colours one activity's status bar through its window. Both setters go through backgroundColor,
 * which writes the window colour and then picks the icon shade from that colour's luminance. So
 * isLight and contentColor always follow the last colour set. The insets controller is fetched
 * anew on each use rather than kept.
 */
package app.statusbar

import android.app.Activity
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat

/**
 * The status bar of one activity's window: its colour, and whether its icons are drawn dark
 * (a light bar) to stay readable on it.
 */
class StatusBarImpl private constructor(private val activity: Activity) : StatusBar {

    companion object {
        fun create(activity: Activity): StatusBarImpl = StatusBarImpl(activity)
    }

    private val insetsController
        get() = WindowCompat.getInsetsController(activity.window, activity.window.decorView)

    /** True when the bar is light, so its icons are dark. */
    val isLight: Boolean
        get() = insetsController.isAppearanceLightStatusBars

    /** The colour (ARGB) of the bar's content: black on a light bar, white on a dark one. */
    val contentColor: Int
        get() = if (isLight) Color.BLACK else Color.WHITE

    /** The bar's colour (ARGB); a light colour turns the icons dark. */
    @Suppress("DEPRECATION")
    var backgroundColor: Int
        get() = activity.window.statusBarColor
        set(value) {
            activity.window.statusBarColor = value
            // Luminance runs from 0 to 1. White gives 1, so the bar counts as light and its icons
            // turn dark. A mid grey such as 0xFF808080 gives about 0.22 and keeps light icons.
            insetsController.isAppearanceLightStatusBars = ColorUtils.calculateLuminance(value) > 0.5
        }

    override fun setColor(color: Int) {
        // Here color is a colour resource id, resolved through the activity before it is applied.
        backgroundColor = activity.getColor(color)
    }

    override fun setStatusBarColorOverride(color: Int) {
        backgroundColor = color
    }
}
