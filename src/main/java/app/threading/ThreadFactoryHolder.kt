/*
 * Thread helpers built around one main-looper handler and a map of named handler threads. Delayed
 * work is posted to the shared main handler, so it runs on the UI thread in posting order. A named
 * handler thread is created once per name and kept, so every handler asking for that name shares
 * its looper.
 */
package app.threading

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.io.File

/**
 * Thread helpers: the main-thread check, delayed runs on the main looper and handler threads of
 * their own.
 */
object ThreadFactoryHolder {
    /**
     * Created on first use. The main looper lives as long as the process, so one handler serves
     * every post.
     */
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

    /** This process's name; before API 28 it is read from /proc. */
    fun currentProcessName(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName()
        else File("/proc/self/cmdline").readText().trimEnd('\u0000')

    fun sleep(millis: Long) = Thread.sleep(millis)

    fun sleep(millis: Int) = sleep(millis.toLong())

    /** Runs [block] on the main thread after [delayMillis]. */
    fun schedule(block: () -> Unit, delayMillis: Int) {
        // For example, schedule(block, 500) from any thread runs block on the main thread about
        // half a second later.
        mainHandler.postDelayed(block, delayMillis.toLong())
    }

    fun runDelayed(block: () -> Unit, delayMillis: Int) = schedule(block, delayMillis)

    private val threads = HashMap<String, HandlerThread>()

    /**
     * A handler on the thread named [name], started on first use and shared by the later handlers
     * of that name, that hands each message to [callback].
     */
    fun createHandler(name: String, callback: (Message) -> Boolean): Handler {
        // The lock makes the lookup and the creation one step, so two callers asking for the same
        // name at once start one thread, not two.
        val thread = synchronized(threads) { threads.getOrPut(name) { HandlerThread(name).apply { start() } } }
        // looper waits until the started thread has prepared its looper, so the handler is not
        // built before that looper exists.
        return Handler(thread.looper) { callback(it) }
    }
}
