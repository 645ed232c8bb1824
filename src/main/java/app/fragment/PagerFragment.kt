package app.fragment

import android.view.View
import androidx.annotation.IdRes
import androidx.viewbinding.ViewBinding
import hu.hd.jalterix.R
import hu.hd.jalterix.view.viewpager.PagerHost
import app.ui.base3.BottomSheetStateHolder as ThemedPresenter

/**
 * Fragment that finds its pager from getPagerHostType and forwards paging calls to it.
 */
abstract class PagerFragment<A : ThemedPresenter<*>, V : ViewBinding> : SnackbarFragment<A, V>(), PagerHost {

    override val currentItem: Int
        get() = pager.currentItem

    override val isIdle: Boolean
        get() = pager.isIdle

    override val isNotIdle: Boolean
        get() = pager.isNotIdle

    @get:IdRes
    protected open val pagerId: Int
        get() = R.id.view_pager_main

    protected abstract fun getPagerHostType(): Int

    /**
     * Resolved once, on first use, and then cached; any other pager host type throws.
     */
    private val pagerHolder by lazy {
        val pagerId = pagerId

        // 1: own layout, 2: activity, 3: parent fragment, 4: own root view
        val view: View =
            when (getPagerHostType()) {
                1 -> binding.root.findViewById(pagerId)
                2 -> requireActivity().findViewById(pagerId)
                // Needs a parent fragment that already has its view, or it throws.
                3 -> requireParentFragment().requireView().findViewById(pagerId)
                // Uses the fragment's own root view as the pager without looking up pagerId.
                4 -> binding.root
                else -> throw RuntimeException()
            }

        PagerHost.from(view)
    }

    protected val pager: PagerHost
        get() = pagerHolder

    override fun moveHere(position: Int, animate: Boolean): Boolean =
        pager.moveHere(position, animate)

    override fun stepBack(animate: Boolean): Boolean =
        pager.stepBack(animate)

    override fun stepNext(animate: Boolean): Boolean =
        pager.stepNext(animate)

    override fun setPagingEnabled(enabled: Boolean) =
        pager.setPagingEnabled(enabled)

    companion object
}
