package app.gtfs

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.crash.CrashReporter
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.lines.LinesAdapter
import app.map2.RouteIndex
import app.notifier.GtfsDatabaseStateNotifier
import app.observer.ObservableHandler
import app.scope.AppScope
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.LogFacade

/**
 * In-memory [RouteIndex] loaded from the cached GTFS database and reloaded
 * whenever the database state notifier reports a database.
 */
object GtfsMemoryLoader : ObservableHandler<GtfsMemoryLoader.ChangeListener>(Dispatchers.IO) {

    private val TAG = "GtfsMemmoryLoader"

    private val downloadInProgress = AtomicBoolean(false)

    /**
     * Current in-memory route index.
     */
    val store: RouteIndex = RouteIndex()

    /**
     * Ready means an index is loaded and no load is running, so it reads false during a reload
     * even with old data present.
     */
    val isReady: Boolean get() = store.isNotEmpty && !downloadInProgress.get()

    interface ChangeListener {
        fun onChange()
    }

    init {
        GtfsDatabaseStateNotifier.subscribe(arrayOf(object : GtfsDatabaseReader.DatabaseCallback {
            override fun onDatabaseChecked(hasDatabase: Boolean) {
                // Without a cached database the adapter cache and index are cleared so no stale
                // routes stay visible.
                if (!hasDatabase) {
                    LinesAdapter.Builder.clearCache()
                    store.clear()
                    dispatchChange()
                }
                else {
                    loadAllSilently()
                }
            }
        }))
    }

    /**
     * - [onLoading] — heartbeat fired on the main thread at escalating
     *   intervals (1 s, then 3 s, then 10 s) until the load returns.
     * - [onResult] — terminal callback: `true` + elapsed seconds when the
     *   load ran, `false` + elapsed seconds when the call was skipped because
     *   a load was already in flight, a download is running or no GTFS
     *   database was cached.
     */
    fun loadAll(onLoading: ((Int) -> Unit), onResult: ((Boolean, Int) -> Unit)): Job =
            AppScope.launch {
                val start = System.currentTimeMillis()

                // A second call while a load is in flight returns false at once instead of running
                // a concurrent load into the same store.
                if (downloadInProgress.get()) {
                    reportLoad(start, onResult, false)
                    return@launch
                }

                // The flag is set before the worker and cache checks so isReady is false for the
                // whole load.
                downloadInProgress.set(true)

                val isDownloading = GtfsDatabaseWorker.isDownloadRunning()
                val hasDatabase = GtfsDatabaseManager.hasCachedGtfs()

                if (!isDownloading && hasDatabase) {
                    LogFacade.info({ TAG }, { "Started" })

                    val state = Ref.IntRef()
                    val ticks = arrayOf(1000L, 3000L, 10000L)
                    val handler = Handler(Looper.getMainLooper(), ProgressCallback(ticks, state, onLoading, start))
                    // The first tick uses code 0 from the fresh IntRef and fires after one second.
                    handler.sendEmptyMessageDelayed(state.element, ticks.first())

                    val data = GtfsDatabaseReader.getRoutes(null)
                    // A null result keeps the previous index; listeners are still notified and
                    // onResult still reports true.
                    if (data != null) {
                        store.replaceAll(data)
                    }

                    // Only the message code of the last scheduled tick is removed; each tick
                    // advances state.element, so removing the initial code would leave the pending
                    // heartbeat queued.
                    handler.removeMessages(state.element)

                    downloadInProgress.set(false)
                    reportLoad(start, onResult, true)
                    dispatchChange()
                }
                else {
                    LogFacade.info({ TAG }, { "downloadInProgress => $isDownloading | hasDatabase => $hasDatabase" })

                    downloadInProgress.set(false)
                    reportLoad(start, onResult, false)
                }
            }

    /** Convenience for callers that don't care about progress / completion. */
    fun loadAllSilently(): Job = loadAll({ }) { _, _ -> }

    /**
     * Handles one progress tick: reports the elapsed time and schedules the
     * next tick while a load is still running.
     */
    internal fun dispatchMessage(ticks: Array<Long>, state: Ref.IntRef, listener: ((Int) -> Unit), startTime: Long, message: Message): Boolean {
        // A tick that arrives after the load has cleared the flag reports nothing and schedules
        // nothing, which ends the heartbeat chain.
        if (downloadInProgress.get()) {
            reportLoading(listener, startTime)
            val next = message.what + 1
            // Past the end of ticks the last interval repeats, so after the 1 s and 3 s ticks the
            // heartbeat keeps firing every 10 s.
            val delay = ticks.getOrNull(next) ?: ticks.last()
            message.target.sendEmptyMessageDelayed(next, delay)
            state.element = next
        }
        return true
    }

    private fun reportLoading(onLoading: ((Int) -> Unit), start: Long, elapsed: Int = elapsedSeconds(start)) {
        LogFacade.info({ TAG }, { "Loading | elapsed time in sec => $elapsed" })
        onLoading(elapsed)
    }

    private suspend fun reportLoad(start: Long, onResult: ((Boolean, Int) -> Unit), result: Boolean, elapsed: Int = elapsedSeconds(start)) {
        LogFacade.info({ TAG }, { "Result => $result | elapsed time in sec => $elapsed" })
        // onResult always runs on the IO dispatcher, never on the main thread.
        withContext(Dispatchers.IO) {
            onResult(result, elapsed)
        }
    }

    /** Seconds since [start]; loads taking 15 seconds or more are reported. */
    private fun elapsedSeconds(start: Long): Int {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - start).toInt()
        // Elapsed time of 15 seconds or more is sent to the crash reporter on every call,
        // heartbeat ticks included.
        if (seconds >= 15) {
            CrashReporter.report(RuntimeException("Super slow attraction => '$seconds'"))
        }
        return seconds
    }

    private fun dispatchChange() {
        forEach { it.onChange() }
    }

}
