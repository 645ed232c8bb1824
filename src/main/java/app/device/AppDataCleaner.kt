/*
 * Restarts the app by setting an alarm that reopens SplashActivity and then wiping the app's user
 * data on a background task. restartApp sets the alarm first and only then starts the clearing.
 * The clearing waits through ThreadFactoryHolder.sleep before it calls clearAppData, so restartApp
 * returns before any data is touched.
 */
package app.device

import app.base.ComponentBase
import app.threading.ThreadFactoryHolder
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import app.context.AppContext
import app.crash.CrashReporter
import app.io.FileHelper
import hu.hd.jalterix.app.activity.SplashActivity
import java.io.File

object AppDataCleaner : ComponentBase() {

    fun clearAsync(context: Context) {
        AsyncTask.execute(Runnable { this.clearAfterDelay(context) })
    }

    private fun clearAfterDelay(context: Context) {
        ThreadFactoryHolder.sleep(1000)
        clearAppData(context)
    }

    private fun clearAppData(context: Context): Boolean {
        // isEnabledByDefault always returns true, so this asks ActivityManager to clear the user
        // data; clearAfterDelay does not read the false result.
        if (AndroidVersion.isEnabledByDefault()) {
            val manager = context.getSystemService("activity") as ActivityManager?
            if (manager != null) {
                manager.clearApplicationUserData()
            }
            return false
        } else {
            val cache: File = context.getCacheDir()
            val appDir = File(cache.getParent())
            if (appDir.exists()) {
                // Delete everything in the app's data directory except the native libraries
                for (s in appDir.list()) {
                    if (s != null && s != "lib") {
                        try {
                            FileHelper.deleteDir(File(appDir, s))
                        } catch (e: Exception) {
                            CrashReporter.report(e)
                        }
                    }
                }
            }
        }

        return true
    }

    fun scheduleRestart(): Boolean = restartApp()

    fun restartApp(): Boolean {
        // Any exception, such as a missing context or a null alarm service failing the cast, makes
        // this return false instead of propagating.
        return runCatching {
            val context = AppContext.contextWrapper
            // The alarm fires at RTC wall-clock time 4000 ms after the current time.
            val launchIntent = PendingIntent.getActivity(
                context,
                123456,
                Intent(context, SplashActivity::class.java),
                33554432
            )
            (context.getSystemService("alarm") as AlarmManager).set(
                AlarmManager.RTC,
                System.currentTimeMillis() + 4000L,
                launchIntent
            )
            clearAsync(context)
            true
        }.getOrDefault(false)
    }
}
