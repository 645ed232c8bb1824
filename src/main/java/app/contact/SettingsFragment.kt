/*
 * Shows the app settings screen: it reads the current SettingsInfo, writes each value into a
 * label, and sends row taps to one dispatcher that opens the matching child sheet. Some rows are
 * blocked while a GTFS download runs. The preference observer and the back callback are active
 * only between onResume and onPause, so labels redraw live only while the screen is in the
 * foreground. Back presses first scroll the content to the top, then step back, then close. The
 * companion holds stateless helpers that take the fragment as an explicit argument.
 */
package app.contact

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.device2.Vibration
import app.details.BottomSheet
import app.details.BottomSheet.BottomSheetBuilder
import app.details.BottomSheet.BottomSheetBuilder.BottomSheetListener
import app.favorites.FavoritesManager
import app.home.agency.AbstractAgencyFragment
import app.maps.ClipboardHelper
import app.model.route.RegionConfig
import app.preferences.AppPreferences
import app.preferences.AppPreferences.SettingsObserver
import app.settings.AnalyticsSettingsFragment
import app.settings.DownloadConnectionSettingsFragment
import app.settings.DownloadFormatSettingsFragment
import app.settings.GtfsConfigSettingsFragment
import app.settings.MapCameraUxSettingsFragment
import app.settings.PersonalizedAdsSheet
import app.settings.RotatedDialogsSheet
import app.settings.StorageCheckSheet
import app.settings.TimetablePeriodSheet
import app.settings2.ArchiveFormat
import app.settings2.NetworkType
import app.settings2.Period
import sheet.SheetViewModel
import animation.ViewAnimator
import app.ui.binding.ScrollLayoutBinding
import com.google.firebase.installations.FirebaseInstallations
import hu.hd.jalterix.R
import hu.hd.jalterix.R.string
import hu.hd.jalterix.modul.preferences.model.SettingsInfo
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ActionType.H_SETTINGS_INSTALLION_ID_COPIED
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent.BS_FORCE_DELETE_GTFS
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent.BS_H_SETTINGS
import kotlin.jvm.internal.Ref

/**
 * Uses ScrollLayoutBinding for its views and SheetViewModel.State as the view-model state; binding
 * and viewModel come from AbstractAgencyFragment.
 */
class SettingsFragment : AbstractAgencyFragment<ScrollLayoutBinding, SheetViewModel.State>() {
    /**
     * The row stays unclickable until onCacheClearFinished re-enables it, so a second tap cannot
     * start another clearAll while one is still running.
     */
    private fun startCacheClear() {
        binding.photoContainer.isClickable = false
        FavoritesManager.clearAll { onCacheClearFinished(this) }
    }

    /**
     * The delete action is attached to the cancel button, which is labelled yes. The OK button,
     * labelled no, gets no listener here.
     */
    private fun showDeleteGtfsSheet() =
        BottomSheetBuilder(BS_FORCE_DELETE_GTFS).setTitle(R.string.settings_advanced_title)
            .setSubtitle(2132017180)
            .setMessage(R.string.settings_advanced_bs_delete_gtfs_content)
            .setOK(R.string.general_no)
            .setCancel(R.string.general_yes, object : BottomSheetListener {
                override fun onClick(bottomSheet: BottomSheet) {
                    // forceDeleteCached returns whether anything was deleted; when nothing was
                    // cached, an info message is shown instead. The reader lets go of the file first.
                    GtfsDatabaseReader.isCacheInitialized()
                    if (GtfsDatabaseManager.forceDeleteCached(true)) showError(R.string.general_dialog_delete_gtfs_deleted) else showInfo(R.string.general_dialog_delete_gtfs_nothing_todo)
                }
            }).show(this)

