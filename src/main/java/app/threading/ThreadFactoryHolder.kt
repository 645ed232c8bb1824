package app.threading

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

/**
 * Thread helpers: the main-thread check, delayed runs on the main looper and handler threads of
 * their own.
 */
object ThreadFactoryHolder {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** True on the main (UI) thread. */
    val isMainOrUiThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Calls made on the main thread must not block it, so they go asynchronously; from a worker
     * thread they run synchronously.
     */
    val isAsync: Boolean
        get() = isMainOrUiThread

    fun currentProcessName(): String = Application.getProcessName()

    fun sleep(millis: Long) = Thread.sleep(millis)

    fun sleep(millis: Int) = sleep(millis.toLong())

    /** Runs [block] on the main thread after [delayMillis]. */
    fun schedule(block: () -> Unit, delayMillis: Int) {
        mainHandler.postDelayed(block, delayMillis.toLong())
    }

    fun runDelayed(block: () -> Unit, delayMillis: Int) = schedule(block, delayMillis)

    /** A handler on a new thread of its own, named [name], that hands each message to [callback]. */
    fun createHandler(name: String, callback: (Message) -> Boolean): Handler {
        val thread = HandlerThread(name).apply { start() }
        return Handler(thread.looper) { callback(it) }
    }
}
