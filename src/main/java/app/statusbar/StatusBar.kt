package app.statusbar

import app.navbar.ColorTarget

/**
 * A screen's status bar, coloured with a colour resource like the navigation bar.
 */
interface StatusBar : ColorTarget {

    /** Colours the bar with a colour value (ARGB) that stands over the resource set last. */
    fun setStatusBarColorOverride(color: Int)
}
