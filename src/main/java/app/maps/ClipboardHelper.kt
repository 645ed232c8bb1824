/*
 * Despite its name, gathers unrelated device helpers: free and allocatable storage, Bundle
 * Serializable reads on any Android version, checks for and launches of other apps, settings
 * screens, and copying text to the clipboard. Each method stands alone with no shared state.
 * Storage and clipboard failures go to CrashReporter and become null or false, while the settings
 * and launch helpers turn failures into false without reporting. instance and the short names just
 * return this object or forward to the main methods.
 */
package app.maps

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.StatFs
import android.os.storage.StorageManager
import android.provider.Settings
import android.text.ClipboardManager
import app.base.ComponentBase
import app.context.AppContext
import app.crash.CrashReporter
import app.device.AndroidVersion
import java.io.File
import java.io.Serializable

object ClipboardHelper: ComponentBase() {
    /**
     * The package: URI points the settings screen at this app. NO_HISTORY and EXCLUDE_FROM_RECENTS
     * keep that screen out of the back stack and the recents list.
     */
    private fun buildAppSettingsIntent(activity: Activity, action: String) =
        Intent().apply {
            this.action = action
            addCategory(Intent.CATEGORY_DEFAULT)
            data = Uri.parse("package:${activity.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }

    fun getFreeSpace(path: File): Long? {
        return try {
            val stat = StatFs(path.absolutePath)
            // Free bytes are available blocks times block size, e.g. 1000 × 4096 = 4,096,000. A
            // zero result becomes null, as does an error, so callers can't tell a full disk from a
            // failure.
            val result = stat.availableBlocksLong * stat.blockSizeLong
            if (result > 0) result else null
        } catch (e: Exception) {
            CrashReporter.report(e)
            null
        }
    }

    fun getAllocatableSpace(path: File): Long? {
        return try {
            // Below Oreo this uses the plain free space. From Oreo on, StorageManager reports
            // allocatable bytes for the volume holding the path.
            if (AndroidVersion.isBelowOreo) {
                return getFreeSpace(path)
            }

            val storageManager = AppContext.appContext.getSystemService(StorageManager::class.java)
            val uuid = storageManager.getUuidForPath(path)
            val result = storageManager.getAllocatableBytes(uuid)
            if (result > 0) result else null
        } catch (e: Exception) {
            CrashReporter.report(e)
            null
        }
    }

    fun <T : Serializable> getSerializable(bundle: Bundle, key: String, clazz: Class<T>): T? =
        if (bundle.containsKey(key)) {
            if (AndroidVersion.isAtLeastAndroid13) {
                bundle.getSerializable(key, clazz)
            } else {
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                bundle.getSerializable(key) as? T
            }
        } else {
            null
        }

    fun hasLaunchIntent(packageName: String): Boolean {
        val activity = AppContext.contextWrapper
        val pm: PackageManager = activity.packageManager
        // No launch intent means the package has no launcher entry. Otherwise the query confirms
        // that some activity resolves it.
        val intent = pm.getLaunchIntentForPackage(packageName) ?: return false
        val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        return list.isNotEmpty()
    }

    fun openAppSettings(activity: Activity): Boolean {
        // Any failure gives false and nothing is reported, and the same holds in
        // openLocationSettings.
        return runCatching {
            val intent = buildAppSettingsIntent(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            activity.startActivity(intent)
        }.isSuccess
    }

    fun openLocationSettings(activity: Activity): Boolean {
        return runCatching {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activity.startActivity(intent)
        }.isSuccess
    }

    val instance: ClipboardHelper
        get() = this

    fun copy(context: Context, label: String, query: String): Boolean = copyToClipboard(context, label, query)

    fun isAppInstalled(packageName: String): Boolean = hasLaunchIntent(packageName)

    fun copyToClipboard(context: Context, label: String?, query: String): Boolean {
        return runCatching {
            // AndroidVersion.isDisabled selects the legacy text ClipboardManager, which takes
            // plain text and no label. The other branch sets a labelled ClipData.
            if (AndroidVersion.isDisabled) {
                val clipboard: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = query
            } else {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = ClipData.newPlainText(label, query)
                clipboard.setPrimaryClip(clip)
            }
        }.onFailure {
            CrashReporter.report(it)
        }.isSuccess
    }

    fun launchApp(context: Context, packageName: String, excludeFromRecents: Boolean): Boolean {
        return runCatching {
            context.packageManager.getLaunchIntentForPackage(packageName)
                ?.apply {
                    if (excludeFromRecents) {
                        // Assigning flags replaces any flags the launch intent already carried
                        // instead of adding to them.
                        flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    }
                }
                ?.let {
                    context.startActivity(it)
                }
        }.getOrNull() != null
    }
}
