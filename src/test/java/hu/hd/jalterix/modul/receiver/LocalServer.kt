package hu.hd.jalterix.modul.receiver

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import gtfsserver.GtfsSampleDatabase
import gtfsserver.GtfsServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Files

/**
 * The server stand-in on a free loopback port, one for the test JVM, with the sample database;
 * RestApi is pointed at it (`jalterix.api.url`) before its first use.
 */
object LocalServer {
    val server: GtfsServer by lazy {
        val dir = Files.createTempDirectory("gtfs-server").toFile()
        val database = GtfsSampleDatabase.build(File(dir, "gtfs.db"))
        GtfsServer(database).start().also { System.setProperty("jalterix.api.url", it.baseUrl) }
    }

    /** A fresh server state and WorkManager's test driver in place of the real one. */
    fun reset(): GtfsServer {
        server.appState = "enabled"
        server.archiveEntryName = "gtfs.db"
        val configuration = Configuration.Builder()
            .setMinimumLoggingLevel(Log.DEBUG)
            .setExecutor(SynchronousExecutor())
            .build()
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(), configuration)
        connect(NetworkCapabilities.TRANSPORT_CELLULAR)
        return server
    }

    /** The device's active network: validated internet over [transport]. */
    fun connect(transport: Int) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addTransportType(transport)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    val workManager: WorkManager get() = WorkManager.getInstance(RuntimeEnvironment.getApplication())
}

