/*
 * Walks the contact form opened from the drawer through its checks and both of its outputs. The
 * local type helper taps a field and asserts that it took focus before setting its text, so a
 * field that can't be focused fails right there. The form is submitted three times: empty, with a
 * malformed e-mail, then valid. The valid submit's intent is read with nextStarted, which unwraps
 * a chooser, and the caption tap hands the same text to the share sheet.
 */
package info

import android.content.Intent
import android.util.Patterns
import android.widget.EditText
import app.contact.TerkepContactSheet
import app.menu.MenuItemType
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.receiver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.awaitMain
import testutil.startHome
import testutil.tap

/**
 * The contact form (drawer -> Feedback): required fields and the e-mail format are checked
 * first, then the e-mail app is asked to send the composed message; "share" hands it to the share
 * sheet.
 */
@RunWith(RobolectricTestRunner::class)
class ContactTest {

    @After
    fun tearDown() {
        // Home enqueues work when it starts, so all of it is cancelled to keep it out of later
        // tests.
        LocalServer.workManager.cancelAllWork()
    }

    /** The user taps the field (it takes the focus), then types [text] into it. */
    private fun EditText.type(text: String) {
        tap()
        assertTrue("$this took no tap", hasFocus())
        setText(text)
    }

    @Test
    fun formChecksItsFieldsThenComposesTheEmail() {
        val home = startHome()
        val form = home.openFromDrawer(MenuItemType.FEEDBACK, TerkepContactSheet::class.java)
        with(form.binding) {
            submitButton.tap()
            // Submitting the empty form sets the required-field error on tertiaryInputLayout.
            assertEquals("Kötelező!", tertiaryInputLayout.error)

            tertiaryInput.type("Kiss Anna")
            // An address without @, so the e-mail layout is flagged and no screen is started, as
            // the next two asserts check.
            secondaryInput.type("anna.example")
            quaternaryInput.type("Késés")
            primaryInput.type("A 12-es busz késett.")
            submitButton.tap()
            assertEquals("Érvénytelen!", secondaryInputLayout.error)
            // peek leaves the queue unchanged; it only confirms that nothing was started.
            assertNull(shadowOf(home.get()).peekNextStartedActivity())

            secondaryInput.type("anna@example.com")
            submitButton.tap()
            val email = home.nextStarted()
            assertEquals(Intent.ACTION_SENDTO, email.action)
            val to = email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single()
            // The recipient comes from the app_jalterix string resource and must also match the
            // e-mail address pattern.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_jalterix), to)
            assertTrue(to, Patterns.EMAIL_ADDRESS.matcher(to).matches())
            assertEquals("Visszajelzés: Késés", email.getStringExtra(Intent.EXTRA_SUBJECT))
            val text = email.getStringExtra(Intent.EXTRA_TEXT)!!
            // The subject, e-mail, message, version line and sender's name must all appear in the
            // body.
            listOf("Tárgy: Késés", "Email: anna@example.com", "Üzenet: A 12-es busz késett.", "- Verzió: 4.0.1 - 401", "Kiss Anna")
                .forEach { assertTrue(text, it in text) }

            caption.tap()
            val share = home.nextStarted()
            assertEquals(Intent.ACTION_SEND, share.action)
            // The shared text must match the e-mail body up to the "Alkalmazás:" part; what
            // follows it is not compared.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(text.substringBefore("Alkalmazás:")))
        }
        // A condition that is already true, so awaitMain gives the main looper a turn before the
        // activity is closed.
        awaitMain { true }
        home.close()
    }
}
