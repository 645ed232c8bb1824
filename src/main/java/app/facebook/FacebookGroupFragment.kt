/*
 * A bottom-sheet dialog that, on its positive click, opens a Facebook group either in the Facebook
 * app or in a browser. newInstance stores id and idName in the arguments, and onArgumentsReady
 * reads them back into lateinit fields. The app URI uses id, and the web URL uses idName.
 */
package app.facebook

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.sheet2.SheetDialogFragment
import hu.hd.jalterix.modul.report.FlowHelper

class FacebookGroupFragment : SheetDialogFragment() {
    private lateinit var id: String
    private lateinit var idName: String

    override val screenContent: FlowHelper.ScreenContent get() {
        return SCREEN_NAME
    }

    override fun onPositiveClick(view: View) {
        try {
            // A non-null launch intent means the Facebook app is installed.
            if (null != view.context.packageManager.getLaunchIntentForPackage("com.facebook.katana")) {
                openFacebookGroupApp(this)
            } else {
                openFacebookGroupWeb(this)
            }
        } catch (ignore: Exception) {
            // Any exception, including a failed app launch, falls back to the web page; an
            // exception thrown by this fallback propagates.
            openFacebookGroupWeb(this)
        }

        // The parent's click handling runs only after a launch has been attempted.
        super.onPositiveClick(view)
    }

    override fun onArgumentsReady(bundle: Bundle) {
        // The !! throws if the fragment was created without newInstance's arguments.
        id = bundle.getString("BUNDLE_DATA_TAG")!!
        idName = bundle.getString("BUNDLE_STRING_ID_NAME")!!
    }

    public companion object {
        fun newInstance(id: String, idName: String): FacebookGroupFragment {
            val fragment = FacebookGroupFragment()
            val bundle = Bundle()
            bundle.putString("BUNDLE_DATA_TAG", id)
            bundle.putString("BUNDLE_STRING_ID_NAME", idName)
            fragment.arguments = bundle
            return fragment
        }

        private val SCREEN_NAME = FlowHelper.ScreenContent.BS_FACEBOOK_GROUP
        private fun openFacebookGroupApp(fragment: FacebookGroupFragment) {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/${fragment.id}")))
        }

        private fun openFacebookGroupWeb(fragment: FacebookGroupFragment) {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/${fragment.idName}")))
        }
    }
}
