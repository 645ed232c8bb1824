/*
 * Hosts a minimal ToastFragment subclass in HostScreen and checks what the base chain wires up.
 * The view is the binding's root, the presenter is the host, messages appear as toasts and the
 * colour goes to the host's status bar. showPage builds and sets up the host, adds the page with
 * commitNow and drains the main looper, so the page is fully created before the test checks it.
 */
package app.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.HeaderBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.HostScreen
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The fragment base chain in a host screen: the fragment's view is the binding it sets, its
 * presenter is the host, its messages are toasts and its color goes to the host's status bar.
 */
@RunWith(RobolectricTestRunner::class)
class ToastFragmentTest {

    /**
     * Page sets its binding before calling super, because the base onCreateView returns that
     * binding's root as the view, as the first test asserts.
     */
    class Page : ToastFragment<HostScreen, HeaderBinding>() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            setBinding(HeaderBinding.inflate(inflater, container, false))
            return super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    private fun showPage(): Pair<HostScreen, Page> {
        val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
        val page = Page()
        // commitNow runs the transaction at once, so the page's view exists when this call
        // returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Runs anything posted to the main looper while the page was being created.
        shadowOf(Looper.getMainLooper()).idle()
        return host to page
    }

    @Test
    fun hostedPageShowsItsBindingAndToastsItsMessages() {
        val (host, page) = showPage()
        assertSame(page.binding.root, page.view)
        assertSame(host, page.presenter)
        page.showErrorMessage("no connection")
        assertEquals("no connection", ShadowToast.getTextOfLatestToast())
        // showInfo takes a string resource id; the toast shows the resolved text.
        page.showInfo(hu.hd.jalterix.R.string.app_name)
        assertEquals(host.getString(hu.hd.jalterix.R.string.app_name), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun colorValueGoesToTheHostStatusBar() {
        val (host, page) = showPage()
        page.setColorValue(Color.RED)
        assertEquals(Color.RED, host.window.statusBarColor)
        assertEquals(Color.RED, page.colorValue)
    }
}
