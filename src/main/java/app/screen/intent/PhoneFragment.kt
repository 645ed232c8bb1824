/*
 * A sheet dialog that records the click and passes the number given to newInstance to dial with
 * the host activity when its positive button is pressed. The number is stored in the arguments
 * under the data tag and read back in onArgumentsReady.
 */
package app.screen.intent

import android.os.Bundle
import android.view.View
import app.maps.dial
import app.sheet2.SheetDialogFragment
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ClickType
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent

class PhoneFragment : SheetDialogFragment() {

    private lateinit var phoneNumber: String

    override val screenContent: ScreenContent
        get() = ScreenContent.BS_PHONE_INTENT

    override fun onPositiveClick(view: View) {
        FlowHelper.Flow.trackClick(ClickType.OPEN_NATIVE_PHONE_APP)
        dial(baseActivity, phoneNumber)
        super.onPositiveClick(view)
    }

    override fun onArgumentsReady(bundle: Bundle) {
        // Throws if the arguments lack the number, as happens when the fragment is built without
        // newInstance.
        phoneNumber = bundle.getString("BUNDLE_DATA_TAG")!!
    }


    companion object FACTORY {

        fun newInstance(phoneNumber: String): PhoneFragment {
            val frgment = PhoneFragment()
            val bundle = Bundle()
            bundle.putString("BUNDLE_DATA_TAG", phoneNumber)
            frgment.arguments = bundle
            return frgment
        }

    }

}
