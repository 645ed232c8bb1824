/*
 * Asks the user to rate the app in a sheet whose arguments carry the package name to open in the
 * store. The name is read while the base class builds the sheet's views. The positive button
 * records an external-app click, opens the store page for that package, and then lets the base
 * class close the sheet.
 */
package app.rate

import android.os.Bundle
import android.view.View
import app.maps.ActionLauncher
import app.sheet2.SheetDialogFragment
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ClickType
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent

/**
 * Asks the user to rate the app; the positive button opens the app's store page.
 */
class RateFragment : SheetDialogFragment() {

    /**
     * Set in onArgumentsReady, which the base class calls while creating the view, so it is ready
     * before any click.
     */
    private lateinit var packageName: String

    override val screenContent: ScreenContent
        get() = ScreenContent.BS_URL_INTENT

    override fun onPositiveClick(view: View) {
        FlowHelper.Flow.trackClick(ClickType.OPEN_EXTERNAL_APP)
        // The store is opened before the base handler slides the sheet away.
        ActionLauncher.openMarket(baseActivity, packageName)
        super.onPositiveClick(view)
    }

    override fun onArgumentsReady(bundle: Bundle) {
        // Throws if the sheet was created without newInstance, since the package is required.
        packageName = bundle.getString("BUNDLE_DATA_TAG")!!
    }

    /**
     * Use newInstance so the package name survives fragment recreation via arguments.
     */
    companion object FACTORY {

        fun newInstance(packageName: String): RateFragment {
            val fragment = RateFragment()
            val bundle = Bundle()
            // Must be the same key onArgumentsReady reads.
            bundle.putString("BUNDLE_DATA_TAG", packageName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
