/*
 * Sends download events to every registered DownloadListener, or only to those that also implement
 * ExtendedDownloadListener.
 */
package events

import app.observer.ObservableHandler
import app.settings2.DownloadListener
import app.settings2.ExtendedDownloadListener
import hu.hd.jalterix.service.api.new2.api.ApiError

/**
 * The timetable database's check and download, as the worker reports them to the screens that
 * follow it: every subscriber hears about the checks, the [ExtendedDownloadListener]s about the
 * download's progress too.
 */
object ConnectionEvents : ObservableHandler<DownloadListener>() {
    /**
     * A static field for Java callers; it, singleton and the object itself are the same instance.
     */
    @JvmField
    val instance: ConnectionEvents = this

    val singleton: ConnectionEvents
        get() = this

    fun notifyListeners(f: (DownloadListener) -> Unit) = forEach { f(it) }

    /**
     * Other listeners are skipped silently, so a plain DownloadListener never hears about a
     * disconnection.
     */
    fun notifyExtendedListeners(f: (ExtendedDownloadListener) -> Unit) = forEach { if (it is ExtendedDownloadListener) f(it) }

    /** The worker found no usable connection: the download's followers get a connection error. */
    fun notifyDisconnected() = notifyExtendedListeners { it.onConnectionError(ApiError.NO_INTERNET_CONNECTION) }
}
