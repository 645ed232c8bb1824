/*
 * Registers and removes listeners for multi-window mode changes; the delivered info may be null.
 */
package app.window

import androidx.core.util.Consumer

interface MultiWindowModeProvider {
    fun addOnMultiWindowModeChangedListener(listener: Consumer<MultiWindowModeInfo?>)

    fun removeOnMultiWindowModeChangedListener(listener: Consumer<MultiWindowModeInfo?>)
}
