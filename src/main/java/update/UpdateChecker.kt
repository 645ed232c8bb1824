/*
 * A bottom sheet that reports whether this app version is current. newInstance stores the package
 * name in the arguments, and onArgumentsReady reads it back. onCreateView starts the check with
 * showStatus as its callback. The positive button opens the store page for that package. The
 * answer may come after the view is gone, so showStatus checks the view first.
 */
package update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.helper.AppUpdatesChecker
import app.maps.ActionLauncher
import app.sheet2.ScrollCardSheetDialogFragment
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse

/**
 * The repair sheet's update check: asks the server (AppUpdatesChecker) about this version and
 * shows its answer; the badge opens the app's page in the store.
 */
class UpdateChecker : ScrollCardSheetDialogFragment() {

    /**
     * Set only from the arguments; a sheet not made by newInstance fails when they are read.
     */
    private lateinit var packageName: String

    override val titleRes: Int
        get() = R.string.repair_application_check_updates_title

    override val primaryStyleRes: Int
        get() = R.string.repair_application_check_updates_subtitle

    override val positiveTextRes: Int
        get() = R.string.msg_app_status_update_app_title

    override fun getScreenContent(): FlowHelper.ScreenContent? = null

    override fun onArgumentsReady(arguments: Bundle) {
        // This key must match the one newInstance writes; a missing value throws.
        packageName = arguments.getString("BUNDLE_DATA_TAG")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The check runs each time the view is built, so it runs again when the view is
        // re-created.
        AppUpdatesChecker.checkForUpdates(::showStatus)
        return view
    }

    /** The server's answer, shown while the sheet still has its view. */
    private fun showStatus(response: AppUpdatesResponse) {
        if (view == null) return
        binding.secondaryText.setTextResource(
            when {
                response.isUpdateAvailable -> R.string.tutorial_nope_update_available
                response.isNotSupported -> R.string.no_this_version_not_supported
                else -> R.string.yes_here_we_are
            }
        )
    }

    override fun onPositiveClick(view: View) {
        FlowHelper.reportClick(FlowHelper.ClickType.OPEN_NATIVE_STORE)
        ActionLauncher.openStore(requireContext(), packageName)
        // The base class's handling runs only after the store has been opened.
        super.onPositiveClick(view)
    }

    companion object {
        fun newInstance(packageName: String): UpdateChecker = UpdateChecker().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString("BUNDLE_DATA_TAG", packageName)
            }
        }
    }
}
