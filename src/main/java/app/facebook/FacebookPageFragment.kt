package app.facebook

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.sheet2.SheetDialogFragment
import hu.hd.jalterix.modul.report.FlowHelper

class FacebookPageFragment : SheetDialogFragment() {
    private lateinit var id: String
    private lateinit var idName: String

    override val screenContent: FlowHelper.ScreenContent get() {
        return SCREEN_NAME
    }

    override fun onPositiveClick(view: View) {
        try {
            if (null != view.context.packageManager.getLaunchIntentForPackage("com.facebook.katana")) {
                openFacebookPageApp(this)
            } else {
                openFacebookPageWeb(this)
            }
        } catch (ignore: Exception) {
            // An exception thrown on either path lands here and retries with the web link.
            openFacebookPageWeb(this)
        }

        // The parent's click handling runs after the launch attempt, whether the app or the web
        // path was taken.
        super.onPositiveClick(view)
    }

    override fun onArgumentsReady(bundle: Bundle) {
        // The !! throws if the expected bundle keys are missing.
        id = bundle.getString("BUNDLE_DATA_TAG")!!
        idName = bundle.getString("BUNDLE_STRING_ID_NAME")!!
    }

    companion object {
        fun newInstance(id: String, idName: String): FacebookPageFragment {
            val fragment = FacebookPageFragment()
            val bundle = Bundle()
            bundle.putString("BUNDLE_DATA_TAG", id)
            bundle.putString("BUNDLE_STRING_ID_NAME", idName)
            fragment.arguments = bundle
            return fragment
        }

        private val SCREEN_NAME = FlowHelper.ScreenContent.BS_FACEBOOK_PAGE
        private fun openFacebookPageApp(fragment: FacebookPageFragment) {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/${fragment.id}")))
        }

        private fun openFacebookPageWeb(fragment: FacebookPageFragment) {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fb.me/${fragment.idName}")))
        }
    }
}
