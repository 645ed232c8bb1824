package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.selection.SelectionAdapter
import app.ui.selection.SettingsItemModel
import hu.hd.jalterix.modul.report.FlowHelper
import ui.sheet.AdapterSheetFragment

/**
 * Bottom sheet offering yes/no for personalized ads; the Boolean tag on each row is the value that
 * gets stored.
 */
class PersonalizedAdsSheet : AdapterSheetFragment() {

    override fun setupViews() {
        val enabled = settingsInfo.usePersonalizedAds
        val items = ArrayList<SettingsItemModel>()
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

        b.list.adapter = SelectionAdapter(items).also { adapter = it }
    }

    override fun confirmAction(onResult: (Boolean) -> Unit) {
        // A missing selection or a non-Boolean tag shakes the sheet and reports false, so nothing
        // is saved.
        val enabled = adapter.selectedItem()?.tag as Boolean? ?: run {
            shake(R.string.bs_nothing_selected)
            onResult(false)
            return
        }

        // The whole settingsInfo object is saved after the one field changes.
        settingsInfo.usePersonalizedAds = enabled
        SettingsStore.setSettingsInfo(settingsInfo)

        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)

        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent =
        FlowHelper.ScreenContent.BS_SETTINGS_USE_PERSONALIZED_ADS

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        b.icon.setImageResource(R.drawable.ic_baseline_perm_identity_24dp)
        b.subtitle.setText(R.string.bs_settings_use_personalized_ads_subtitle)
        b.titleText.setText(R.string.bs_settings_use_personalized_ads_title)

        return view
    }
}
