/*
 * Robolectric tests of the banner and native ad presenters when no ad can be loaded. Each test
 * builds a real activity and places the ad view in it. It then initializes AdController and loads
 * an ad with an error counter. After waiting on the main thread until an error arrives, it checks
 * that the view is GONE and that the error was reported exactly once.
 */
package ads

import adbase.AdController
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import hu.hd.jalterix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain

/**
 * Robolectric supplies the Android framework, so the activity and the ad views run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class AdPresentersTest {

    /** A public release keeps no placeholder: a banner that gets no ad collapses and reports it. */
    @Test
    fun bannerWithoutAdCollapsesAndReportsTheError() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val adView = AdView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(adView) })
        AdController.initialize(activity, null)
        var errors = 0

        BannerAdPresenter(activity, adView, R.string.ad_unit_small_banner)
            .loadAd(onError = { errors++ })

        // Waits until at least one error has come, so the checks below see the final state.
        awaitMain { errors > 0 }
        assertEquals(View.GONE, adView.visibility)
        // Exactly one error; a second report would fail here.
        assertEquals(1, errors)
        // The presenter must set the unit id from the given string resource on the view.
        assertEquals(activity.getString(R.string.ad_unit_small_banner), adView.adUnitId)
    }

    /** The home card's native ad: when none arrives, the ad view is hidden and the error reported. */
    @Test
    fun nativeAdWithoutAdIsHiddenAndReportsTheError() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val nativeView = NativeAdView(activity).apply {
            // The native view gets a child with the adAction id before the load.
            addView(TextView(activity).apply { id = R.id.adAction })
        }
        activity.setContentView(nativeView)
        AdController.initialize(activity, null)
        var errors = 0

        NativeAdPresenter(activity, nativeView, R.string.admob_native_home)
            .loadAd(onError = { errors++ })

        awaitMain { errors > 0 }
        assertEquals(View.GONE, nativeView.visibility)
        assertEquals(1, errors)
    }
}
