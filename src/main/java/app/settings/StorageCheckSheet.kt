/*
 * Bottom sheet that offers a yes or no choice for the storage check setting. setupViews builds two
 * rows tagged true and false and preselects the current value. confirmAction reads the tag of the
 * selected row, sets it on the shared settings object, persists that object and logs the update.
 * onCreateView sets the header icon and texts after the base class has inflated the view, so
 * binding is usable once super returns.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.maps.SettingsStore
import app.ui.selection.SelectionAdapter
import app.ui.selection.SettingsItemModel
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import ui.sheet.AdapterSheetFragment

class StorageCheckSheet : AdapterSheetFragment() {

    override fun setupViews() {
        val enabled = settingsInfo.storageCheck
        val items = ArrayList<SettingsItemModel<Boolean>>()
        items.add(
            SettingsItemModel(
                getString(R.string.bs_ready_yes),
                enabled,
                true
            )
        )
        items.add(
            SettingsItemModel(
                getString(R.string.bs_ready_no),
                !enabled,
                false
            )
        )

        // Assigns the adapter field as well, because confirmAction reads the selection from it.
        binding.list.adapter = SelectionAdapter(items).also { adapter = it }
    }

    override fun confirmAction(onResult: (Boolean) -> Unit) {
        // A missing selection or a non-Boolean tag shows an error and reports false, so nothing
        // is saved.
        val enabled = adapter.getSelectedItem()?.data as Boolean? ?: run {
            onError(R.string.bs_nothing_selected)
            onResult(false)
            return
        }

        // The whole settings object is saved, not just this flag.
        settingsInfo.storageCheck = enabled
        SettingsStore.setSettingsInfo(settingsInfo)

        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)

        // Success is reported only after the save and the log have completed.
        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent =
        FlowHelper.ScreenContent.BS_SETTINGS_STORAGE_CHECK

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        binding.icon.setImageResource(R.drawable.ic_settings_backup_restore_black_24dp)
        binding.subtitle.setText(R.string.bs_settings_storage_check_subtitle)
        binding.titleText.setText(R.string.bs_settings_storage_check_title)

        return view
    }
}
