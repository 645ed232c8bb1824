/*
 * Observable settings holder keyed by SettingsKey; reads and writes go straight through to
 * AppPreferences.
 */
package app.maps

import app.observer.ObservableHandler
import app.preferences.AppPreferences
import hu.hd.jalterix.modul.preferences.model.GtfsInfo
import hu.hd.jalterix.modul.preferences.model.SettingsInfo

object SettingsStore : ObservableHandler<SettingsStore.SettingsKey>() {

    /**
     * Empty marker type used as the observable key type.
     */
    interface SettingsKey

    val instance: SettingsStore
        get() = this

    //region The stored settings, kept by AppPreferences
    fun setSettingsInfo(settings: SettingsInfo): SettingsInfo = AppPreferences.setSettingsInfo(settings)

    fun getGtfsInfo(): GtfsInfo = AppPreferences.gtfsInfo
    //endregion
}
