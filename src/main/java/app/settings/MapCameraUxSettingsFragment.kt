package app.settings

import androidx.recyclerview.widget.RecyclerView
import app.preferences.AppPreferences
import app.ui.binding.ButtonListBinding
import app.ui.selection.SelectionAdapter
import app.ui.selection.SettingsItemModel
import hu.hd.jalterix.modul.report.FlowHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ui.sheet.AdapterSheetFragment

/**
 * Bottom sheet offering Enable and Disable for the map camera behaviour; each option carries its
 * Boolean.
 */
class MapCameraUxSettingsFragment : AdapterSheetFragment() {
    override fun setupViews() {
        val currentEnabled: Boolean = settingsInfo.isMapCameraUxEnabled()

        val settingsItems: MutableList<SettingsItemModel> =
            ArrayList<SettingsItemModel>()

        val enabledText: String = getString(R.string.enable)
        val disabledText: String = getString(R.string.disable)

        // Exactly one of the two options starts selected, matching the stored value.
        settingsItems.add(SettingsItemModel(enabledText, currentEnabled, true))
        settingsItems.add(SettingsItemModel(disabledText, !currentEnabled, false))

        val listView: RecyclerView = (getBinding() as ButtonListBinding).list

        val adapter: SelectionAdapter<SettingsItemModel> =
            SelectionAdapter<SettingsItemModel>(settingsItems)
        this.adapter = adapter

        listView.setAdapter(adapter)
    }

    override fun confirmAction(onResult: (Boolean) -> Unit) {
        val selectedItem: SettingsItemModel? = getAdapter().getSelectedItem()
        // A missing selection or data that is not a Boolean both end up null here.
        val enabled = selectedItem?.getData() as Boolean?

        if (enabled == null) {
            failureFor(R.string.error_invalid_selection)
            onResult(false)
            return
        }

        // Set before persisting so the saved settings hold the new value.
        settingsInfo.setMapCameraUxEnabled(enabled)
        AppPreferences.setSettingsInfo(settingsInfo)
        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)
        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent? {
        return FlowHelper.ScreenContent.BS_SETTINGS_MAP_CAMERA_UX
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)

        (getBinding() as ButtonListBinding).icon.setImageResource(R.drawable.ic_zoom_in)
        (getBinding() as ButtonListBinding).subtitle.setText(R.string.change_map_camera_ux_subtitle)
        (getBinding() as ButtonListBinding).titleText.setText(R.string.change_map_camera_ux_title)

        return view
    }
}
