package app.maps

import app.observer.ObservableHandler

/**
 * Observable settings store; observers are keyed by SettingsKey.
 */
object SettingsStore : ObservableHandler<SettingsStore.SettingsKey>() {

    interface SettingsKey
}