    /**
     * With no argument it reads the stored preferences, as onResume does; the observer passes the
     * new snapshot instead. Calling it again is harmless, because setOnClickListener replaces any
     * earlier listener and each label is simply overwritten.
     */
    private fun bindSettings(settingsInfo: SettingsInfo = AppPreferences.settingsInfo) {
        binding.customBottomText.text = getYesNoText(settingsInfo.usePersonalizedAds, this)
        binding.arrivalText.text = getOnOffText(settingsInfo.analyticsEnabled, this)
        binding.extraInfoThirdPlaceText.text = getOnOffText(settingsInfo.rotatedDialogs, this)
        binding.lastVehicleText.text = getOnOffText(settingsInfo.mapCameraUx, this)
        // An unknown or empty config id gives null from findByCode, so the label reads "n/a"
        // instead of failing.
        binding.extraInfoSecondPlaceText.text = findByCode(settingsInfo.gtfsConfigID)?.title ?: "n/a"
        binding.extraInfoThirdPlace1.text = formatRefreshInterval(settingsInfo.gtfsDownloadTimetablePeriod, this)
        // Both connection lookups use !!, so an enabledDownloadConnection id that
        // NetworkType.findById does not know throws here during binding.
        binding.arrowIcon.setImageResource(getIconResId(settingsInfo.enabledDownloadConnection))
        binding.durationText.text = lookupIconLabel(settingsInfo.enabledDownloadConnection)
        binding.extraInfoThirdPlace2.text = lookupDisplayText(settingsInfo.gtfsDownloadFormat)
        binding.customTopText.text = getYesNoText(settingsInfo.storageCheck, this)
        // Every row gets the same handler; onSettingClick tells the rows apart by view id.
        binding.arrivalContainer.setOnClickListener { view: View -> onSettingClick(view) }
        binding.extraInfoThirdPlaceWrapper.setOnClickListener { view: View -> onSettingClick(view) }
        binding.customTopText5Wrapper.setOnClickListener { view: View -> onSettingClick(view) }
        binding.imageWrapper.setOnClickListener { view: View -> onSettingClick(view) }
        binding.photoContainer.setOnClickListener { view: View -> onSettingClick(view) }
        binding.arrowSection.setOnClickListener { view: View -> onSettingClick(view) }
        binding.extraInfoThirdPlaceScroll.setOnClickListener { view: View -> onSettingClick(view) }
        binding.extraInfoThirdPlace.setOnClickListener { view: View -> onSettingClick(view) }
        binding.lastVehicleSection.setOnClickListener { view: View -> onSettingClick(view) }
        binding.customBottomText6Wrapper.setOnClickListener { view: View -> onSettingClick(view) }
        binding.extraInfoSection.setOnClickListener { view: View -> onSettingClick(view) }
    }

    /**
     * A view id that matches no branch does nothing. Config, connection type, storage check,
     * download format and delete GTFS go through runIfAllowed. The remaining sheets open directly,
     * and the cache clear starts directly.
     */
    private fun onSettingClick(view: View) {
        when (view.id) {
            R.id.extraInfoThirdPlace -> runIfAllowed { showGtfsConfigDialog(this) }
            R.id.row -> runIfAllowed { showConnectionTypeDialog(this) }
            R.id.extraInfoSection -> TimetablePeriodSheet().show(
                childFragmentManager,
                "SettingsTimetablePeriod"
            )

            R.id.lastVehicleSection -> MapCameraUxSettingsFragment().show(
                childFragmentManager,
                "SettingsUsePersonalizedAds"
            )

            R.id.customTopText5Wrapper -> runIfAllowed { showStorageCheckDialog(this) }
            R.id.extraInfoThirdPlaceWrapper -> RotatedDialogsSheet().show(childFragmentManager, "SettingsRotatedDialogs")
            R.id.photoContainer -> startCacheClear()
            R.id.customBottomText6Wrapper -> PersonalizedAdsSheet().show(
                childFragmentManager,
                "SettingsUsePersonalizedAds"
            )

            R.id.extraInfoThirdPlaceScroll -> runIfAllowed { showDownloadFormatDialog(this) }
            R.id.imageWrapper -> runIfAllowed { onDeleteGtfsClick(this) }
            R.id.arrivalContainer -> AnalyticsSettingsFragment()
                .show(childFragmentManager, "SettingsAnalyticsEnabled")
        }
    }

