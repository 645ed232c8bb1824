/*
 * Shows a scrollable bottom sheet page with a back icon and a button that opens the contact page
 * through the view model. Setup in onCreateView runs once per loaded sheet. The back callback is
 * active only while the fragment is resumed, and the back icon shares its logic.
 */
package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.home.agency.AbstractAgencyFragment
import animation.ViewAnimator
import app.ui.binding.ScrollButtonBinding
import sheet.SheetViewModel
import hu.hd.jalterix.modul.report.FlowHelper

class HowItWorksSheet : AbstractAgencyFragment<ScrollButtonBinding, SheetViewModel.ViewModel>() {

    private fun onCloseClick(v: View) = viewModel.toggleSheet()
    private fun onBackClick(v: View) = backCallback.handleOnBackPressed()
    private fun onContactClick(v: View) = viewModel.openContact()

    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                // Order matters: with a detail open and the view scrolled down, the first back
                // press only scrolls to the top, and a later one pops the previous page or closes
                // the sheet.
                viewModel.hasOpenDetail() && !binding.scrollView.isAtTop() -> binding.scrollView.tryScrollToTop()
                viewModel.hasPreviousPage() -> viewModel.popPage()
                else -> viewModel.closePage()
            }
        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_HOW_IT_WORKS

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.back.applyBackRotation(alpha)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An already loaded sheet reuses its binding instead of inflating again.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        setBinding(ScrollButtonBinding.inflate(inflater, container, false))
        presenter.onBackPressedDispatcher.addCallback(this, backCallback)

        ViewAnimator.setInitialAlpha(views = arrayOf(binding.back, binding.button))
        binding.frame.setOnClickListener(this::onCloseClick)
        binding.back.setOnClickListener(this::onBackClick)
        binding.button.setOnClickListener(this::onContactClick)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        backCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Enabled only while resumed, so a paused sheet does not swallow back presses.
        backCallback.isEnabled = true
    }

    override fun onStart() {
        super.onStart()
        viewModel.loadPage(true)
    }
}
