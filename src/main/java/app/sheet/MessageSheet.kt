/*
 * Replaces the base card's headline and primary text with the title and message from its
 * arguments. The base fills its default texts before calling onArgumentsReady, so these values are
 * the ones shown.
 */
package app.sheet

import android.os.Bundle
import hu.hd.jalterix.modul.report.FlowHelper

/**
 * A card sheet that shows a title and a message; its badge and its footer both close it.
 */
class MessageSheet : app.sheet2.SheetDialogFragment() {

    override val screenContent: FlowHelper.ScreenContent
        get() = FlowHelper.ScreenContent.BS_APP_INFO

    override fun onArgumentsReady(bundle: Bundle) {
        binding.headline.text = bundle.getString("BUNDLE_TITLE")
        binding.primaryText.animateText(bundle.getString("BUNDLE_MESSAGE"))
    }

    companion object {
        /** The title and the message travel in the arguments, so they survive a recreation. */
        fun newInstance(title: String, message: String): MessageSheet = MessageSheet().also {
            // These keys must match the ones onArgumentsReady reads.
            it.arguments = Bundle().also { bundle ->
                bundle.putString("BUNDLE_TITLE", title)
                bundle.putString("BUNDLE_MESSAGE", message)
            }
        }
    }
}
