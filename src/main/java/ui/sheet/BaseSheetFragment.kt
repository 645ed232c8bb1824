/*
 * Bottom sheet frame that inflates a button-list layout and wires its buttons and background,
 * leaving content to setupViews, confirmAction and createScreenContent. The primary button and the
 * settings layout slide the sheet away. The secondary button asks confirmAction, and only on a
 * true answer slides the sheet away and dispatches settings changes afterwards. onStart and onStop
 * report the subclass's screen content to FlowHelper, building it anew on each call. Tapping the
 * layout switches between expanded and half-expanded.
 */
package ui.sheet

import animation.ViewAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.sheet.SheetDialogFragment.Companion as RotationAnimator
import app.base.ToastBottomSheet
import app.preferences.AppPreferences
import app.ui.binding.ButtonListBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import app.ui.messages.Reportable
import app.ui.base3.HostActivity

abstract class BaseSheetFragment : ToastBottomSheet<HostActivity<*>, ButtonListBinding>(), Reportable {

    abstract fun confirmAction(onResult: (Boolean) -> Unit)
    protected abstract fun createScreenContent(): FlowHelper.ScreenContent?

    private val onCloseButtonClicked: (View) -> Unit = { dismissBySlide() }
    private val onDismissButtonClicked: (View) -> Unit = { dismissBySlide() }
    /**
     * A false answer leaves the sheet open and dispatches nothing.
     */
    private val onSwitchClicked: (View) -> Unit = { confirmAction { if (it) handleResult() } }

    /**
     * The settings dispatch is passed as dismissBySlide's end callback rather than being run
     * first.
     */
    private fun handleResult() =
        dismissBySlide { refreshSettings() }

    private fun refreshSettings() {
        AppPreferences.dispatchSettingsChanges()
    }

    override fun setupBottomSheet(bottomSheet: View, behavior: BottomSheetBehavior<*>) {
        super.setupBottomSheet(bottomSheet, behavior)

        bottomSheet.background = ColorDrawable(Color.TRANSPARENT)
        behavior.isHideable = true
        behavior.isDraggable = true

        dialog?.window?.let { window ->
            window.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.fitsSystemWindows = true
            val rootView = window.decorView
            // Looked up from the decor view; when no settingsLayout exists, no close listener is
            // attached.
            rootView.findViewById<View>(R.id.settingsLayout)?.setOnClickListener(onCloseButtonClicked)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding must be set first, because the animator, the optional rotation and setupViews
        // all read it.
        binding = ButtonListBinding.inflate(inflater, container, false)

        ViewAnimator.apply(views = arrayOf(binding.primaryButton, binding.secondaryButton))

        // Rotation runs without an end callback, only when the rotatedDialogs setting is on.
        if (AppPreferences.settingsInfo.rotatedDialogs)
            rotateDialog()
        binding.list.isNestedScrollingEnabled = true
        binding.list.layoutManager = LinearLayoutManager(context)

        binding.primaryButton.setOnClickListener(onDismissButtonClicked)
        binding.secondaryButton.setOnClickListener(onSwitchClicked)
        binding.layout.setOnClickListener(::toggleSheetState)

        setupViews()

        return super.onCreateView(inflater, container, savedInstanceState)
    }
    abstract fun setupViews()

    override fun onStart() {
        super.onStart()
        createScreenContent()?.let(FlowHelper::screenStarted)
    }

    override fun onStop() {
        // Reported before super.onStop, mirroring onStart, which reports after super.onStart.
        createScreenContent()?.let(FlowHelper::screenStopped)
        super.onStop()
    }

    /**
     * Unlike rotateDialog, this calls rotate and passes onEnd positionally.
     */
    protected fun animateCardHide(onEnd: (() -> Unit)?) {
        RotationAnimator.rotate(binding.card, onEnd)
    }
    protected fun rotateDialog(onEnd: (() -> Unit)? = null) {
        RotationAnimator.animateRotation(binding.card, onEnd = onEnd)
    }


    /**
     * Other states, such as collapsed or hidden, are left unchanged, and nothing happens while
     * sheetBehavior is null.
     */
    private fun toggleSheetState(view: View) {
        sheetBehavior?.let { bottomSheet ->
            when (bottomSheet.state) {
                BottomSheetBehavior.STATE_EXPANDED -> bottomSheet.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                BottomSheetBehavior.STATE_HALF_EXPANDED -> bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
