/*
 * Describes what a screen exposes to the code that styles or covers it, and derives the status-bar
 * height from the window insets of the root view.
 */
package app.ui.host

import android.content.res.Resources
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity

/**
 * A screen (an activity or a fragment) that the bar stylers and the sheets work on: its host
 * activity, its resources, its root view and the status-bar inset above it.
 */
interface BaseScreen<A : FragmentActivity> {

    fun hostActivity(): A

    fun getResources(): Resources

    fun rootView(): View?

    /** The height of the status bar over the root view, 0 while the view is not attached. */
    fun topInset(): Int {
        val view = rootView() ?: return 0
        // getRootWindowInsets gives null until the view is attached, and each step of the chain
        // then falls back to 0.
        return ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
    }
}
