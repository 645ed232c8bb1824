/*
 * Bottom-sheet dialog fragment that shows a card on a transparent sheet, can tilt the card, and
 * tints the host's navigation bar while it is shown. onCreateView gives the card a random tilt
 * when the rotatedDialogs setting is on, pads the scroll view, and saves the navigation bar's
 * background and alpha before recolouring it. onDismiss puts those saved values back, so the two
 * steps must stay paired. setupBottomSheet makes the sheet hideable, and a tap outside slides it
 * away. Screen tracking through getScreenContent starts in onStart and stops on dismiss.
 */
package app.sheet

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import app.base.BasePresenterBottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import app.ui.messages.Reportable
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView
import hu.hd.jalterix.view.textview.CustomEvaporateTextView
import app.preferences.AppPreferences
import app.ui.base3.BottomSheetStateHolder as ThemedPresenter
import app.util.RandomDelay
import app.device.DensityConverter

abstract class SheetDialogFragment<A : ThemedPresenter<*>, V : ViewBinding> :
    BasePresenterBottomSheet<A, Toast, V>(), Reportable {

    companion object {
        /**
         * Passed together with its negative to RandomDelay.between as the tilt range; View
         * rotation is in degrees.
         */
        private val RATIO = 1.5

        fun reset(view: MaterialCardView) = animateRotation(view, randomRotation())

        /**
         * rotate animates the card back to level (0 degrees) and then runs onEnd. reset instead
         * picks a fresh random tilt.
         */
        fun rotate(view: MaterialCardView, onEnd: (() -> Unit)?) {
            animateRotation(view, 0f, onEnd)
        }

        fun animateRotation(view: MaterialCardView, rotation: Float = randomRotation(), onEnd: (() -> Unit)? = null) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            view.animate()
                .rotation(rotation)
                .setDuration(700L)
                .withEndAction {
                    // ViewPropertyAnimator runs this end action only when the animation ends
                    // normally, not when it is cancelled.
                    onEnd?.invoke()
                }
                .start()
        }

        // Random tilt between -RATIO and RATIO that is never zero
        private fun randomRotation(): Float {
            var newRotation: Float

            // Draws again until the value is nonzero, so the card is never left exactly level by a
            // tilt.
            while (true) {
                newRotation = RandomDelay.between(RATIO, RATIO * -1f).toFloat()

                if (newRotation != 0f)
                    break
            }

            return newRotation
        }
    }

    protected abstract fun getScreenContent(): FlowHelper.ScreenContent?

    private fun onContainerClick(view: View?) {
        // Does nothing until a behavior has been set.
        val sheetBehavior = sheetBehavior ?: return

        // Only the half-expanded and expanded states toggle into each other; collapsed, dragging,
        // settling and hidden states are left unchanged.
        when (sheetBehavior.state) {
            BottomSheetBehavior.STATE_HALF_EXPANDED -> sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            BottomSheetBehavior.STATE_EXPANDED -> sheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    override fun setupBottomSheet(bottomSheet: View, behavior: BottomSheetBehavior<*>) {
        super.setupBottomSheet(bottomSheet, behavior)

        // Clears the sheet's own background so only the card's shape shows.
        bottomSheet.background = ColorDrawable(Color.TRANSPARENT)

        behavior.isHideable = true
        behavior.isDraggable = true

        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.findViewById<View?>(com.google.android.material.R.id.coordinator)?.apply {
                    fitsSystemWindows = true
                }

                window.decorView.findViewById<View?>(com.google.android.material.R.id.touch_outside)?.apply {
                    // Replaces the outside-tap listener, so a tap outside the sheet calls
                    // dismissBySlide.
                    setOnClickListener {
                        dismissBySlide()
                    }
                }
            }
        }

        // Before initialization, the sheet is pinned fully expanded with dragging off, overriding
        // the isDraggable set above. Once initialized, this block is skipped and dragging stays
        // on.
        if (!isInitialized()) {
            behavior.isFitToContents = false
            behavior.isDraggable = false
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    protected open fun getBottomPadding(): Int {
        // 15 dp in pixels for the current density, for example 45 px at density 3.0.
        return DensityConverter.dpToPxInt(15)
    }

    /**
     * These lookups resolve on first read from the binding root. They need the binding to exist
     * and each id to be in the layout, or the non-null lazy fails.
     */
    protected val containerView: ViewGroup by lazy { binding.root.findViewById(R.id.dialog_box) }

    protected val imageViewView: AppCompatImageView by lazy { binding.root.findViewById(R.id.bottom_sheet_card_image_view) }

    protected val mainCardView: MaterialCardView by lazy { binding.root.findViewById(R.id.card_view) }

    protected val nestedScrollView: BaseNestedScrollView by lazy { binding.root.findViewById(R.id.bottom_sheet_scroll_view) }

    protected val primaryTextView: CustomEvaporateTextView by lazy { binding.root.findViewById(R.id.bottom_sheet_card_subtitle_view) }

    protected val secondaryTextView: CustomEvaporateTextView by lazy { binding.root.findViewById(R.id.bottom_sheet_card_title_view) }

    /** The card's header: its icon, title and subtitle. */
    protected val headerView: View by lazy { binding.root.findViewById(R.id.bottom_sheet_card_header_view) }

    private var savedBackground: Drawable? = null
    private var savedAlpha : Float? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Runs after super.onCreateView, so the lazy views below can already find the binding.
        if (AppPreferences.settingsInfo.rotatedDialogs)
            animateRotation(mainCardView)

        // Only the bottom padding changes; the other three sides are kept.
        nestedScrollView.setPadding(nestedScrollView.paddingLeft, nestedScrollView.paddingTop, nestedScrollView.paddingRight, getBottomPadding())

        baseActivity.run {
            navigationBar.apply {
                // Saved before the recolour below so that onDismiss can restore the bar.
                savedBackground = getNavigationBackground()
                savedAlpha = getNavigationAlpha()

                setColor(R.color.alertDialogColor)
                setAlpha(1f)
            }
        }

        containerView.setOnClickListener(::onContainerClick)

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        baseActivity.run {
            navigationBar.apply {
                // Each value is restored only if it was saved; a null skips that step.
                savedBackground?.also(::setBackground)
                savedAlpha?.also(::setAlpha)
            }
        }

        // Tracking stops before super dismisses the dialog.
        getScreenContent()?.also(FlowHelper::screenStopped)

        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()

        // Called on every start, so a dialog that becomes visible again is tracked again.
        getScreenContent()?.also(FlowHelper::trackScreen)
    }
}
