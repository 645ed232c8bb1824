/*
 * Opens Home and reads its first sheet page, TerkepHomeSheet, checking the clock's time zone, the
 * online label, the download-date footer and the hidden ad view.
 */
package info

import testutil.page
import android.view.View
import app.contact.TerkepHomeSheet
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.receiver.LocalServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.startHome

/**
 * The home card (Home's first sheet page): clock, online label, "downloaded at" and the
 * ad slot with no ad.
 */
@RunWith(RobolectricTestRunner::class)
class HomeCardTest {

    @After
    fun tearDown() {
        LocalServer.workManager.cancelAllWork()
    }

    /**
     * Formats a resource string with the given arguments, so the test can build the footer text it
     * expects.
     */
    private fun string(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    @Test
    fun cardShowsClockConnectionDownloadDateAndNoAd() {
        val home = startHome()
        val card = home.page(TerkepHomeSheet::class.java)
        with(card.binding) {
            assertEquals(TimeZone.getDefault().id, clock.timeZone)
            assertEquals("Online", titleText.text.toString())
            // yyyy-MM-dd in the default locale and time zone; the footer is expected to show today
            // as the download date.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            assertEquals(string(R.string.text_downloaded_at, today), footerText.text.toString())
            // No ad is loaded, so the ad view stays GONE.
            assertEquals(View.GONE, headerBinding.adView.visibility)
        }
        home.close()
    }
}
