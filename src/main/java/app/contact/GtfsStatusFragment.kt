/*
 * Shows the state of the GTFS database download in a sheet and updates it from two sources:
 * network connectivity changes and the download listener callbacks. Each callback sets the status
 * line (blinking or steady), a progress value, the arrow's rotation, the action button's state and
 * whether loading is shown. The list of GtfsInfo entries is rebuilt whenever the database is
 * checked or the fragment resumes. Subscriptions pair up across the lifecycle: database and
 * connection events from onCreateView to onDestroyView, network state from onStart to onStop, and
 * the back callback from onResume to onPause. Button clicks ask GtfsDatabaseWorker.WorkScheduler
 * for work and show a message when scheduling is refused.
 */
package app.contact

import sheet.SheetViewModel
import events.ConnectionEvents
import animation.ViewAnimator
import app.handler.DelayedHandler
import app.ui.adapter.GtfsInfoAdapter
import app.home.agency.AbstractAgencyFragment
import app.maps.NetworkStatus
import app.maps.DateUtils
import app.maps.ByteFormatter
import app.device.DensityConverter
import app.device2.Vibration
import app.ui.binding.AdProfileBinding
import app.receivers.NetworkStateReceiver
import app.notifier.GtfsDatabaseStateNotifier
import app.data.GtfsDatabaseReader
import app.details.BottomSheet
import app.model.route.RegionConfig
import app.preferences.AppPreferences
import app.settings2.ExtendedDownloadListener
import ads.BannerAdPresenter
import hu.hd.jalterix.R
import hu.hd.jalterix.app.AppCore
import hu.hd.jalterix.modul.gtfs.model.GtfsInfo
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.new2.api.ApiError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import androidx.activity.OnBackPressedCallback

