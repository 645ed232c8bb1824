/*
 * Holds whether the window is in multi-window mode, optionally with a Configuration; only the flag
 * can be read back.
 */
package app.window

import android.content.res.Configuration

class MultiWindowModeInfo {
    private val inMultiWindowMode: Boolean
    /**
     * This stays null when the one-argument constructor is used.
     */
    private var newConfig: Configuration? = null

    constructor(inMultiWindowMode: Boolean) {
        this.inMultiWindowMode = inMultiWindowMode
    }

    constructor(inMultiWindowMode: Boolean, newConfig: Configuration) : this(inMultiWindowMode) {
        this.newConfig = newConfig
    }

    fun isInMultiWindowMode(): Boolean {
        return inMultiWindowMode
    }
}
