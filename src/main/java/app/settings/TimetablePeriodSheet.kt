/*
 * Bottom sheet for choosing the timetable download period. setupViews lists one row per positive
 * period, plus a show-all row for the maximum period when that period is visible. It preselects
 * the row whose period value equals the stored one. confirmAction stores the chosen period's
 * value, persists the settings, logs the update and notifies the period change. onCreateView sets
 * the header icon and texts after the base view is inflated.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.settings2.Period
import app.maps.SettingsStore
import app.ui.selection.SelectionAdapter
import app.ui.selection.SettingsItemModel
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import ui.sheet.AdapterSheetFragment

class TimetablePeriodSheet : AdapterSheetFragment() {

    override fun setupViews() {
        val selectedPeriod = settingsInfo.gtfsDownloadTimetablePeriod
        val items = ArrayList<SettingsItemModel<Period>>()
        // The days label is lowercased, so a positive period row reads as its number followed by
        // that word.
        val daysText = resources.getString(R.string.jalterix_days).lowercase()
        val showAllText = resources.getString(R.string.period_show_all)
        val maxPeriod = Period.P_MAX

        // A row is preselected by comparing the stored number with each period value; if the
        // stored value matches none, no row starts selected.
        Period.positivePeriods.forEach { period ->
            items.add(
                SettingsItemModel(
                    "${period.period} $daysText",
                    selectedPeriod == period.period,
                    period
                )
            )
        }

        // The maximum period gets the show-all label instead of a day count, and it appears only
        // when it is visible.
        if (maxPeriod.isVisible) {
            items.add(
                SettingsItemModel(
                    showAllText,
                    selectedPeriod == maxPeriod.period,
                    maxPeriod
                )
            )
        }

        binding.list.adapter = SelectionAdapter(items).also { adapter = it }
    }

    override fun confirmAction(onResult: (Boolean) -> Unit) {
        // A missing selection or a non-Period tag shows an error and reports false, so nothing
        // is saved.
        val selectedPeriod = adapter.getSelectedItem()?.data as Period? ?: run {
            onError(R.string.bs_nothing_selected)
            onResult(false)
            return
        }

        // Only the period's number is stored, not the Period object.
        settingsInfo.gtfsDownloadTimetablePeriod = selectedPeriod.period
        SettingsStore.setSettingsInfo(settingsInfo)

        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)
        // The period change is announced only after the new value has been persisted.
        FlowHelper.timetablePeriodChanged()

        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent =
        FlowHelper.ScreenContent.BS_SETTINGS_TIMETABLE_PERIOD

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        binding.icon.setImageResource(R.drawable.ic_menu_timetable)
        binding.subtitle.setText(R.string.settings_timetable_period_subtitle)
        binding.titleText.setText(R.string.settings_timetable_period)

        return view
    }
}
