/*
 * Base of the card bottom sheets. It inflates the scroll card and fills in default texts, then
 * lets the subclass overwrite them from the arguments. After that it wires the badge and footer
 * clicks, and it reports the sheet's screen to the flow tracker between start and stop. The order
 * inside onCreateView matters: the defaults go in before onArgumentsReady, so a subclass's texts
 * replace them.
 */
package app.sheet2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.base.ToastBottomSheet
import app.ui.base3.HostActivity
import app.ui.binding.ScrollCardBinding
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper

/**
 * A card sheet that asks before leaving the app for another one (mail, phone, browser, social
 * apps): the badge confirms, the footer declines, and both close the sheet. The card shows the
 * scroll card's texts; subclasses read what to open from their arguments (where a subclass may
 * put texts of its own) and name the screen they track.
 */
abstract class SheetDialogFragment : ToastBottomSheet<HostActivity<*>, ScrollCardBinding>() {

    /**
     * Read in both onStart and onStop, so a getter must return the same value each time for start
     * and stop to be reported for one screen.
     */
    abstract val screenContent: FlowHelper.ScreenContent

    /** Called with the sheet's arguments before its views are filled; missing arguments throw. */
    protected abstract fun onArgumentsReady(bundle: Bundle)

    protected open fun onPositiveClick(view: View) {
        dismissBySlide()
    }

    protected open fun onNegativeClick(view: View) {
        dismissBySlide()
    }

    /** Shows the sheet under its class name, upper-cased. */
    fun showSheet(manager: FragmentManager) {
        // For example, a MessageSheet is shown under the tag MESSAGESHEET. Two sheets of the same
        // class therefore share a tag.
        show(manager, this::class.java.simpleName.uppercase())
    }

    /**
     * An overload of show that supplies the class-name tag itself.
     */
    fun show(manager: FragmentManager) = showSheet(manager)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ScrollCardBinding.inflate(inflater, container, false)
        binding.headline.setText(R.string.scroll_card_title)
        binding.primaryText.setTextResource(R.string.scroll_card_primary_text)
        binding.secondaryText.setTextResource(R.string.scroll_card_secondary_text)
        binding.badge.setText(R.string.scroll_card_positive)
        binding.footer.setText(R.string.scroll_card_negative)
        // requireArguments throws for a sheet created without arguments, so subclasses must be
        // built through a factory that sets them.
        onArgumentsReady(requireArguments())
        // The function references are bound to this instance's open handlers, so a subclass's
        // override is what runs on click.
        binding.badge.setOnClickListener(::onPositiveClick)
        binding.footer.setOnClickListener(::onNegativeClick)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Tracking starts after the base start and, in onStop, ends before the base stop, so the
        // report brackets the time the sheet is shown.
        FlowHelper.trackScreen(screenContent)
    }

    override fun onStop() {
        FlowHelper.screenStopped(screenContent)
        super.onStop()
    }
}
