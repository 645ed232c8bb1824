/*
 * A sheet dialog that opens an Instagram profile for the ID given to newInstance when its positive
 * button is pressed. It first aims a deep link at the Instagram app. If starting that activity
 * throws, for example when the app is missing, it records an external-URL click and opens the web
 * profile through ActionLauncher.
 */
package app.screen.intent

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.maps.ActionLauncher
import app.sheet2.SheetDialogFragment
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ClickType
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent

class InstagramFragment : SheetDialogFragment() {

    private lateinit var instagramID: String

    override val screenContent: ScreenContent
        get() = ScreenContent.BS_INSTAGRAM_INTENT

    override fun onPositiveClick(view: View) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://instagram.com/_u/$instagramID")
            intent.setPackage("com.instagram.android")
            startActivity(intent)
            // The click is tracked after startActivity, so an app-open click is recorded only when
            // the launch did not throw.
            FlowHelper.Flow.trackClick(ClickType.OPEN_EXTERNAL_APP)
        } catch (e: Exception) {
            FlowHelper.Flow.trackClick(ClickType.OPEN_EXTERNAL_URL)
            ActionLauncher.openUrl(baseActivity, "https://www.instagram.com/$instagramID")
        }
        super.onPositiveClick(view)
    }

    override fun onArgumentsReady(bundle: Bundle) {
        instagramID = bundle.getString("BUNDLE_DATA_TAG")!!
    }


    companion object FACTORY {

        fun newInstance(instagramID: String): InstagramFragment {
            val fragment = InstagramFragment()
            val bundle = Bundle()
            bundle.putString("BUNDLE_DATA_TAG", instagramID)
            fragment.arguments = bundle
            return fragment
        }
    }

}
