/*
 * Shows the app-info bottom sheet, with a two-colour brand label and the version in the header, a
 * caption with the year and the rights text, and the default menu list. onCreateView inflates the
 * binding first and then fills the header, the caption and the list. It wires a long press on the
 * header that shows the build details, and a tap on the caption that opens a message sheet with
 * the long app name and the developer name. Both taps go through FlowHelper or onMessage, and the
 * method ends by returning whatever the superclass builds.
 */
package app.details

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.build.BuildInfo
import app.runtime.AppConfig
import app.menu.MainMenu
import app.sheet.MessageSheet
import app.sheet.SheetDialogFragment
import app.ui.binding.ScrollableListBinding
import eu.davidea.flexibleadapter.FlexibleAdapter as ItemListAdapter
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.main.LinesActivity
import hu.hd.jalterix.modul.report.FlowHelper
import java.util.Calendar
import java.util.Locale

class AppInfoSheet : SheetDialogFragment<LinesActivity, ScrollableListBinding>() {

	private fun onDeveloperDetailsClick(view: View) {
		FlowHelper.reportClick(FlowHelper.ClickType.OPEN_NATIVE_STORE_DEVELOPER_DETAILS)

		val title = resources.getString(R.string.app_name_long)
		val subTitle = resources.getString(R.string.developer_name)

		MessageSheet.newInstance(title, subTitle).showSheet(parentFragmentManager)
	}

	/**
	 * Returns true so the long press counts as handled.
	 */
	private fun onVersionLongClick(view: View): Boolean {
		onMessage("4.0.1_stabile - " + BuildInfo.getBuildDetails())
		return true
	}

	override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_APP_INFO

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The binding is assigned before anything else because the caption and the list below are
		// reached through it.
		binding = ScrollableListBinding.inflate(inflater, container, false)

		// For the default brand the two parts are fixed strings; any other brand takes both parts
		// from resources.
		val demoText0 = if (AppConfig.isDefaultBrand()) "Menet" else resources.getString(R.string.app_info_demo_variation0)
		val demoText1 = if (AppConfig.isDefaultBrand()) "Brand" else resources.getString(R.string.app_info_demo_variation1)
		// Only non-default brands get a space after the first part, so "Menet" and "Brand" become
		// "MENETBRAND", while other brands read "PART0 PART1".
		val demoTextStr = (if (AppConfig.isDefaultBrand()) demoText0 else "$demoText0 ") + demoText1
		val demoText = SpannableString(demoTextStr.uppercase(Locale.ROOT))

		// The spans split at demoText0.length: for "MENETBRAND" the brand colour covers 0 to 5 and
		// the second colour covers 5 to 10. For other brands the space falls in the second span.
		// The offsets assume uppercasing keeps the length, as it does for these ASCII examples.
		demoText.setSpan(ForegroundColorSpan(resources.getColor(R.color.brandColor)), 0, demoText0.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		demoText.setSpan(ForegroundColorSpan(resources.getColor(R.color.jalterixColor)), demoText0.length, demoText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		secondaryTextView.animateText(demoText)
		primaryTextView.animateText("4.0.1")

		// The caption puts the current calendar year on the first line and the rights text on the
		// second.
		binding.title.text = "${Calendar.getInstance().get(Calendar.YEAR)}\n${resources.getString(R.string.rights_not_reserved)}"

		binding.list.layoutManager = LinearLayoutManager(context)
		// Nested scrolling is turned off for the list.
		binding.list.isNestedScrollingEnabled = false

		binding.list.adapter = ItemListAdapter(MainMenu.buildDefaultMenu())

		headerView.setOnLongClickListener { onVersionLongClick(it) }
		binding.title.setOnClickListener { onDeveloperDetailsClick(it) }

		return super.onCreateView(inflater, container, savedInstanceState)
	}
}
