/*
 * Gives pager pages a view binding that lives from bindScreen until onDestroyView, reports their
 * screen content to FlowHelper, and shows toasts through a Presenter that is created lazily. A
 * subclass inflates its binding, passes it to bindScreen and then returns super.onCreateView,
 * which hands back the binding's root. Without bindScreen the page has no view. Screen content is
 * reported as resumed after super.onResume and as paused before super.onPause. The status-bar
 * inset comes from the activity window, not from the page's own view.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import androidx.viewbinding.ViewBinding
import app.presenter.Presenter
import app.ui.host.BaseScreen
import hu.hd.jalterix.modul.report.FlowHelper

/**
 * A page of a pager screen (the tutorial's pages) that shows a [V] binding. The page binds its
 * screen in onCreateView and hands it back through super; it is tracked while resumed.
 */
abstract class BaseFragment<V : ViewBinding> : Fragment(), BaseScreen<FragmentActivity> {

    private var screenBinding: V? = null

    /** The page's binding; set with [bindScreen] before it is read. */
    val binding: V
        get() = screenBinding ?: throw IllegalStateException("${javaClass.simpleName} has no bound screen")

    /** The status bar's height over the host window, 0 before the window has insets. */
    val topInset: Int
        get() = topInset()

    /**
     * Must run before super.onCreateView, because that call returns the root of the stored
     * binding.
     */
    fun bindScreen(binding: V) {
        screenBinding = binding
    }

    /**
     * Created on the first toast, so a page that never shows one creates no Presenter.
     */
    private val messages: Presenter<Toast> by lazy { Presenter.create(this) }

    /** Shows [message] as a toast. */
    fun showToast(@StringRes message: Int): Toast = messages.showRes(message)

    /** Shows [message] as a toast with a buzz, for an action that can't run now. */
    fun showWarning(@StringRes message: Int): Toast = messages.showWithVibration(getString(message), true)

    /** The tab this page selects in its host, -1 for none. */
    abstract fun getSelectedTabIndex(): Int

    /**
     * Null keeps the page out of FlowHelper's tracking in both onResume and onPause.
     */
    protected abstract fun getScreenContent(): FlowHelper.ScreenContent?

    override fun hostActivity(): FragmentActivity = requireActivity()

    override fun rootView(): View? = view

    /** The pager that holds this page; the page's view must be attached to it. */
    fun hostViewPager(): ViewPager = requireView().parent as ViewPager

    /**
     * Reads the insets of the window's decor view rather than the page's own view. It therefore
     * has a value as soon as the page has an activity, even before its view exists. It returns 0
     * with no activity or before insets arrive.
     */
    override fun topInset(): Int {
        val window = activity?.window ?: return 0
        return ViewCompat.getRootWindowInsets(window.decorView)?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        screenBinding?.root

    override fun onResume() {
        super.onResume()
        getScreenContent()?.let(FlowHelper::screenResumed)
    }

    override fun onPause() {
        getScreenContent()?.let(FlowHelper::screenPaused)
        super.onPause()
    }

    /**
     * Cleared after super, so the binding's views are not held past the view's destruction.
     * Reading binding then throws until bindScreen runs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        screenBinding = null
    }
}
