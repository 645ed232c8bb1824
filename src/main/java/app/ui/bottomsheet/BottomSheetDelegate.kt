/*
 * Drives a DialogFragment shown as a bottom sheet. onCreateDialog builds a BottomSheetDialog whose
 * back press goes to backPressedCallback. onCreateView installs a one-time show listener. On first
 * show, setupDialog gives the sheet view a fresh BottomSheetBehavior, stores it in behavior, hands
 * both to the fragment's setupBottomSheet and routes outside touches to the same dismiss check.
 * Dismissal slides the sheet to STATE_HIDDEN through that stored behavior, then runs the caller's
 * onAfter.
 */
package app.ui.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import app.R
import app.ui.base3.HostActivity
import app.ui.base.FragmentDelegate
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetDelegate<B, A, V>
    (fragment: B) : FragmentDelegate<B, A, V>(fragment), BottomSheetContract<A, V>
        where B : DialogFragment, B : BottomSheetContract<A, V>, A : HostActivity<*>, V : ViewBinding {

    /**
     * Set in setupDialog when the dialog first shows; it stays null before that.
     */
    var behavior: BottomSheetBehavior<View>? = null
        private set

    /**
     * Enabled from the start. The dialog's onBackPressed forwards here, so back presses pass the
     * same cancelable and canDismiss checks as outside touches.
     */
    private val backPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissIfAllowed()
            }
        }

    override fun getTheme(): Int {
        return R.style.AppTheme_MyBottomSheetDialogTheme
    }

    override fun getDefaultState(): Int {
        return BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Dismisses only when the fragment is cancelable and canDismiss agrees. Otherwise the back
     * press or outside touch is swallowed.
     */
    private fun dismissIfAllowed() {
        if (fragment.isCancelable &&
            canDismiss()
        ) {
            dismissBySlide()
        }
    }

    /**
     * The added callback runs onAfter once the sheet reports STATE_HIDDEN, and it turns a
     * STATE_HALF_EXPANDED stop into hidden. isHideable is set before the hidden state is
     * requested. Each call adds another callback, so two dismiss requests leave two callbacks that
     * both react to hidden.
     */
    private fun setupBehavior(
        onAfter: (() -> Unit)?,
        behavior: BottomSheetBehavior<View>,
    ) {
        behavior.addBottomSheetCallback(
            BottomSheetSlideCallback(
                onAfter = onAfter,
                behavior = behavior
            )
        )
        behavior.isHideable = true
        behavior.isFitToContents = false
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Used only by forceDismissBySlide, right before dismissBySlide sets isFitToContents back to
     * false through setupBehavior.
     */
    private fun expandBehavior(behavior: BottomSheetBehavior<View>) {
        behavior.isFitToContents = true
        behavior.skipCollapsed = true
    }

    /**
     * Applies the fragment's getDefaultState; this delegate's own version returns STATE_EXPANDED.
     */
    private fun syncBehaviorState(behavior: BottomSheetBehavior<*>) {
        behavior.state = fragment.getDefaultState()
    }

    /**
     * Runs from the show listener. The cast relies on the dialog being the BottomSheetDialog built
     * in onCreateDialog. If the sheet view is not found, behavior stays null and later dismiss
     * calls do nothing.
     */
    private fun setupDialog(
        window: Window?,
        di: DialogInterface,
    ) {
        val d = di as BottomSheetDialog

        d.findViewById<View>(
            R.id.design_bottom_sheet
        )?.also {
            behavior = BottomSheetBehavior()

            (it.layoutParams as CoordinatorLayout.LayoutParams)
                .also { params -> params.setBehavior(behavior) }
                .also { params -> it.layoutParams = params }

            fragment.setupBottomSheet(it, behavior!!)
        }

        // Clearing the listener makes this setup run only on the first show.
        d.setOnShowListener(null)

        // handle touches outside of bottom sheet
        val cancelViewId = R.id.touch_outside
        val cancelView = window?.decorView?.findViewById<View>(cancelViewId)
        cancelView?.setOnClickListener { dismissIfAllowed() }
    }

    /**
     * Runs block only once behavior exists; before the first show it does nothing.
     */
    fun withBehavior(block: (BottomSheetBehavior<View>) -> Unit) {
        behavior?.let(block)
    }

    /**
     * Default sheet setup. The state sync is posted to the view's queue rather than applied during
     * setup. The fragment is dismissed whenever the sheet settles hidden or collapsed.
     */
    override fun setupBottomSheet(
        bottomSheet: View,
        behavior: BottomSheetBehavior<*>,
    ) {
        bottomSheet.post {
            syncBehaviorState(behavior)
        }

        behavior.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN ||
                    newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    fragment.dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    @SuppressLint("RestrictedApi")
    override fun dismissBySlide(onAfter: (() -> Unit)?) {
        if (!fragment.isCancelable) {
            onAfter?.invoke()
            return
        }
        withBehavior { behavior ->
            setupBehavior(onAfter, behavior)
        }
    }

    /**
     * Making the fragment cancelable first means dismissBySlide cannot take its early return.
     */
    override fun forceDismissBySlide(onAfter: (() -> Unit)?) {
        fragment.isCancelable = true

        withBehavior {
            expandBehavior(it)
        }
        dismissBySlide(onAfter)
    }

    /**
     * Back presses on this dialog skip the default cancel and go through backPressedCallback.
     */
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = fragment.requireContext()
        val theme = fragment.theme

        return object : BottomSheetDialog(context, theme) {
            @SuppressLint("MissingSuperCall")
            override fun onBackPressed() {
                backPressedCallback.handleOnBackPressed()
            }
        }.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // If no dialog exists yet, no show listener is set, so behavior stays null.
        fragment.dialog?.also { dialog ->
            val window = dialog.window
            window?.also {
                it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            dialog.setOnShowListener { di ->
                setupDialog(window, di)
            }
        }


        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Seals onStateChanged so that subclasses receive the onAfter given at construction as a
     * parameter.
     */
    abstract class BottomSheetStateAdapter(
        private val onAfter: (() -> Unit)?,
    ) : BottomSheetCallback() {

        final override fun onStateChanged(bottomSheet: View, newState: Int) {
            onStateChangedAfter(bottomSheet, newState, onAfter)
        }

        abstract fun onStateChangedAfter(
            bottomSheet: View,
            newState: Int,
            onAfter: (() -> Unit)?,
        )
    }

    /**
     * A new instance is installed by setupBehavior for each dismiss request; slide progress is
     * ignored.
     */
    class BottomSheetSlideCallback(
        onAfter: (() -> Unit)?,
        private val behavior: BottomSheetBehavior<View>,
    ) : BottomSheetStateAdapter(onAfter) {

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

        override fun onStateChangedAfter(
            bottomSheet: View,
            newState: Int,
            onAfter: (() -> Unit)?,
        ) {
            // For example, a sheet that stops half expanded on its way down is pushed on to
            // hidden. Only the later HIDDEN event runs onAfter.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                onAfter?.invoke()
            } else if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }
}
