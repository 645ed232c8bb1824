/*
 * Bottom sheet for choosing which RegionConfig the app uses, storing the chosen config's configID.
 * setupViews lists only visible configs, marks the one whose configID equals the stored
 * gtfsConfigID, and keeps the items in a SelectionAdapter held in adapter. confirmAction reads
 * that adapter's selection, saves it through settingsInfo and AppPreferences, logs both a settings
 * update and a config change, then reports through onResult. onCreateView sets the icon and texts.
 */
package app.settings

import androidx.recyclerview.widget.RecyclerView
import app.model.route.RegionConfig
import app.preferences.AppPreferences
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

class GtfsConfigSettingsFragment : AdapterSheetFragment() {
    override fun setupViews() {
        val currentConfigId: String? = settingsInfo.gtfsConfigID

        val settingsItems: MutableList<SettingsItemModel<RegionConfig>> =
            ArrayList<SettingsItemModel<RegionConfig>>()

        for (regionConfig in RegionConfig.entries) {
            // Configs with isVisible false are skipped. If the stored gtfsConfigID belongs to a
            // hidden config, no item is pre-selected and that config cannot be chosen here.
            if (regionConfig.isVisible) {
                settingsItems.add(
                    SettingsItemModel(
                        regionConfig.title,
                        currentConfigId == regionConfig.configID,
                        regionConfig
                    )
                )
            }
        }

        val listView: RecyclerView = (binding as ButtonListBinding).list

        val adapter: SelectionAdapter =
            SelectionAdapter(settingsItems)
        this.adapter = adapter

        listView.setAdapter(adapter)
    }

    override fun confirmAction(onResult: (Boolean) -> Unit) {
        val selectedItem: SettingsItemModel<*>? = adapter.getSelectedItem()
        // This is null when nothing is selected; the check below then refuses with onResult(false)
        // and logs nothing.
        val selectedConfig = selectedItem?.data as RegionConfig?

        if (selectedConfig == null) {
            onError(R.string.error_invalid_selection)
            onResult(false)
            return
        }

        // The configID string is stored, the value setupViews compares against.
        settingsInfo.gtfsConfigID = selectedConfig.configID
        AppPreferences.setSettingsInfo(settingsInfo)
        // On success two events are logged, first the general settings update and then the config
        // change.
        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)
        FlowHelper.logAction(FlowHelper.ActionType.GTFS_CONFIG_CHANGED)
        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent? {
        return FlowHelper.ScreenContent.BS_SETTINGS_GTFS_CONFIG
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)

        (binding as ButtonListBinding).icon.setImageResource(R.drawable.ic_map)
        (binding as ButtonListBinding).subtitle.setText(R.string.change_gtfs_config_subtitle)
        (binding as ButtonListBinding).titleText.setText(R.string.change_gtfs_config_title)

        return view
    }
}
