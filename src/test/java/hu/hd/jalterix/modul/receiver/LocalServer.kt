/*
 * Shared fixtures for the receiver and UI tests. It provides a lazily started GTFS server with a
 * built sample database, and a reset that puts the server's switches and WorkManager back to a
 * known state. It can also set the device's active network in Robolectric. RecordingListener turns
 * worker callbacks into a list of event labels and lets a test block until one of its ending
 * labels arrives. Tests call reset in setUp before reading server or workManager. reset both
 * installs the test WorkManager and, by touching server, sets the API URL system property.
 */
package hu.hd.jalterix.modul.receiver

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.settings2.ExtendedDownloadListener
import gtfsserver.GtfsSampleDatabase
import gtfsserver.GtfsServer
import hu.hd.jalterix.service.api.new2.api.ApiError
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The server stand-in on a free loopback port, one for the test JVM, with the sample database;
 * RestApi is pointed at it (`jalterix.api.url`) before its first use.
 */
object LocalServer {
    /**
     * Built only on first access: a temp directory, the sample database written into it, then the
     * server started. The base URL is stored as jalterix.api.url in also, after start, so it
     * carries the bound port. RestApi must not be used before this first access.
     */
    val server: GtfsServer by lazy {
        val dir = Files.createTempDirectory("gtfs-server").toFile()
        val database = GtfsSampleDatabase.build(File(dir, "gtfs.db"))
        GtfsServer(database).start().also { System.setProperty("jalterix.api.url", it.baseUrl) }
    }

    /** A fresh server state and WorkManager's test driver in place of the real one. */
    fun reset(): GtfsServer {
        // Both switches are put back on every reset: the server object lives for the whole JVM,
        // and tests change them (the archive test renames the entry, the crash test sets an update
        // state).
        server.appState = "enabled"
        server.archiveEntryName = "gtfs.db"
        // SynchronousExecutor runs WorkManager's internal tasks on the calling thread, so enqueue
        // calls and state queries have settled when they return.
        val configuration = Configuration.Builder()
            .setMinimumLoggingLevel(Log.DEBUG)
            .setExecutor(SynchronousExecutor())
            .build()
        // Installs a new test WorkManager for the application, so work enqueued by earlier tests
        // is not in it.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(), configuration)
        // Every test starts with a validated cellular connection; GtfsDownloadTest's Wi-Fi-only
        // case depends on this.
        connect(NetworkCapabilities.TRANSPORT_CELLULAR)
        return server
    }

    /** The device's active network: validated internet over [transport], or none when null. */
    fun connect(transport: Int?) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
            // With null the capabilities stay empty: no transport and no internet capability, so
            // the active network offers no connection.
            if (transport == null) return@apply
            shadowOf(this).addTransportType(transport)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // INTERNET and VALIDATED are both added, so code that asks for a validated internet
            // connection sees one.
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    /**
     * A getter, so it always returns the instance that the latest reset installed.
     */
    val workManager: WorkManager get() = WorkManager.getInstance(RuntimeEnvironment.getApplication())
}

/**
 * Records what the worker reports through ConnectionEvents; [await] waits for the call that ends
 * the step the test looks at.
 */
open class RecordingListener(private val ending: Set<String>) : ExtendedDownloadListener {
    /**
     * Appended under its own lock in record, since callbacks may arrive off the test thread; tests
     * read it after await.
     */
    val events = mutableListOf<String>()
    var error: ApiError? = null
    var versionAvailable: Boolean? = null
    /**
     * A count of one: the first ending label releases await, and later ones change nothing.
     */
    private val latch = CountDownLatch(1)

    /** The worker's coroutine goes on on the main looper, so it is idled while waiting. */
    fun await(): RecordingListener {
        // Gives up after 30 s, failing with the expected labels and the events that did arrive.
        val end = System.currentTimeMillis() + 30_000
        // Short waits alternate with idling the main looper, because the callbacks that release
        // the latch may need main-looper tasks to run first; a plain blocking await would never
        // let them run.
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            check(System.currentTimeMillis() < end) { "no $ending in $events" }
            shadowOf(Looper.getMainLooper()).idle()
        }
        return this
    }

    private fun record(name: String) {
        synchronized(events) { events += name }
        // Counted down after the label is added, so events already holds the ending label when
        // await returns.
        if (name in ending) latch.countDown()
    }

    override fun onStart2() = record("start")
    override fun onReady(autoDownload: Boolean) = record("ready")
    override fun onError2(error: ApiError, autoDownload: Boolean) { this.error = error; record("error") }
    override fun onVersionChecked(available: Boolean, autoDownload: Boolean, created: String) {
        versionAvailable = available; record("version")
    }
    /**
     * The labels are the ones the tests' expected lists use, not the callback names: onPause2 is
     * recorded as "installed", onResume2 as "downloaded" and onComplete as "started".
     */
    override fun onPause2() = record("installed")
    override fun onResume2() = record("downloaded")
    override fun onCancel() = record("cancel")
    override fun onComplete() = record("started")
    override fun onConnectionError(error: ApiError) { this.error = error; record("connection-error") }
    override fun onApiError(error: ApiError) { this.error = error; record("api-error") }
    override fun onIdle() = record("idle")
    /**
     * Each progress call adds one label, so events can hold any number of "progress" entries.
     */
    override fun onProgress(percent: Int, contentLength: Long) = record("progress")
}
