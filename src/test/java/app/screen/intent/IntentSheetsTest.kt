/*
 * Shows each agency contact sheet in HostScreen, taps its confirm badge and inspects the activity
 * intent the host was asked to start. confirm drains the main looper after showing the sheet and
 * again after the tap, so the sheet's view exists and the click has been handled before the
 * started intent is read.
 */
package app.screen.intent

import android.content.Intent
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import app.sheet2.SheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.HostScreen
import org.robolectric.Shadows.shadowOf
import testutil.tap

/**
 * The agency contact sheets: confirming the phone sheet opens the dialler with the number, and
 * confirming the e-mail sheet opens a mail chooser addressed to the agency, and confirming the
 * web sheet opens the page in a custom tab in the agency's colour.
 */
@RunWith(RobolectricTestRunner::class)
class IntentSheetsTest {

    /** Shows the sheet, taps its confirm badge and returns the activity it started. */
    private fun confirm(sheet: SheetDialogFragment): Intent {
        val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
        sheet.show(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        sheet.binding.badge.tap()
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the next activity start recorded for the host.
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun phoneSheetOpensTheDiallerWithTheNumber() {
        val started = confirm(PhoneFragment.newInstance("+3612345678"))
        assertEquals(Intent.ACTION_DIAL, started.action)
        // The "+" of the number is percent-encoded as %2B in the tel URI.
        assertEquals("tel:%2B3612345678", started.dataString)
    }

    @Test
    fun emailSheetOpensAMailChooserAddressedToTheAgency() {
        val started = confirm(EmailFragment.newInstance("info@agency.example"))
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        @Suppress("DEPRECATION")
        val mail = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // The address is the URI's scheme-specific part, after "mailto:".
        assertEquals("info@agency.example", mail.data!!.schemeSpecificPart)
    }

    @Test
    fun urlSheetOpensThePageInACustomTabInTheAgencyColour() {
        val started = confirm(UrlFragment.newInstance("https://agency.example/", 0xFF123456.toInt()))
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://agency.example/", started.dataString)
        // The colour passed to the sheet becomes the custom tab's toolbar colour; 0 would mean the
        // extra is missing.
        assertEquals(0xFF123456.toInt(), started.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
    }
}
