/*
 * Shows the blocked-status menu sheet and handles three of its actions itself. Update opens the
 * store page for this package, contact opens an email to the contact address, and later only
 * dismisses. Each branch reports the click, hands the launch to dismissBySlide as its block, and
 * returns true, so MenuAdapter neither dismisses again nor forwards the action to
 * MoreOptionsNotifier. Any other action returns false and takes the default path.
 */
package app.details

import android.os.Bundle
import app.context.AppContext
import app.items.ItemBuilder
import app.maps.ActionLauncher
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import java.io.Serializable

class AppStatusBlockedSheet : MenuSheet(), MoreOptionsNotifier.MoreOptionsListener {

	override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_APP_STATUS_BLOCKED

	override fun onOptionRequired(id: RouteDetailsAction, payloads: Array<Serializable>?) = when (id) {
		RouteDetailsAction.APP_STATUS_UPDATE_APP -> {
			FlowHelper.reportClick(FlowHelper.ClickType.OPEN_NATIVE_STORE)
			dismissBySlide { sendUpdateIntent(this) }
			true
		}

		RouteDetailsAction.APP_STATUS_CONTACT_US -> {
			FlowHelper.reportClick(FlowHelper.ClickType.OPEN_EMAIL_APP)
			dismissBySlide { sendContactEmail(this) }
			true
		}

		RouteDetailsAction.APP_STATUS_UPDATE_APP_LATER -> {
			FlowHelper.reportClick(FlowHelper.ClickType.DISMISS_DIALOG)
			dismissBySlide()
			true
		}

		else -> false
	}

	class Builder : MenuSheet.Builder<AppStatusBlockedSheet, ItemBuilder>() {
		override fun build(): AppStatusBlockedSheet = createInstance(this)
	}

	companion object {
		/**
		 * The builder is stored under the same argument key that MenuSheet reads back lazily, so
		 * the base class can draw the sheet from it.
		 */
		private fun createInstance(builder: Builder): AppStatusBlockedSheet = AppStatusBlockedSheet().also {
			it.arguments = Bundle().also {
				it.putSerializable("BUNDLE_DATA_TAG", builder)
			}
		}

		/**
		 * Uses the sheet's base activity and the app's own package name.
		 */
		private fun sendUpdateIntent(sheet: AppStatusBlockedSheet) {
			ActionLauncher.openStore(sheet.baseActivity, AppContext.packageName)
		}

		private fun sendContactEmail(sheet: AppStatusBlockedSheet) {
			ActionLauncher.sendEmail(sheet.baseActivity, sheet.resources.getString(R.string.contact_us_email))
		}
	}
}
