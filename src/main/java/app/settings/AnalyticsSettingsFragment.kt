/*
 * Bottom sheet that lets the user turn analytics on or off and saves the choice. setupViews builds
 * an enable item and a disable item, marks the one matching the stored flag, and hands both to a
 * SelectionAdapter kept in adapter. confirmAction later reads that adapter's selection, writes it
 * into settingsInfo, persists and logs it, then reports the outcome through onResult. onCreateView
 * fills in the sheet's icon, title and subtitle.
 */
package app.settings

import androidx.recyclerview.widget.RecyclerView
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

class AnalyticsSettingsFragment : AdapterSheetFragment() {
    override fun setupViews() {
        val currentEnabled: Boolean = settingsInfo.analyticsEnabled

        val settingsItems: MutableList<SettingsItemModel<Boolean>> =
            ArrayList<SettingsItemModel<Boolean>>()

        val enabledText: String = getString(R.string.enable)
        val disabledText: String = getString(R.string.disable)

        // Exactly one item is marked. With analyticsEnabled true, enable is selected and disable
        // is not. The third argument is the value saved on confirm.
        settingsItems.add(SettingsItemModel(enabledText, currentEnabled, true))
        settingsItems.add(SettingsItemModel(disabledText, !currentEnabled, false))

        val listView: RecyclerView = (binding as ButtonListBinding).list

        val adapter: SelectionAdapter =
            SelectionAdapter(settingsItems)
        // Kept on the fragment so confirmAction reads the selection from this same adapter.
        this.adapter = adapter

        listView.setAdapter(adapter)
    }

    override fun confirmAction(onResult: (Boolean) -> Unit) {
        val selectedItem: SettingsItemModel<*>? = adapter.getSelectedItem()
        // This is null when nothing is selected; that case is refused below with onResult(false)
        // and nothing saved.
        val enabled = selectedItem?.data as Boolean?

        if (enabled == null) {
            onError(R.string.error_invalid_selection)
            onResult(false)
            return
        }

        // The new value goes into settingsInfo before that object is handed to AppPreferences for
        // saving.
        settingsInfo.analyticsEnabled = enabled
        AppPreferences.setSettingsInfo(settingsInfo)
        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)
        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent? {
        return FlowHelper.ScreenContent.BS_SETTINGS_ANALYTICS_ENABLED
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base call runs first, then the header views are set through binding cast to
        // ButtonListBinding; the cast throws if binding holds another type.
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)

        (binding as ButtonListBinding).icon.setImageResource(R.drawable.ic_flask)
        (binding as ButtonListBinding).subtitle.setText(R.string.change_analytics_enabled_subtitle)
        (binding as ButtonListBinding).titleText.setText(R.string.change_analytics_enabled_title)

        return view
    }
}
