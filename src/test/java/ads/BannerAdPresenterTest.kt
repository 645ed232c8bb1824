package ads

import adbase.AdController
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import app.runtime.TestApp
import com.google.android.gms.ads.AdView
import hu.hd.jalterix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.awaitMain

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class BannerAdPresenterTest {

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

        awaitMain { errors > 0 }
        assertEquals(View.GONE, adView.visibility)
        assertEquals(1, errors)
        assertEquals(activity.getString(R.string.ad_unit_small_banner), adView.adUnitId)
    }
}
