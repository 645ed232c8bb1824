/*
 * ChoiceSheet answers confirmAction at once with a fixed value and builds no content, so only the
 * base sheet's handling of that answer is under test. Each test registers a counting observer,
 * shows the sheet on a HostScreen and taps its secondary button. It then checks the count and
 * whether the sheet is still added.
 */
package ui.sheet

import android.os.Looper
import app.preferences.AppPreferences
import hu.hd.jalterix.modul.preferences.model.SettingsInfo
import hu.hd.jalterix.modul.report.FlowHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.HostScreen
import org.robolectric.Shadows.shadowOf
import testutil.awaitMain
import testutil.tap

/**
 * The settings sheets' confirm step: a confirmed choice closes the sheet and tells the
 * settings observers; a refused one (no valid selection) leaves the sheet open and tells no one.
 */
@RunWith(RobolectricTestRunner::class)
class BaseSheetFragmentTest {

    class ChoiceSheet : BaseSheetFragment() {
        var answer = true
        override fun confirmAction(onResult: (Boolean) -> Unit) = onResult(answer)
        override fun createScreenContent(): FlowHelper.ScreenContent? = null
        override fun setupViews() {}
    }

    /**
     * JUnit makes a new instance for each test, so the count starts at 0 every time.
     */
    private var notified = 0
    private val observer = object : AppPreferences.SettingsObserver {
        override fun onSettingsChanged(current: SettingsInfo) {
            notified++
        }
    }

    @After
    fun tearDown() = AppPreferences.unregisterSettingsListeners(observer)

    private fun showSheet(answer: Boolean): ChoiceSheet {
        AppPreferences.registerSettingsListeners(observer)
        val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
        val sheet = ChoiceSheet().apply { this.answer = answer }
        sheet.show(host.supportFragmentManager, "choice")
        // show() commits its transaction later; idling runs it so the sheet's views exist before
        // the tap.
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    @Test
    fun confirmedChoiceClosesTheSheetAndNotifiesSettingsObservers() {
        val sheet = showSheet(answer = true)
        sheet.binding.secondaryButton.tap()
        awaitMain { notified > 0 }
        // Exactly one: a second notice for the same choice fails the test.
        assertEquals(1, notified)
        awaitMain { !sheet.isAdded }
    }

    @Test
    fun refusedChoiceKeepsTheSheetOpenAndNotifiesNoOne() {
        val sheet = showSheet(answer = false)
        sheet.binding.secondaryButton.tap()
        // Idled so that any notice the refusal posted would have run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notified)
        assertTrue(sheet.isAdded)
    }
}
