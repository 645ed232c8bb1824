/*
 * Shows a menu sheet that differs from MenuSheet only in the screen content it reports. Its
 * Builder stores itself under the argument key that MenuSheet reads back, so all drawing and click
 * handling are inherited.
 */
package app.details

import android.os.Bundle
import app.items.ItemBuilder
import hu.hd.jalterix.modul.report.FlowHelper

class RepairAppSheet : MenuSheet() {

	override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_REPAIR_APP

	class Builder : MenuSheet.Builder<RepairAppSheet, ItemBuilder>() {
		override fun build(): RepairAppSheet = createInstance(this)
	}

	companion object {
		private fun createInstance(builder: Builder) = RepairAppSheet().also {
			it.arguments = Bundle().also {
				it.putSerializable("BUNDLE_DATA_TAG", builder)
			}
		}
	}
}
