package app.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.fragment.PagedFragment
import hu.hd.jalterix.app.activity.HomeActivity
import app.ui.binding.RecyclerCardsBinding
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper

class ModalFragment : PagedFragment<HomeActivity, RecyclerCardsBinding>() {
    // region Handle => Back
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            pager.stepBack(true)
        }
    }
    // endregion

    // region Handle => Create
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        setBinding(RecyclerCardsBinding.inflate(inflater, container, false))

        // The callback is added with every view and leaves with it, and its enabled flag keeps a
        // hidden page from consuming back presses.
        backPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        resources.apply {
            //  move the top region
            val layout = binding.root
            // calculate top padding
            val topOffset = topInset() + getDimensionPixelSize(R.dimen.spacer_normal)
            // set the view padding
            layout.setPadding(layout.paddingLeft, topOffset, layout.paddingRight, layout.paddingBottom)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    // endregion

    // region Handle => Pause
    override fun onPause() {
        // This is disabled before super.onPause so no back press is handled while the page is
        // going away.
        backCallback.isEnabled = false
        super.onPause()
    }
    // endregion

    // region Handle => Resume
    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = true
    }
    // endregion

    // region Handle => Constants
    override val pageIndex: Int = 2
    override fun getPagerHostType(): Int = 2
    override val pagerId: Int
        get() = R.id.activity_solarNetworkVisualizer_secondaryPager
    override fun screenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.F_H_MODAL
    fun isPersistent(): Boolean = true

    /**
     * Same page setup as the drawer, but at index 2 rather than 0.
     */
    fun sizeFactor(): Float = 1f
    // endregion
}
