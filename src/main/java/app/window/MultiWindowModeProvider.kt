package app.window

import pool.ValueConsumer

/**
 * Lets callers subscribe to multi-window mode changes; the listener type allows a null info value.
 */
interface MultiWindowModeProvider {
    fun addOnMultiWindowModeChangedListener(listener: ValueConsumer<MultiWindowModeInfo?>)

    fun removeOnMultiWindowModeChangedListener(listener: ValueConsumer<MultiWindowModeInfo?>)
}
