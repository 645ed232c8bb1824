package app.observer

import kotlinx.coroutines.Dispatchers

/**
 * Subscribers are called on the main thread unless a context is passed.
 */
private fun createDispatcher() = Dispatchers.Main

/** Dispatcher on which subscribers are notified by default */
val dispatcher by lazy { createDispatcher() }
