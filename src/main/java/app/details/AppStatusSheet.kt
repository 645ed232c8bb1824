/*
 * Shows the update-available status sheet and handles its actions in place, without dismissing the
 * sheet. Update opens the store and contact opens an email, while finish sends the whole task to
 * the back. The external-URL action launches only when the first payload is a non-empty, valid
 * URL. Handled actions return true. Any other action, or a bad URL, returns false, so MenuAdapter
 * dismisses the sheet and forwards the action to MoreOptionsNotifier.
 */
package app.details

import android.os.Bundle
import android.webkit.URLUtil
import app.context.AppContext
import app.items.ItemBuilder
import app.maps.ActionLauncher
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import java.io.Serializable

class AppStatusSheet : MenuSheet(), MoreOptionsNotifier.MoreOptionsListener {

	override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_APP_STATUS_UPDATE_AVAILABLE

	override fun onOptionRequired(id: RouteDetailsAction, payloads: Array<Serializable>?) = when (id) {
		RouteDetailsAction.APP_STATUS_UPDATE_APP -> {
			FlowHelper.reportClick(FlowHelper.ClickType.OPEN_NATIVE_STORE)

			ActionLauncher.openStore(baseActivity, AppContext.packageName)
			true
		}

		RouteDetailsAction.APP_STATUS_BLOCKED_EXTENRAL_URL -> {
			// Only the first payload is used, and its toString form is taken as the URL; null or
			// empty payloads give null here.
			val externalUrl = payloads?.firstOrNull()?.toString()

			// A null, empty or invalid URL returns false, which sends the action down
			// MenuAdapter's dismiss-and-notify path.
			if (externalUrl.isNullOrEmpty() || !URLUtil.isValidUrl(externalUrl)) {
				false
			} else {
				FlowHelper.reportClick(FlowHelper.ClickType.OPEN_EXTERNAL_URL)

				ActionLauncher.openUrl(baseActivity, externalUrl)
				true
			}
		}

		RouteDetailsAction.APP_STATUS_CONTACT_US -> {
			FlowHelper.reportClick(FlowHelper.ClickType.OPEN_EMAIL_APP)

			ActionLauncher.sendEmail(baseActivity, resources.getString(R.string.contact_us_email))
			true
		}

		RouteDetailsAction.APP_STATUS_BLOCKED_FINISH_APP -> {
			FlowHelper.reportClick(FlowHelper.ClickType.FULL_FINISH_APP)
			// Passing true moves the task to the back even when this activity is not the task
			// root. The activity is not finished.
			requireActivity().moveTaskToBack(true)
			true
		}

		else -> false
	}

	class Builder : MenuSheet.Builder<AppStatusSheet, ItemBuilder>() {
		override fun build(): AppStatusSheet = createInstance(this)
	}

	companion object {
		private fun createInstance(builder: Builder): AppStatusSheet = AppStatusSheet().also {
			it.arguments = Bundle().also {
				it.putSerializable("BUNDLE_DATA_TAG", builder)
			}
		}
	}
}
