/*
 * Keeps a de-duplicated list of listeners for a subclass to notify. The copy-on-write list lets
 * adds and removes run while a notification walks a snapshot.
 */
package app.observer

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the listeners of an object that notifies them itself, on its own thread.
 */
open class ObservableBase<T> {

    private val listeners = CopyOnWriteArrayList<T>()

    /** Adds the listener once; a second add of the same one is ignored. */
    fun addListener(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    fun hasListeners() = listeners.isNotEmpty()

    /** A snapshot: listeners may be removed while it is walked. */
    fun getListeners(): List<T> = listeners.toList()
}
