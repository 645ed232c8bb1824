/*
 * Bottom sheet that shows a fixed icon, title and subtitle but offers no options, since setupViews
 * adds nothing. Confirming stores nothing in settingsInfo or AppPreferences. It logs a
 * settings-updated action and reports success through onResult.
 */
package app.settings

import app.ui.binding.ButtonListBinding
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ui.sheet.AdapterSheetFragment

class NearbyStopCountSettingsFragment : AdapterSheetFragment() {
    override fun setupViews() {
        // This sheet shows no selectable options
    }

    override fun confirmAction(onResult: (Boolean) -> Unit) {
        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)

        // There is nothing to validate, so onResult receives true whenever this runs.
        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent? {
        return FlowHelper.ScreenContent.BS_SETTINGS_NEARBY_STOP_COUNT
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // After the base call, the header views are set through binding cast to ButtonListBinding.
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)

        (binding as ButtonListBinding).icon.setImageResource(R.drawable.ic_stops_nearby_count)
        (binding as ButtonListBinding).subtitle.setText(R.string.change_nearby_stop_list_count_subtitle)
        (binding as ButtonListBinding).titleText.setText(R.string.change_home_page_settings_title)

        return view
    }
}
