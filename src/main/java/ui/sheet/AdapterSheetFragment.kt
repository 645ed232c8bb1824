/*
 * Base for sheets backed by a SelectionAdapter, which subclasses must assign before it is read.
 * Settings are read from AppPreferences on first access and then reused.
 */
package ui.sheet

import app.preferences.AppPreferences
import app.ui.selection.SelectionAdapter
import hu.hd.jalterix.modul.preferences.model.SettingsInfo

abstract class AdapterSheetFragment : BaseSheetFragment() {

    protected val settingsInfo: SettingsInfo
        get() = settingsLazy.value

    private val settingsLazy = lazy(::loadSettings)
    protected lateinit var adapter: SelectionAdapter

    private fun loadSettings() =
        AppPreferences.settingsInfo
}