class GtfsStatusFragment :
    AbstractAgencyFragment<AdProfileBinding, SheetViewModel.State>(),
    NetworkStateReceiver.NetworkListener,
    ExtendedDownloadListener {
    /**
     * Does not touch the list directly; it goes through postListUpdate, so the rebuild runs later
     * from the RecyclerView's message queue instead of inside the notifier's callback.
     */
    private val databaseListener: GtfsDatabaseReader.DatabaseCallback = object : GtfsDatabaseReader.DatabaseCallback {
        override fun onDatabaseChecked(hasDatabase: Boolean) {
            this@GtfsStatusFragment.postListUpdate()
        }
    }
    /**
     * Created disabled; onResume enables it and onPause disables it, so it handles back presses
     * only while the fragment is resumed. The checks run in order: scroll an expanded, scrolled
     * sheet to the top, then let the view model step back, then refuse to close while a download
     * runs, and only then close the screen.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (this@GtfsStatusFragment.viewModel.isExpanded() && !this@GtfsStatusFragment.binding.scrollView.isAtTop()) {
                this@GtfsStatusFragment.binding.scrollView.tryScrollToTop()
            } else if (this@GtfsStatusFragment.viewModel.canGoBack()) {
                this@GtfsStatusFragment.viewModel.goBack()
            } else if (GtfsDatabaseWorker.isDownloadRunning()) {
                this@GtfsStatusFragment.showInfo(R.string.gtfs_update_while_in_background)
            } else {
                this@GtfsStatusFragment.viewModel.closeScreen()
            }
        }
    }
    /**
     * Loaded in onCreateView before the calls at the end of that method, which can reach
     * showStatus with animate = true and need this value.
     */
    private lateinit var blinkAnimation: Animation
    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_UPDATES

    override fun onApiError(error: ApiError) {
        viewModel.setInteractive(true)
        homeHelper.hideLoading()
        showStatusText(error.error, true)
        setProgress(20)
        clearProgressAnimation()
    }

    /**
     * Same as onApiError, except that the action button is also disabled.
     */
    override fun onConnectionError(error: ApiError) {
        viewModel.setInteractive(true)
        homeHelper.hideLoading()
        showStatusText(error.error, true)
        disableButton()
        setProgress(20)
        clearProgressAnimation()
    }

    /**
     * Once isLoaded is true, binding, subscriptions and listeners are not set up again, and
     * super's view is returned as is.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (isLoaded) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        setBinding(AdProfileBinding.inflate(inflater, container, false))
        // Registered without a lifecycle owner, so onDestroy has to remove it explicitly.
        presenter.onBackPressedDispatcher.addCallback(backPressedCallback)
        ConnectionEvents.instance.subscribe(this)
        GtfsDatabaseStateNotifier.instance.subscribe(databaseListener)
        ViewAnimator.addTouchAnimation(binding.logoImage, binding.badgeImage, binding.footerFrame, binding.actionButton, binding.titleText)
        binding.buttonContainer.setOnClickListener { v: View -> onCheckClick(v) }
        binding.logoImage.setOnClickListener { v: View -> onBackClick(v) }
        binding.badgeImage.setOnClickListener { v: View -> onCheckDbSettingsClick(v) }
        binding.titleText.setOnClickListener { v: View -> onDbDetailsClick(v) }
        binding.footerFrame.setOnClickListener { v: View -> onCheckDbRefreshClick(v) }
        binding.actionButton.setOnClickListener { v: View -> onCheckDbDownloadClick(v) }
        blinkAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.blink)
        // In screenshot mode no ad is loaded: the ad view is hidden and its container is fixed at
        // 30 dp.
        if (!AppCore.isScreenshotMode()) {
            adHelper.loadAd()
        } else {
            binding.adView.visibility = View.GONE
            val scaledLayoutParams: ViewGroup.LayoutParams = binding.adContainer.layoutParams
            scaledLayoutParams.height = DensityConverter.dpToPxInt(30)
            binding.adContainer.layoutParams = scaledLayoutParams
        }
        // Sets the starting state: the button is disabled, then a running download is shown as
        // ready, and otherwise the current connectivity is fed in as if it had just changed, which
        // starts a check when online.
        disableButton()
        if (GtfsDatabaseWorker.isDownloadRunning()) {
            onReady(true)
        } else {
            onNetworkStateChanged(NetworkStatus.instance.isNetworkConnected())
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        GtfsDatabaseStateNotifier.instance.unsubscribe(databaseListener)
        ConnectionEvents.instance.unsubscribe(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        backPressedCallback.remove()
        super.onDestroy()
    }

    override fun onPause() {
        backPressedCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        backPressedCallback.isEnabled = true
        postListUpdate()
        showGtfsInfo()
        // Only set when no download is running, because onProgress writes the byte size into the
        // same badge text.
        if (!GtfsDatabaseWorker.isDownloadRunning()) {
            binding.badgeText.setText(RegionConfig.getByConfigId(AppPreferences.settingsInfo.gtfsConfigID).title)
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.setInteractive(true)
        NetworkStateReceiver.instance.subscribe(this)
    }

    override fun onStop() {
        NetworkStateReceiver.instance.unsubscribe(this)
        super.onStop()
    }

    /**
     * Re-enables interaction, sets progress to 10 and stops the arrow. The blocked sheet is built
     * lazily on the first cancel and is shown only if it is not already visible.
     */
    override fun onCancel() {
        homeHelper.hideLoading()
        viewModel.setInteractive(true)
        showStatusText(2132017396, true)
        setProgress(10)
        clearProgressAnimation()
        val sheet: BottomSheet = blockedSheet.value
        if (!sheet.isSheetShown()) {
            sheet.showSheet(this)
        }
    }

    override fun onComplete() {
        viewModel.setInteractive(false)
        homeHelper.showLoading()
        showStatusText(2132017413, false)
        // Clockwise and infinite; it keeps turning until clearProgressAnimation lets it wind down.
        rotateView(binding.arrowImage, true, true)
        disableButton()
        // Checking isInitialized avoids building the sheet only to dismiss it.
        if (blockedSheet.isInitialized()) {
            blockedSheet.value.dismiss()
        }
    }

    protected override fun onAlphaScrimChanged(currentAlpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(currentAlpha, alphaReversed)
        // The logo's back rotation follows the scrim alpha.
        binding.logoImage.applyBackRotation(currentAlpha, 0.0f)
    }

    /**
     * Progress reaches 100, the stored GTFS details are shown again, and the badge switches back
     * from byte counts to the region title.
     */
    override fun onPause2() {
        viewModel.setInteractive(true)
        homeHelper.hideLoading()
        showGtfsInfo()
        showStatusText(2132017404, true)
        disableButton()
        setProgress(100)
        clearProgressAnimation()
        binding.badgeText.setText(RegionConfig.getByConfigId(AppPreferences.settingsInfo.gtfsConfigID).title)
    }

    override fun onReady(autoDownload: Boolean) {
        homeHelper.showLoading()
        setProgress(5)
        // Counterclockwise and not repeating, so the arrow makes one 1500 ms turn.
        rotateView(binding.arrowImage, false, false)
        showStatusText(2132017424, false)
    }

    override fun onStart2() {
        viewModel.setInteractive(true)
        homeHelper.hideLoading()
        showInfo(2132017426)
    }

    override fun onResume2() {
        viewModel.setInteractive(false)
        homeHelper.showLoading()
        setProgress(70)
        showStatusText(2132017410, false)
    }

    override fun onError2(error: ApiError, autoDownload: Boolean) {
        viewModel.setInteractive(true)
        homeHelper.hideLoading()
        showStatusText(error.error, true)
        setProgress(10)
        clearProgressAnimation()
    }

    /**
     * Example: percent 69 sets the bar to 69 and shows the formatted totalBytes in the badge.
     * Percent 70 or more changes nothing, which leaves those values to onResume2 (70), onIdle (80)
     * and onPause2 (100).
     */
    public override fun onProgress(percent: Int, totalBytes: Long) {
        // the download itself fills the bar only up to 70 %
        if (percent < 70) {
            setProgress(percent)
            binding.badgeText.setText(ByteFormatter.instance.formatSize(totalBytes))
        }
    }

    override fun onIdle() {
        viewModel.setInteractive(false)
        homeHelper.showLoading()
        setProgress(80)
        showStatusText(2132017417, false)
    }

    /**
     * When a download is needed, the status blinks and the button is enabled. Without
     * auto-download, the device vibrates and loading is hidden so the user can press the button;
     * with auto-download, loading stays visible. Otherwise progress drops to 0 and the button
     * stays disabled.
     */
    public override fun onVersionChecked(downloadNecessary: Boolean, autoDownload: Boolean, created: String) {
        viewModel.setInteractive(true)
        if (downloadNecessary) {
            showStatusText(2132017423, true)
            enableButton()
            if (!autoDownload) {
                Vibration.vibrateMedium()
                homeHelper.hideLoading()
            } else {
                homeHelper.showLoading()
            }
        } else {
            setProgress(0)
            showStatusText(2132017416, false)
            disableButton()
            homeHelper.hideLoading()
        }
    }

    override fun onNetworkStateChanged(isConnected: Boolean) {
        if (isConnected) {
            homeHelper.showLoading()
            showStatusText(2132017363, true)
            disableButton()
            // The boolean returned by the scheduler is ignored here, unlike in the click handlers.
            GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(false, false)
        } else {
            homeHelper.hideLoading()
            showStatusText(2132018290, false)
            disableButton()
        }
    }

    /**
     * Null and empty results are handled the same way: the adapter is removed and the list is set
     * to GONE (8); otherwise the list is set to VISIBLE (0).
     */
    private fun updateList() {
        val gtfsInfos: List<GtfsInfo>? = GtfsDatabaseReader.getGtfsInfos()
        if (!gtfsInfos.isNullOrEmpty()) {
            binding.recyclerView.adapter = GtfsInfoAdapter(gtfsInfos)
        } else {
            binding.recyclerView.adapter = null
        }
        binding.recyclerView.visibility = if (!gtfsInfos.isNullOrEmpty()) 0 else 8
    }

    /**
     * A running rotation is not stopped at once. The listener ends it at its next repeat or end,
     * so an infinite spin finishes its current 1500 ms turn before the arrow is cleared.
     */
    private fun clearProgressAnimation() {
        if (binding.arrowImage.animation != null) {
            binding.arrowImage.animation.setAnimationListener(object : Animation.AnimationListener {
                public override fun onAnimationStart(animation: Animation) {
                }

                public override fun onAnimationEnd(animation: Animation) {
                    // Ended already: a cancel() here would end it again, and again (stack overflow)
                    binding.arrowImage.clearAnimation()
                }

                public override fun onAnimationRepeat(animation: Animation) {
                    animation.cancel()
                    binding.arrowImage.clearAnimation()
                }
            })
        } else {
            binding.arrowImage.clearAnimation()
        }
    }

    private fun setProgress(progress: Int) {
        binding.profileView.setValue(progress)
    }

    /**
     * An unknown or missing config id shows "n/A", and a download time that does not parse shows
     * "-".
     */
    private fun showGtfsInfo() {
        val gtfsInfo = AppPreferences.gtfsInfo
        val configId = gtfsInfo.configID
        val regionConfig = if (configId != null) RegionConfig.findByConfigId(configId) else null
        val date = gtfsInfo.parseDownloadedTime()
        var dateText: String? = null
        if (date != null) {
            dateText = DateUtils.formatDate(date, true, true, false)
        }
        binding.detailText.setText(regionConfig?.title ?: "n/A")
        binding.subtitleText.setText(if (dateText != null) dateText else "-")
    }

    /**
     * The button is disabled only by turning off clickability and dimming it to 0.25 alpha; the
     * view itself stays enabled.
     */
    private fun disableButton() {
        binding.actionButton.isClickable = false
        binding.actionButton.alpha = 0.25f
    }

    private fun enableButton() {
        binding.actionButton.isClickable = true
        binding.actionButton.alpha = 1.0f
    }

    /**
     * The pivot type 1 is RELATIVE_TO_SELF, so 0.5 and 0.5 rotate the view around its own center;
     * orientation true turns 0 to 360 degrees and false turns 360 to 0.
     */
    private fun rotateView(view: View, orientation: Boolean, infinite: Boolean) {
        var animation: Animation? = null
        if (orientation) {
            animation = RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f)
        } else {
            animation = RotateAnimation(360.0f, 0.0f, 1, 0.5f, 1, 0.5f)
        }
        animation.setDuration(1500)
        if (infinite) {
            animation.setRepeatCount(Animation.INFINITE)
        }
        view.startAnimation(animation)
    }

    /**
     * Clears the status text's animation at once, unlike the deferred wind-down in showStatus.
     */
    private fun stopBlink() {
        binding.arrowText.clearAnimation()
    }

    /**
     * Built only when first needed. It cannot be cancelled, so it closes through its dismiss text
     * or its positive button, which runs ConnectionSettingsAction.
     */
    private val blockedSheet: Lazy<BottomSheet> = lazy {
        BottomSheet.BottomSheetBuilder(FlowHelper.ScreenContent.BS_DOWNLOAD_GTFS_BLOCKED_BY_CONNECTION_SETTINGS)
            .setCancelable(false)
            .setIcon(2131231232)
            .setTitle(2132017395)
            .setMessage(2132018435)
            .setNote(2132017393)
            .setDismissText(2132017288)
            .setPositiveButton(2132017401, ConnectionSettingsAction())
            .build()
    }
    /**
     * Lazy because it needs binding.adView; it is first accessed in onCreateView after setBinding.
     */
    private val adHelper: BannerAdPresenter by lazy {
        BannerAdPresenter(
            this@GtfsStatusFragment,
            this@GtfsStatusFragment.binding.adView,
            2132017643
        )
    }

    /**
     * Returns the result of View.post, which every caller ignores.
     */
    private fun postListUpdate(): Boolean {
        return binding.recyclerView.post { updateList() }
    }

    private fun showStatusText(stringResource: Int, animate: Boolean) {
        val statusMessage: String = resources.getString(stringResource)
        showStatus(statusMessage, animate)
    }

    /**
     * With animate = true, the text blinks (except in screenshot mode) and a stopBlink is always
     * scheduled, so a blink lasts at most about 50 s. With animate = false, any running animation
     * is wound down the same way clearProgressAnimation does it.
     */
    private fun showStatus(message: String, animate: Boolean) {
        binding.arrowText.text = message
        if (animate) {
            if (!AppCore.isScreenshotMode()) {
                binding.arrowText.setAnimation(blinkAnimation)
                binding.arrowText.startAnimation(blinkAnimation)
                binding.arrowText.animate()
            }
            DelayedHandler(this).postDelayed({ this@GtfsStatusFragment.stopBlink() }, 50000L)
        } else {
            if (binding.arrowText.animation != null) {
                binding.arrowText.animation.setAnimationListener(object : Animation.AnimationListener {
                    public override fun onAnimationStart(animation: Animation) {
                    }

                    public override fun onAnimationEnd(animation: Animation) {
                        // Ended already: a cancel() here would end it again, and again (stack overflow)
                        binding.arrowText.clearAnimation()
                    }

                    public override fun onAnimationRepeat(animation: Animation) {
                        animation.cancel()
                        binding.arrowText.clearAnimation()
                    }
                })
            } else {
                binding.arrowText.clearAnimation()
            }
        }
    }

    private fun onBackClick(clickedView: View) {
        // A logo tap follows exactly the same path as the system back button.
        backPressedCallback.handleOnBackPressed()
    }

    private fun onCheckClick(clickedView: View) {
        viewModel.expandSheet()
    }

    private fun onCheckDbSettingsClick(clickedView: View) {
        FlowHelper.logClick(FlowHelper.ClickType.DC_CHECK_DB_SETTINGS)
        if (GtfsDatabaseWorker.isDownloadRunning()) {
            showInfo(R.string.gtfs_update_while_in_background)
        } else {
            viewModel.openSettings()
        }
    }

    private fun onDbDetailsClick(clickedView: View) {
        viewModel.openDetails()
    }

    private fun onCheckDbRefreshClick(clickedView: View) {
        FlowHelper.logClick(FlowHelper.ClickType.DC_CHECK_DB_REFRESH)
        // A false result from the scheduler is reported with the same message used for a running
        // download.
        if (!GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(true, false)) {
            showInfo(R.string.gtfs_update_while_in_background)
        }
    }

    private fun onCheckDbDownloadClick(clickedView: View) {
        FlowHelper.logClick(FlowHelper.ClickType.DC_CHECK_DB_DOWNLOAD_REQUEST)
        // The download request follows the same pattern as the refresh request, but calls
        // scheduleNormalDownload instead of a check only.
        if (!GtfsDatabaseWorker.WorkScheduler.scheduleNormalDownload(true, false)) {
            showInfo(R.string.gtfs_update_while_in_background)
        }
    }

    /**
     * Holds no state; the blocked sheet's positive button forces a download whatever the
     * connection settings say.
     */
    class ConnectionSettingsAction : BottomSheet.BottomSheetBuilder.BottomSheetListener {
        public override fun onClick(bottomSheet: BottomSheet) {
            GtfsDatabaseWorker.WorkScheduler.scheduleForceDownload(true, false)
        }
    }
}
