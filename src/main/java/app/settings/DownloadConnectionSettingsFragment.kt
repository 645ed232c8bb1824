/*
 * Bottom sheet that lists every NetworkType as a choice for the download connection and saves the
 * chosen type's id. setupViews builds one item per entry, marks the one whose id equals the stored
 * enabledDownloadConnection, and places them in a SelectionAdapter held in adapter. confirmAction
 * reads that adapter's selection, stores its id in settingsInfo, persists and logs it, and answers
 * through onResult. onCreateView sets the sheet's icon and texts.
 */
package app.settings

import androidx.recyclerview.widget.RecyclerView
import app.preferences.AppPreferences
import app.settings2.NetworkType
import app.ui.binding.ButtonListBinding
import app.ui.selection.SelectionAdapter
import app.ui.selection.SettingsItemModel
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ui.sheet.AdapterSheetFragment

class DownloadConnectionSettingsFragment : AdapterSheetFragment() {
    override fun setupViews() {
        val currentType: Int = settingsInfo.enabledDownloadConnection

        val settingsItems: MutableList<SettingsItemModel<NetworkType>> =
            ArrayList<SettingsItemModel<NetworkType>>()

        // Items follow the enum's declaration order. A stored id that matches no entry leaves no
        // item pre-selected. For example, if the stored id equals the second entry's id, only the
        // second item is marked.
        for (connectionType in NetworkType.entries) {
            settingsItems.add(
                SettingsItemModel(
                    connectionType.description,
                    currentType == connectionType.id,
                    connectionType
                )
            )
        }

        val listView: RecyclerView = (binding as ButtonListBinding).list

        val adapter: SelectionAdapter =
            SelectionAdapter(settingsItems)
        this.adapter = adapter

        listView.setAdapter(adapter)
    }

    override fun confirmAction(onResult: (Boolean) -> Unit) {
        val selectedItem: SettingsItemModel<*>? = adapter.getSelectedItem()
        // This is null when no item is selected; the check below then reports an error and
        // onResult(false).
        val selectedType = selectedItem?.data as NetworkType?

        if (selectedType == null) {
            onError(R.string.error_invalid_selection)
            onResult(false)
            return
        }

        // Only the numeric id is saved, the same value setupViews compares against.
        settingsInfo.enabledDownloadConnection = selectedType.id
        AppPreferences.setSettingsInfo(settingsInfo)
        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)
        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent? {
        return FlowHelper.ScreenContent.BS_SETTINGS_ENABLED_DOWNLOAD_CONNECTION
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The header views are set after the base call, through binding cast to ButtonListBinding.
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)

        (binding as ButtonListBinding).icon.setImageResource(R.drawable.ic_wifi_strength_4)
        (binding as ButtonListBinding).subtitle.setText(R.string.change_download_connection_subtitle)
        (binding as ButtonListBinding).titleText.setText(R.string.change_download_settings_title)

        return view
    }
}
