/*
 * Shows the stop menu sheet, whose Builder takes BuiltMessage items and stores itself under
 * MenuSheet's argument key. Drawing, the item checks and the dismiss-and-notify handling all come
 * from MenuSheet.
 */
package app.details

import android.os.Bundle
import app.adapter.departures.BuiltMessage
import hu.hd.jalterix.modul.report.FlowHelper

class StopMenuSheet : MenuSheet() {

	override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_STOP_MENU

	class Builder : MenuSheet.Builder<StopMenuSheet, BuiltMessage>() {

		override fun build(): StopMenuSheet = createInstance(this)
	}

	companion object {
		private fun createInstance(builder: Builder) = StopMenuSheet().also {
			it.arguments = Bundle().also {
				it.putSerializable("BUNDLE_DATA_TAG", builder)
			}
		}
	}
}
