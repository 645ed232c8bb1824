/*
 * Bottom sheet that lists every ArchiveFormat as a download format and saves the chosen format's
 * extension. setupViews labels each entry from its string resource, marks the one whose extension
 * equals the stored gtfsDownloadFormat, and keeps the items in a SelectionAdapter held in adapter.
 * confirmAction validates that adapter's selection in two steps, first null and then saveable.
 * Only a format that passes both is stored in settingsInfo, persisted, logged and reported as
 * success. onCreateView sets the icon and texts.
 */
package app.settings

import androidx.recyclerview.widget.RecyclerView
import app.preferences.AppPreferences
import app.settings2.ArchiveFormat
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

class DownloadFormatSettingsFragment : AdapterSheetFragment() {
    override fun setupViews() {
        val currentFormat: String? = settingsInfo.gtfsDownloadFormat

        val settingsItems: MutableList<SettingsItemModel<ArchiveFormat>> =
            ArrayList<SettingsItemModel<ArchiveFormat>>()

        // Every entry is listed, including formats that confirmAction later refuses. A stored
        // extension that matches no entry marks no item.
        for (format in ArchiveFormat.entries) {
            settingsItems.add(
                SettingsItemModel(
                    getString(format.isDescriptionRes),
                    currentFormat == format.extension,
                    format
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
        val selectedFormat = selectedItem?.data as ArchiveFormat?

        if (selectedFormat == null) {
            onError(R.string.error_invalid_selection)
            onResult(false)
            return
        }

        // A format that is not saveable can be picked but is refused here with a message and
        // onResult(false), so the stored format stays unchanged. This check runs only after the
        // null check has passed.
        if (!selectedFormat.isSaveable) {
            onMessage(R.string.format_not_available)
            onResult(false)
            return
        }

        // The extension string is what gets stored, the same value setupViews compares against.
        settingsInfo.gtfsDownloadFormat = selectedFormat.extension
        AppPreferences.setSettingsInfo(settingsInfo)
        FlowHelper.logAction(FlowHelper.ActionType.SETTINGS_UPDATED_USER)
        onResult(true)
    }

    override fun createScreenContent(): FlowHelper.ScreenContent? {
        return FlowHelper.ScreenContent.BS_SETTINGS_DOWNLOAD_FORMAT
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The header views are set after the base call; this sheet shares its title text with the
        // connection sheet.
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)

        (binding as ButtonListBinding).icon.setImageResource(R.drawable.ic_download)
        (binding as ButtonListBinding).subtitle.setText(R.string.change_download_format_subtitle)
        (binding as ButtonListBinding).titleText.setText(R.string.change_download_settings_title)

        return view
    }
}
