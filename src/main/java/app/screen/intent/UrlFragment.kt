/*
 * A sheet dialog that opens a URL through ActionLauncher and can tint the custom tab toolbar. The
 * URL and an optional colour are written to the arguments in newInstance and read back in
 * onArgumentsReady. The colour key is written only when a colour is given.
 */
package app.screen.intent

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabColorSchemeParams
import app.maps.ActionLauncher
import app.sheet2.SheetDialogFragment
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ClickType
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent

class UrlFragment : SheetDialogFragment() {

    private var color: Int? = null
    private lateinit var url: String

    override val screenContent: ScreenContent
        get() = ScreenContent.BS_URL_INTENT

    override fun onPositiveClick(view: View) {

        FlowHelper.Flow.trackClick(ClickType.OPEN_EXTERNAL_URL)

        // With no colour the params are null, so openUrl gets no toolbar colours. Otherwise the
        // toolbar takes the colour and the secondary toolbar is black.
        val customTabsIntent = color?.let {
            CustomTabColorSchemeParams.Builder()
                .setToolbarColor(it)
                .setSecondaryToolbarColor(Color.BLACK)
                .build()
        }
        ActionLauncher.openUrl(baseActivity, url, customTabsIntent)

        super.onPositiveClick(view)
    }

    override fun onArgumentsReady(bundle: Bundle) {
        url = bundle.getString("BUNDLE_DATA_TAG")!!
        // The key is checked first because getInt returns 0 for a missing key, and 0 would be
        // taken as a real colour.
        if (bundle.containsKey("EXTRA_URL_COLOR")) {
            color = bundle.getInt("EXTRA_URL_COLOR")
        }
    }

    companion object FACTORY {

        fun newInstance(url: String, color: Int?): UrlFragment {
            val frgment = UrlFragment()
            val bundle = Bundle()
            bundle.putString("BUNDLE_DATA_TAG", url)
            color?.let {
                bundle.putInt("EXTRA_URL_COLOR", it)
            }
            frgment.arguments = bundle
            return frgment
        }

    }

}
