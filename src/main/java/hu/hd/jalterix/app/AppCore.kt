/*
 * Supplies the build settings and the startup and migration hooks that BaseApp calls for this app.
 * setupLibraries fixes the night mode, installs SqlChiper and registers a ContextProvider, and
 * onInit initialises the map and ad layers. onStartMigrate compares the running version code with
 * the stored one: it may delete the info database files in the background and drop stale cached
 * GTFS data, then hands both versions to VersionChecker.
 */
package hu.hd.jalterix.app

import adbase.AdController
import androidx.appcompat.app.AppCompatDelegate
import app.coroutine.CoroutineLauncher
import app.runtime.AppBuildConfig
import app.runtime.BaseApp
import app.location.EventBus
import app.crash.CrashReporter
import app.data.GtfsDatabaseManager
import hu.hd.jalterix.modul.helper.SqlChiper
import hu.hd.jalterix.modul.report.FlowHelper
import app.map3.AbstractMapExtension
import app.preferences.AppPreferences
import provider.ContextProvider
import registry.ProviderRegistry
import app.version.VersionChecker
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

class AppCore : BaseApp() {
    /**
     * The isDebug and showAds values here agree with the companion flags below, which code can
     * read without an instance.
     */
    public override fun createBuildConfig(): AppBuildConfig {
        return AppBuildConfig(
            isDebug = false,
            buildType = "release",
            flavor = "mav",
            packageName = "hu.hd.jalterix.mav",
            componentId = "hu.hd.jalterix.mav",
            versionCode = 401,
            versionName = "4.0.1_stabile",
            localVersionName = "4.0.1",
            distributionType = "stabile",
            debugKeyHash = -1,
            dateFormat = "yyyyMMdd",
            dateTimestamp = 202505041542L,
            longTimeFormat = "yyyyMMddHHmm",
            timeFormat = "HHmm",
            infoDbName = "debug",
            compressedInfoDbName = "release",
            fileProviderName = "hu.hd.jalterix.mav",
            crashViewerPackage = "crash_viewer",
            showAds = true,
            returnCodeCheck = true
        )
    }

    public override fun onInit(isFirstRun: Boolean) {
        AbstractMapExtension.initialise(this)
        AdController.initialize(this, null)

        // The event bus is cleared only on starts after the first one.
        if (!isFirstRun) {
            EventBus.clear()
        }
    }

    public override fun setupLibraries() {
        // MODE_NIGHT_NO keeps the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        SqlChiper.install()
        ProviderRegistry.register(ContextProvider(this))
    }

    public override fun onInitComplete() {
    }

    public override fun onAppResume() {
        FlowHelper.refresh()
    }

    public override fun onStartMigrate(currentVersionCode: Int, storedVersionCode: Int?) {
        // A missing stored version counts as 107 when the running build is 107 or newer. For
        // example, current 401 with nothing stored reaches checkVersion as (401, 107).
        var version = storedVersionCode
        if (currentVersionCode >= 107 && version == null) {
            version = 107
        }

        // This tests the original stored value, not the adjusted one. With nothing stored and a
        // current version of 107 or lower, the deletion runs on a coroutine, so onStartMigrate
        // does not wait for it; at exactly 107 the substitution above also applies.
        if (storedVersionCode == null && currentVersionCode <= 107) {
            CoroutineLauncher.launch {
                deleteInfoDatabaseFiles()
            }
        }

        // Cached data older than 10 days is dropped when coming from a version below 400
        if (storedVersionCode != null && storedVersionCode < 400) {
            val gtfsInfo = AppPreferences.getGtfsInfo()
            val date = gtfsInfo.parseDownloadedTime()
            // toDays drops the part of a day, so a download 9 days and 23 hours old gives 9 and is
            // kept, while 10 days old gives 10 and is cleared. With no parsable download time
            // nothing is deleted.
            if (date != null && 
                TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().getTimeInMillis() - date.getTimeInMillis()) >= 10L) {
                GtfsDatabaseManager.forceDeleteCached(false, false)
            }
        }

        // Runs on every migration, after the cleanup steps above have been started or done.
        VersionChecker.checkVersion(currentVersionCode, version)
    }

    // Removes the info database together with its shm and wal files
    private fun deleteInfoDatabaseFiles() {
        GtfsDatabaseManager.forceDeleteDatabase()
        val gtfsDir = GtfsDatabaseManager.getGtfsDir()
        val dbNames = listOf("info.db", "info.db-shm", "info.db-wal")
        for (dbName in dbNames) {
            val file = File(gtfsDir, dbName)
            // A directory with one of these names is left alone, and absent files are skipped.
            if (file.exists() && file.isFile()) {
                try {
                    file.delete()
                } catch (e: Exception) {
                    // The failure is reported and the loop goes on to the next file name.
                    CrashReporter.report(e)
                }
            }
        }
    }

    companion object {
        val isDebug = false

        /**
         * Whether this build takes store screenshots: no ads and no blinking status texts. A
         * release build never does.
         */
        fun isScreenshotMode() = false

        /**
         * Whether the news list shows one article of each feed group: the same story carried by
         * several feeds appears once.
         */
        fun shouldDeduplicate() = true
    }
}
