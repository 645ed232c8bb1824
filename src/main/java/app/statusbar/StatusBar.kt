package app.statusbar

import app.navbar.ColorTarget

/**
 * A screen's status bar, coloured with a colour resource like the navigation bar.
 */
interface StatusBar : ColorTarget