    /**
     * The download state is checked only at the moment of the tap. If a download is running, the
     * error is shown and the block is dropped, not queued.
     */
    private fun runIfAllowed(block: () -> Unit) {
        if (GtfsDatabaseWorker.isDownloadRunning()) {
            showError(R.string.general_dialog_error_gtfs_is_processing)
            return
        }
        block()
    }

    override fun getScreenContent(): ScreenContent = BS_H_SETTINGS

    /**
     * Held in a property so the same instance can be registered in onResume and unregistered in
     * onPause.
     */
    private val settingsListener: SettingsObserver = object : SettingsObserver {
        override fun onSettingsChanged(current: SettingsInfo) {
            bindSettings(current)
        }
    }

    /**
     * Created disabled; onResume enables it and onPause disables it, so it handles system back
     * only while the fragment is resumed.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                // The checks run in priority order: an expanded sheet scrolled away from the top
                // only scrolls up; otherwise it steps back if possible, and only then closes.
                if (viewModel.isExpanded() && !binding.extraInfoSecondPlaceScroll.isAtTop()) {
                    binding.extraInfoSecondPlaceScroll.tryScrollToTop()
                } else if (viewModel.canGoBack()) {
                    viewModel.goBack()
                } else {
                    viewModel.close()
                }
            }
        }

    // Makes every descendant view visible, including the hidden rows.
    private fun showAllChildViews(viewGroup: ViewGroup) {
        // Goes depth-first: each nested group is expanded before the child itself is set visible,
        // so both GONE and INVISIBLE views end up VISIBLE.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) showAllChildViews(child)
            child.visibility = View.VISIBLE
        }
    }

    override fun onAlphaScrimChanged(
        alpha: Float,
        alphaReversed: Float,
    ) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        // Turns the back icon in step with the scrim alpha after the base class has handled the
        // scrim.
        binding.imageView.applyBackRotation(alpha)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Once loaded, the existing binding is reused, which avoids inflating again and adding a
        // second back callback and more click listeners.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        setBinding(ScrollLayoutBinding.inflate(inflater, container, false))
        presenter.onBackPressedDispatcher.addCallback(this, backPressedCallback)
        ViewAnimator.animateAlpha(views = arrayOf(binding.imageView, binding.deviationText))
        binding.deviationContainer.setOnClickListener {
            onRefreshClick(
                this,
            )
        }
        binding.imageView.setOnClickListener { onBackClick(this) }

        // Tapping the title five times reveals the hidden rows.
        val clickCount = Ref.IntRef()
        // Example: taps one to three do nothing, tap four gives haptic feedback, and tap five
        // reveals all rows and vibrates. The counter never resets, so from the sixth tap on
        // neither branch matches and nothing happens.
        binding.deviationText.setOnClickListener { view ->
            if (clickCount.element + 1 == 5) {
                showAllChildViews(binding.root)
                Vibration.vibrateLong()
            } else if (clickCount.element + 1 == 4) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            }
            clickCount.element++
        }

        //Show Firebase Installation ID.
        FirebaseInstallations.getInstance().getId()
            .addOnSuccessListener { setInstallationIdText(this, it) }
        // The copy handler reads whatever text the view shows at tap time.
        binding.textView.setOnClickListener { view -> onInstallationIdClick(this, view) }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        // Unregistering on pause stops bindSettings from touching the views while the screen is
        // not in the foreground.
        AppPreferences.unregisterSettingsListeners(settingsListener)
        backPressedCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        backPressedCallback.isEnabled = true
        // The listener is registered before bindSettings reads the preferences, so a change made
        // after that read still triggers another bind.
        AppPreferences.registerSettingsListeners(settingsListener)
        bindSettings()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start; the back callback uses this expanded state to decide whether to
        // scroll first.
        viewModel.setExpanded(true)
    }

    private companion object {
        /**
         * Runs as the clearAll completion callback. It reopens the row that startCacheClear locked
         * and confirms with a message and haptic feedback.
         */
        fun onCacheClearFinished(fragment: SettingsFragment) {
            fragment.showError(R.string.general_dialog_delete_gtfs_deleted)
            fragment.binding.photoContainer.isClickable = true
            fragment.binding.photoContainer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }

