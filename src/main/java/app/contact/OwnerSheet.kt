/*
 * Shows a contact card as a bottom sheet page with back, email and web icons; the email and web
 * icons log their click before acting. Email opens an email dialog fragment for a fixed address,
 * and web opens a custom tab with a fixed URL. Setup in onCreateView happens once per loaded
 * sheet, and the back callback is enabled only while the fragment is resumed.
 */
package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.browser.customtabs.CustomTabColorSchemeParams
import app.home.agency.AbstractAgencyFragment
import app.maps.ActionLauncher
import app.screen.intent.EmailFragment
import animation.ViewAnimator
import app.ui.binding.ItemScrollBinding
import sheet.SheetViewModel
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper

class OwnerSheet : AbstractAgencyFragment<ItemScrollBinding, SheetViewModel.ViewModel>() {

    private fun onCloseClick(v: View) = viewModel.toggleSheet()
    private fun onBackClick(v: View) = backCallback.handleOnBackPressed()
    private fun onEmailClick(v: View) {
        FlowHelper.instance.logClick(FlowHelper.ClickType.H_OWNER_EMAIL)
        // Shown through childFragmentManager, so the dialog belongs to this sheet rather than to
        // the activity.
        EmailFragment.FACTORY.newInstance("info@developer.example").show(childFragmentManager)
    }
    private fun onWebClick(v: View) {
        FlowHelper.instance.logClick(FlowHelper.ClickType.H_OWNER_WEB)
        // The toolbar and the secondary toolbar get the same color.
        val color = resources.getColor(R.color.base6)
        ActionLauncher.openCustomTabByUrl(
            presenter,
            "https://www.developer.example/",
            CustomTabColorSchemeParams.Builder().setToolbarColor(color).setSecondaryToolbarColor(color).build()
        )
    }

    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                // With a previous page the back press pops it; otherwise the sheet closes.
                viewModel.hasPreviousPage() -> viewModel.popPage()
                else -> viewModel.closePage()
            }
        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_MENETBRAND_OWNER

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.backIcon.applyBackRotation(alpha)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A loaded sheet keeps its existing binding and listeners.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        setBinding(ItemScrollBinding.inflate(inflater, container, false))
        presenter.onBackPressedDispatcher.addCallback(this, backCallback)

        // Of the three icons, only the back icon also rotates with the scrim alpha in
        // onAlphaScrimChanged.
        ViewAnimator.setInitialAlpha(views = arrayOf(binding.backIcon, binding.menuIcon, binding.topIcon))
        binding.frame.setOnClickListener(this::onCloseClick)
        binding.backIcon.setOnClickListener(this::onBackClick)
        binding.menuIcon.setOnClickListener(this::onEmailClick)
        binding.topIcon.setOnClickListener(this::onWebClick)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        backCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = true
    }

    override fun onStart() {
        super.onStart()
        // Loads the page on every start, not just the first.
        viewModel.loadPage(true)
    }
}
