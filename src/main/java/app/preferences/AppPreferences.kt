/*
 * Holds app-wide objects persisted under fixed keys in a store named "app": settings, GTFS info,
 * app update data and the last GTFS download info. Reads go through getObject and writes through
 * putObject, and both use the lazily created store. The settings and GTFS getters create and save
 * a default object when nothing is stored yet. The update helpers fetch the current object, let a
 * block change it and write it back. Observers hear of settings changes only when
 * dispatchSettingsChanges is called, not from any setter.
 */
package app.preferences

import app.observer.ObservableHandler
import app.storage.PreferenceStore
import hu.hd.jalterix.modul.preferences.model.GtfsDownloadInfo
import hu.hd.jalterix.modul.preferences.model.GtfsInfo
import hu.hd.jalterix.modul.preferences.model.SettingsInfo
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ActionType
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import java.io.Serializable
import kotlin.reflect.KClass

object AppPreferences : ObservableHandler<AppPreferences.PreferenceObserver>() {

    /**
     * The store is opened on the first read or write, not when the object is first loaded.
     */
    private val preferences by lazy {
        createPreferences()
    }

    private fun createPreferences() = PreferenceStore.create("app")

    /*
     * GETTERS
     */

    val instance: AppPreferences
        get() = this

    //region Function forms of the getters below
    fun getSettingsInfo(): SettingsInfo = settingsInfo

    fun getGtfsInfo(): GtfsInfo = gtfsInfo

    fun getAppUpdates(): AppUpdatesResponse? = appUpdates

    fun getLastGtfsDownloadInfo(): GtfsDownloadInfo? = lastGtfsDownloadInfo
    //endregion

    @get:JvmName("settingsInfoValue")
    val settingsInfo: SettingsInfo
        get() {
            var settings = getObject("KEY_INFO_SETTINGS", SettingsInfo::class)
            // With nothing stored, a default is created, tracked as a user settings update and
            // saved, so later reads find a stored object.
            if (settings == null) {
                settings = SettingsInfo.create()
                FlowHelper.Flow.trackAction(ActionType.SETTINGS_UPDATED_USER)
                setSettingsInfo(settings!!)
            }
            return settings!!
        }


    @get:JvmName("gtfsInfoValue")
    val gtfsInfo: GtfsInfo
        get() {
            var gtfs = getObject("KEY_INFO_GTFS", GtfsInfo::class)
            if (gtfs == null) {
                gtfs = GtfsInfo.create()
                setGtfsInfo(gtfs!!)
            }
            return gtfs!!
        }

    @get:JvmName("appUpdatesValue")
    val appUpdates: AppUpdatesResponse?
        get() = getObject("KEY_APP_UPDATES", AppUpdatesResponse::class)

    @get:JvmName("lastGtfsDownloadInfoValue")
    val lastGtfsDownloadInfo: GtfsDownloadInfo?
        get() = getObject("KEY_LAST_GTFS_DOWNLOAD_INFO", GtfsDownloadInfo::class)


    /*
     * SETTERS
     */

    fun setSettingsInfo(settings: SettingsInfo): SettingsInfo {
        putObject("KEY_INFO_SETTINGS", settings)
        return settings
    }

    fun setGtfsInfo(gtfs: GtfsInfo): GtfsInfo {
        putObject("KEY_INFO_GTFS", gtfs)
        return gtfs
    }

    fun setAppUpdates(appUpdates: AppUpdatesResponse) {
        putObject("KEY_APP_UPDATES", appUpdates)
    }

    fun setLastGtfsDownloadInfo(downloadInfo: GtfsDownloadInfo): GtfsDownloadInfo {
        putObject("KEY_LAST_GTFS_DOWNLOAD_INFO", downloadInfo)
        return downloadInfo
    }


    /*
     * UPDATE HELPERS
     */

    fun updateGtfsInfo(block: (GtfsInfo) -> Unit): GtfsInfo {
        // Changes made in block are saved by setGtfsInfo before the object is returned, and no
        // observer is notified.
        return gtfsInfo.apply {
            block(this)
            setGtfsInfo(this)
        }
    }

    fun updateSettingsInfo(block: (SettingsInfo) -> Unit): SettingsInfo {
        return settingsInfo.apply {
            block(this)
            setSettingsInfo(this)
        }
    }

    /*
     * DISPATCHERS
     */

    fun registerSettingsListeners(observer: PreferenceObserver) = register(observer)

    fun unregisterSettingsListeners(observer: PreferenceObserver) = unregister(observer)

    fun dispatchSettingsChanges() {
        // Settings are read once, and the same object goes to every observer.
        val settings = settingsInfo
        forEach {
            // Observers that implement only PreferenceObserver are skipped.
            if (it is SettingsObserver) it.onSettingsChanged(settings)
        }
    }


    /*
     * REMOVERS
     */

    fun clearGtfsInfo() {
        removeKey("KEY_INFO_GTFS")
    }

    fun clearLastGtfsDownloadInfo() {
        removeKey("KEY_LAST_GTFS_DOWNLOAD_INFO")
    }

    /**
     * This is public, so callers can remove any key, not only the ones defined here.
     */
    fun removeKey(key: String) {
        preferences.removeKey(key)
    }


    /*
     * OBSERVER INTERFACES
     */

    interface PreferenceObserver
    interface SettingsObserver : PreferenceObserver {
        fun onSettingsChanged(current: SettingsInfo)
    }


    /*
     * WRAPPERS
     */

    fun putObject(key: String, obj: Serializable) {
        preferences.putObject(key, obj)
    }

    fun putStringSet(key: String, items: Set<String>) {
        preferences.putStringSet(key, items)
    }


    fun <T : Serializable> getObjectList(key: String, clazz: KClass<T>): List<T> {
        return preferences.getObjectList(key, clazz)
    }

    fun <T : Serializable> getObject(key: String, clazz: KClass<T>): T? {
        return preferences.getObject(key, clazz)
    }

    fun getStringSet(key: String): Set<String> {
        return preferences.getStringSet(key)
    }

}