        /**
         * Returns the extension of the format that findByExtension resolves for the stored code.
         */
        fun lookupDisplayText(code: String): String {
            return ArchiveFormat.findByExtension(code).extension
        }

        fun lookupIconLabel(id: Int): String {
            return NetworkType.findById(id)!!.baseName
        }

        fun getIconResId(id: Int): Int {
            return NetworkType.findById(id)!!.iconRes
        }

        fun getOnOffText(
            value: Boolean,
            fragment: SettingsFragment,
        ): String {
            // Turns the flag into the localized on or off string.
            return fragment.resources.getString(if (value) string.general_on else string.general_off)
        }

        /**
         * The stored day count maps to a Period, and the lambda supplies P_MAX when there is no
         * match. P_MAX shows the auto-refresh description. Any other period shows its number, a
         * space and the lowercased plural_days string, for example "7 " plus that word for a
         * period of 7.
         */
        fun formatRefreshInterval(
            intervalDaysValue: Int,
            fragment: SettingsFragment,
        ): String {
            val period: Period = Period.findOrElse(intervalDaysValue) { getDefaultPeriod() }
            return if (Period.P_MAX == period) fragment.resources.getString(string.general_dialog_auto_refresh_description) else period.period
                .toString() + " " + fragment.resources.getString(
                string.plural_days
            ).lowercase()
        }

        fun getDefaultPeriod(): Period {
            return Period.P_MAX
        }

        fun findByCode(gtfsConfigID: String): RegionConfig? {
            // May return null; bindSettings covers that case with "n/a".
            return RegionConfig.findByConfigId(gtfsConfigID)
        }

        fun getYesNoText(
            value: Boolean,
            fragment: SettingsFragment,
        ): String {
            // Turns the flag into the localized yes or no string.
            return fragment.resources.getString(if (value) string.general_yes else string.general_no)
        }

        fun showDownloadFormatDialog(fragment: SettingsFragment) {
            DownloadFormatSettingsFragment().show(
                fragment.childFragmentManager,
                "SettingsDownloadFormat"
            )
        }

        fun onDeleteGtfsClick(fragment: SettingsFragment) {
            // Only opens the confirmation sheet; the deletion runs from the sheet's listener.
            fragment.showDeleteGtfsSheet()
        }

        fun showStorageCheckDialog(fragment: SettingsFragment) {
            StorageCheckSheet().show(fragment.childFragmentManager, "SettingsStorageCheck")
        }

        fun showGtfsConfigDialog(fragment: SettingsFragment) {
            GtfsConfigSettingsFragment().show(fragment.childFragmentManager, "SettingsGtfsConfig")
        }

        fun showConnectionTypeDialog(fragment: SettingsFragment) {
            DownloadConnectionSettingsFragment().show(
                fragment.childFragmentManager,
                "SettingsEnabledConnectionType"
            )
        }

        fun onRefreshClick(fragment: SettingsFragment) {
            // Delegates the refresh to the view model.
            fragment.viewModel.refresh()
        }

        fun onBackClick(fragment: SettingsFragment) {
            // Calls the handler directly, so the on-screen back arrow follows the same scroll,
            // back and close order even while the callback is disabled.
            fragment.backPressedCallback.handleOnBackPressed()
        }

        fun setInstallationIdText(
            fragment: SettingsFragment,
            s: String,
        ) {
            fragment.binding.textView.text = s
        }

        fun onInstallationIdClick(fragment: SettingsFragment, view: View) {
            // The action is logged before the copy, even if the copy then fails; the confirmation
            // message appears only when copyToClipboard returns true.
            FlowHelper.logAction(H_SETTINGS_INSTALLION_ID_COPIED)
            if (ClipboardHelper.copyToClipboard(
                    view.context,
                    fragment.getString(string.general_dialog_installation_id),
                    fragment.binding.textView.text.toString()
                )
            ) {
                fragment.showError(string.general_dialog_copied)
            }
        }
    }
}
