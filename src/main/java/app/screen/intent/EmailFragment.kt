/*
 * A sheet dialog that opens an email app for the address given to newInstance when its positive
 * button is pressed, after recording the click. The address travels in the fragment arguments
 * under the data tag and is read back in onArgumentsReady, which must run before any click.
 */
package app.screen.intent

import android.os.Bundle
import android.view.View
import app.maps.ActionLauncher
import app.sheet2.SheetDialogFragment
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ClickType
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent

class EmailFragment : SheetDialogFragment() {

    private lateinit var email: String

    override val screenContent: ScreenContent
        get() = ScreenContent.BS_EMAIL_INTENT

    override fun onPositiveClick(view: View) {
        FlowHelper.Flow.trackClick(ClickType.OPEN_EMAIL_APP)
        ActionLauncher.sendEmail(baseActivity, email)
        super.onPositiveClick(view)
    }

    override fun onArgumentsReady(bundle: Bundle) {
        // The non-null assertion throws if the fragment was built without newInstance.
        email = bundle.getString("BUNDLE_DATA_TAG")!!
    }

    companion object FACTORY {

        fun newInstance(email: String): EmailFragment {
            val frgment = EmailFragment()
            val bundle = Bundle()
            bundle.putString("BUNDLE_DATA_TAG", email)
            frgment.arguments = bundle
            return frgment
        }

    }

}
