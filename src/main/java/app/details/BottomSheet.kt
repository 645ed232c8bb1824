/*
 * A modal bottom sheet whose content comes from a BottomSheetBuilder. build() creates the sheet
 * and hands it the builder, and onCreateView then copies the icon, texts and buttons into the
 * ScrollCardBinding. Each button slides the sheet away first and only then calls its listener with
 * the sheet. While started, the sheet reports its screen content to FlowHelper. The show overloads
 * pick a fragment manager and skip showing when the sheet is already added.
 */
package app.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.base.ToastBottomSheet
import app.ui.base3.HostActivity
import app.ui.binding.ScrollCardBinding
import hu.hd.jalterix.modul.report.FlowHelper

/**
 * A question sheet built by [BottomSheetBuilder]: an icon, a title, a subtitle, a message with an
 * optional note, and two buttons. A button with a listener runs it after the sheet has slid away;
 * a button without one only closes the sheet.
 */
class BottomSheet : ToastBottomSheet<HostActivity<*>, ScrollCardBinding>() {

    /**
     * Set only by build() and kept in no saved state, so a sheet the system restores finds it
     * null.
     */
    private var builder: BottomSheetBuilder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ScrollCardBinding.inflate(inflater, container, false)
        // A sheet recreated by the system has lost its builder, so it closes itself at once.
        val builder = builder ?: return super.onCreateView(inflater, container, savedInstanceState).also { dismiss() }
        // With false, back and outside taps leave the sheet open; its buttons still close it.
        isCancelable = builder.cancelable
        // 0 means no icon was chosen, so the layout keeps its own image.
        if (builder.iconRes != 0) binding.icon.setImageResource(builder.iconRes)
        builder.titleRes?.let(binding.headline::setText)
        builder.subtitleRes?.let { binding.secondaryText.setTextResource(it) }
        // Missing parts are dropped before the join. Message and note give the message, a blank
        // line, then the note; just one of them gives that text alone; neither gives an empty
        // string.
        val message = listOfNotNull(builder.messageRes, builder.noteRes).joinToString("\n\n") { getString(it) }
        binding.primaryText.text = message
        // The badge view carries the positive button and the footer view the negative one.
        bindButton(binding.badge, builder.positive)
        bindButton(binding.footer, builder.negative)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun bindButton(view: android.widget.TextView, button: BottomSheetBuilder.Button?) {
        // A button that was never set hides its view entirely.
        if (button == null) {
            view.visibility = View.GONE
            return
        }
        view.setText(button.textRes)
        // The listener runs only after the slide, and gets this sheet; a null listener just closes
        // the sheet.
        view.setOnClickListener {
            // Closing works even on a sheet that is not cancelable: it was the user's choice.
            forceDismissBySlide { button.listener?.onClick(this) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reported as started here and as stopped in onStop before super, so each report matches
        // the sheet's visibility.
        builder?.screenContent?.let(FlowHelper::screenStarted)
    }

    override fun onStop() {
        builder?.screenContent?.let(FlowHelper::screenStopped)
        super.onStop()
    }

    /** True while the sheet is added to a screen. */
    fun isSheetShown(): Boolean = isAdded

    fun isShowing(): Boolean = isSheetShown()

    /**
     * Shown on the fragment's child manager, so the sheet belongs to that fragment rather than to
     * the activity.
     */
    fun showSheet(fragment: Fragment) = show(fragment.childFragmentManager)

    fun show(activity: FragmentActivity) = show(activity.supportFragmentManager)

    fun show(fragment: Fragment) = showSheet(fragment)

    fun show(manager: FragmentManager) {
        // The isAdded check keeps one instance from being added twice. The tag is the screen
        // content's name, or BOTTOM_SHEET when there is none.
        if (!isAdded) show(manager, builder?.screenContent?.name ?: TAG)
    }

    /**
     * Collects what the sheet shows; [build] makes the sheet, [show] builds and shows it.
     */
    class BottomSheetBuilder(val screenContent: FlowHelper.ScreenContent? = null) {

        /** Called with the sheet when its button was chosen, after the sheet has closed. */
        interface BottomSheetListener {
            fun onClick(bottomSheet: BottomSheet)
        }

        /** A [BottomSheetListener] for the confirming button. */
        interface ActionListener : BottomSheetListener

        class Button(@StringRes val textRes: Int, val listener: BottomSheetListener?)

        /**
         * Defaults: cancelable, no icon, no texts and no buttons until a setter names them.
         */
        internal var cancelable = true
        @DrawableRes internal var iconRes = 0
        internal var titleRes: Int? = null
        internal var subtitleRes: Int? = null
        internal var messageRes: Int? = null
        internal var noteRes: Int? = null
        internal var positive: Button? = null
        internal var negative: Button? = null

        //region Content
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setIcon(@DrawableRes icon: Int) = apply { iconRes = icon }

        fun setTitle(@StringRes title: Int) = apply { titleRes = title }

        fun setSubtitle(@StringRes subtitle: Int) = apply { subtitleRes = subtitle }

        fun setMessage(@StringRes message: Int) = apply { messageRes = message }

        fun setNote(@StringRes note: Int) = apply { noteRes = note }
        //endregion

        //region Buttons
        fun setPositiveButton(@StringRes text: Int, listener: BottomSheetListener?) = apply { positive = Button(text, listener) }

        fun setNegativeButton(@StringRes text: Int, listener: BottomSheetListener?) = apply { negative = Button(text, listener) }

        /** The confirming button that only closes the sheet. */
        fun setOK(@StringRes text: Int) = setPositiveButton(text, null)

        /** The other button, with what it does. */
        fun setCancel(@StringRes text: Int, listener: BottomSheetListener?) = setNegativeButton(text, listener)

        /** The other button when it only closes the sheet. */
        fun setCancelText(@StringRes text: Int) = setNegativeButton(text, null)

        /** The closing text, used when no other button was given. */
        fun setDismissText(@StringRes text: Int) = apply { if (negative == null) negative = Button(text, null) }
        //endregion

        fun build(): BottomSheet = BottomSheet().also { it.builder = this }

        fun show(fragment: Fragment): BottomSheet = build().also { it.show(fragment) }

        /**
         * Each show call builds a new sheet, so calling it twice makes two sheets.
         */
        fun show(activity: FragmentActivity): BottomSheet = build().also { it.show(activity) }
    }

    companion object {
        private const val TAG = "BOTTOM_SHEET"
    }
}
