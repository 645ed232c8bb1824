/*
 * Shows a detail card as a bottom sheet page with back, email and web icons, plus a card that
 * reports long presses to the view model. Views are bound and listeners set once in onCreateView,
 * guarded by isLoaded. The back callback registered there is active only between onResume and
 * onPause, so only the resumed sheet handles back presses. The back icon and the system back
 * button share one path: pop to the previous page if there is one, otherwise close the sheet.
 */
package app.contact

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.browser.customtabs.CustomTabColorSchemeParams
import app.runtime.AppConfig
import app.home.agency.AbstractAgencyFragment
import app.maps.ActionLauncher
import animation.ViewAnimator
import app.ui.binding.CardDetailBinding
import sheet.SheetViewModel
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper

class AboutUsSheet : AbstractAgencyFragment<CardDetailBinding, SheetViewModel.ViewModel>() {

    private fun onCloseClick(v: View) = viewModel.toggleSheet()
    /**
     * Runs the same logic as the system back button, so both pop or close alike.
     */
    private fun onBackClick(v: View) = backCallback.handleOnBackPressed()
    private fun onEmailClick(v: View) {
        FlowHelper.instance.logClick(FlowHelper.ClickType.H_ROLUNK_EMAIL)
        viewModel.sendEmail()
    }
    private fun onWebClick(v: View) {
        FlowHelper.instance.logClick(FlowHelper.ClickType.H_ROLUNK_WEB)
        // Both toolbar color params get this one color.
        val color = resources.getColor(R.color.mb_orange_peel)
        ActionLauncher.openCustomTabByUrl(
            presenter,
            "https://www.brand.example/",
            CustomTabColorSchemeParams.Builder()
                .setToolbarColor(color)
                .setSecondaryToolbarColor(color)
                .build()
        )
    }

    // Lifting the finger after a long press on the icon fires the view model action once
    private fun onIconTouch(d: GestureDetector, l: LongPressListener, v: View, e: MotionEvent): Boolean {
        // The detector sees every event first, so onDown and onLongPress have set or cleared the
        // flag before ACTION_UP is checked.
        d.onTouchEvent(e)
        if (e.action == MotionEvent.ACTION_UP && l.longPressed) {
            viewModel.stopLongPress()
            l.longPressed = false
        }
        // Returning true consumes ACTION_DOWN, which the view needs in order to receive the later
        // MOVE and UP events of the same gesture.
        return true
    }

    /**
     * Created disabled; onResume enables it and onPause disables it again.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                viewModel.hasPreviousPage() -> viewModel.popPage()
                else -> viewModel.closePage()
            }
        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_MENETBRAND_ROLUNK

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.iconLeft.applyBackRotation(alpha)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the sheet is already loaded, the existing binding and listeners are kept, so the
        // setup below runs only once.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        setBinding(CardDetailBinding.inflate(inflater, container, false))
        // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        presenter.onBackPressedDispatcher.addCallback(this, backCallback)

        ViewAnimator.setInitialAlpha(views = arrayOf(binding.iconLeft, binding.iconRight, binding.iconTop))
        binding.frame.setOnClickListener(this::onCloseClick)
        binding.iconLeft.setOnClickListener(this::onBackClick)
        binding.iconRight.setOnClickListener(this::onEmailClick)
        binding.iconTop.setOnClickListener(this::onWebClick)

        // One listener and detector per setup; the listener's flag carries the long-press state
        // from one event to the next.
        val listener = LongPressListener()
        val detector = GestureDetector(context, listener)
        ViewAnimator.pressFeedback(binding.card)
            .onTouch { v, e -> onIconTouch(detector, listener, v, e) }

        binding.subtitleText.text = "4.0.1  -  401"
        binding.titleText.text = AppConfig.getBuildDateString()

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
        viewModel.loadPage(true)
    }

    class LongPressListener : GestureDetector.SimpleOnGestureListener() {
        var longPressed = false

        override fun onDown(e: MotionEvent): Boolean {
            // Each new gesture clears the flag, so a long press from an earlier touch cannot
            // trigger stopLongPress.
            longPressed = false
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            longPressed = true
        }
    }
}
