/*
 * Declares the four read-only values a fragment screen exposes to whoever hosts it;
 * FragmentDelegate fills them by forwarding to its binding, its fragment and getTheme.
 */
package app.ui.base

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import app.ui.base3.HostActivity

/**
 * What a fragment screen and its delegate both answer: the layout and theme it uses, its content
 * view and the manager of its child fragments.
 */
interface DelegateContract<out A : HostActivity<*>, V : ViewBinding> {

    val layoutResId: Int

    val contentView: View

    val childManager: FragmentManager

    val themeResId: Int
}
