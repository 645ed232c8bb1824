/*
 * Base for TutorialActivity pages, all at page index 2, that reports screenContent to the flow
 * tracker: it starts the screen after resume and ends it before pause, and a null value skips
 * both.
 */
package app.tutorial

import androidx.viewbinding.ViewBinding
import app.fragment.PagedFragment
import hu.hd.jalterix.app.activity.TutorialActivity
import hu.hd.jalterix.modul.report.FlowHelper

abstract class BaseTutorialFragment<V: ViewBinding> : PagedFragment<TutorialActivity, V>() {
    override val pageIndex: Int
        get() = 2

    // Screen reported to the flow tracker while this page is visible; null disables tracking
    protected abstract val screenContent: FlowHelper.ScreenContent?

    override fun onResume() {
        super.onResume()
        val screenContent = screenContent ?: return
        FlowHelper.Tracker.startScreen(screenContent)
    }

    override fun onPause() {
        // Read into a local once so the null check and the call use the same value.
        val screenContent = screenContent
        if (screenContent != null) {
            FlowHelper.Tracker.endScreen(screenContent)
        }
        super.onPause()
    }
}
