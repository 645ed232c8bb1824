/*
 * Shows when the installed transit database was created and drives its version check and download
 * through jobs scheduled with GtfsDatabaseWorker.WorkScheduler, turning each download callback
 * into a status text, a progress value and a rotation of the avatar view. While the screen is
 * started it subscribes to the network receiver and to ConnectionEvents, and a network change or a
 * button tap schedules new work. Each stage sets a fixed progress value and the refresh button's
 * state, so the callbacks together form a staged progress bar. Whether the screen was opened
 * manually, read from the intent extras, picks the theme and how back behaves.
 */
package hu.hd.jalterix.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import androidx.activity.addCallback
import app.ui.base2.BaseActivity
import app.details.BottomSheet
import app.device2.Vibration
import events.ConnectionEvents
import app.maps.ByteFormatter
import app.maps.NetworkStatus
import app.model.route.RegionConfig
import app.navbar.ColorTarget
import app.preferences.AppPreferences
import app.receivers.NetworkStateReceiver
import app.settings2.ExtendedDownloadListener
import app.statusbar.StatusBar
import app.navbar.TransitionHelper
import app.ui.binding.ProfileBinding
import app.handler.DelayedHandler
import ads.BannerAdPresenter
import hu.hd.jalterix.R
import hu.hd.jalterix.app.AppCore
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.RestApi
import hu.hd.jalterix.service.api.new2.api.ApiError
import java.text.SimpleDateFormat
import java.util.Locale

class DatabaseCheckerActivity : BaseActivity<ProfileBinding>(), ExtendedDownloadListener, NetworkStateReceiver.NetworkListener {
    // EXTRAS

    companion object {
        /**
         * onCreate only checks that this key is present, so the true value stored here is never
         * read back.
         */
        fun createManualStartExtras(): Bundle {
            val bundle = Bundle()
            bundle.putBoolean("EXTRA_IS_MANUAL_START", true)
            return bundle
        }
    }

    // CLASS MEMBERS

    private var blinkAnimation: Animation? = null

    /**
     * Set once in onCreate, before the theme is applied; it also decides what back does and what
     * isManualStart reports.
     */
    private var manualStart = false

    /**
     * Kept as a Lazy rather than a delegate so onComplete can check isInitialized and avoid
     * building a sheet just to dismiss it.
     */
    private val bottomSheet = lazy { createBottomSheet() }

    /**
     * Reads binding.adView, so it must not be touched before setBinding in onCreate.
     */
    private val adHelper by lazy { createAdHelper() }

    // IMPLEMENTATIONS

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.PA_DATABASE_CHECKER
    }

    override fun onStatusBarSetup(statusbar: StatusBar) {
        statusbar.setColor(2131099735)
    }

    override fun onNavigationBarSetup(navigationBar: ColorTarget) {
        navigationBar.setColor(2131099735)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that it applies to the views inflated
        // after it.
        manualStart = intent.extras?.containsKey("EXTRA_IS_MANUAL_START") ?: false
        setTheme(if (manualStart) 2132082713 else 2132082701)
        super.onCreate(savedInstanceState)
        val bindingInternal = ProfileBinding.inflate(layoutInflater)
        setBinding(bindingInternal)
        val view = binding.root
        setContentView(view)
        setScreenMode(1)
        setRegionSettings(true, RegionConfig.getByConfigId(AppPreferences.settingsInfo.gtfsConfigID).isNational)
        // Animation
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink)
        // Initial state
        disableRefresh()
        // Runs the network handler once with the current state, so the screen starts either
        // checking or showing the offline message without waiting for a change event.
        onNetworkStateChanged(NetworkStatus.singleton.isNetworkConnected)
        // Ad
        adHelper.loadAd()
        // Listeners
        binding.frame.setOnClickListener { onButtonClick(it) }
        binding.subtitle.setOnClickListener { onButtonClick(it) }

        // When not opened manually, back starts HomeActivity as a new task and clears the old one;
        // a manual start just finishes back to the caller.
        onBackPressedDispatcher.addCallback {
            if (!manualStart) {
                val intent = Intent(this@DatabaseCheckerActivity, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            } else {
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.common, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                FlowHelper.reportClick(FlowHelper.ClickType.DC_CHECK_DB_SETTINGS)
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent, TransitionHelper.createActivityOptions(this))
                true
            }
            android.R.id.home -> {
                // Goes through the back dispatcher, so the toolbar's home button behaves the same
                // as the callback registered in onCreate.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reread on every resume, because a download may have installed a new database while the
        // screen was away.
        updateDateLabel()
    }

    override fun onStart() {
        super.onStart()
        // Events arrive only between onStart and onStop; onStop unsubscribes in the reverse order
        // before calling super.
        NetworkStateReceiver.singleton.subscribe(this)
        ConnectionEvents.singleton.subscribe(this)
    }

    override fun onStop() {
        ConnectionEvents.singleton.unsubscribe(this)
        NetworkStateReceiver.singleton.unsubscribe(this)
        super.onStop()
    }

    override fun isManualStart(): Boolean {
        return manualStart
    }

    // HANDLERS

    private fun updateDateLabel() {
        // A non-null createdDate must parse with RestApi's date format; it is then shown as a
        // yyyy-MM-dd day in the default locale, and a missing date shows "-".
        val created = AppPreferences.getGtfsInfo().createdDate
        val createdInFormat = if (created != null) {
            val date = RestApi.createDateFormat().parse(created)!!
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            sdf.format(date) ?: "-"
        } else {
            "-"
        }
        binding.status.text = createdInFormat
    }

    // LISTENERS

    override fun onNetworkStateChanged(enabled: Boolean) {
        // When connected, the status blinks and the refresh button stays disabled until a result
        // arrives; when offline, a static message is shown and no work is scheduled.
        if (enabled) {
            showStatus(R.string.checking_database_version, true)
            disableRefresh()
            // Check the database version automatically
            GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(false, false)
        } else {
            showStatus(R.string.no_server_connection, false)
            disableRefresh()
        }
    }

    override fun onVersionChecked(available: Boolean, autoDownload: Boolean, created: String) {
        // A newer version enables the download button; the device vibrates only when autoDownload
        // is false.
        if (available) {
            showStatus(R.string.version_outdated, true)
            enableRefresh()
            if (!autoDownload) {
                Vibration.vibrateMedium()
            }
        } else {
            // Up to date: progress goes back to 0 and the button stays disabled.
            setProgressValue(0)
            showStatus(R.string.version_up_to_date, false)
            disableRefresh()
        }
    }

    override fun onReady(autoDownload: Boolean) {
        // Stage values run 5 (ready), 70 (downloading), 80 (copying) and 100 (installed); errors
        // drop the bar to 10 or 20.
        setProgressValue(5)
        // A single 1.5 s turn from 360 to 0 degrees while preparing.
        startRotation(binding.avatar, inverse = false, endless = false)
        showStatus(R.string.preparing, false)
    }

    override fun onConnectionError(error: ApiError) {
        showStatus(error.error, true)
        disableRefresh()
        setProgressValue(20)
        clearRefreshAnimation()
    }

    override fun onError2(error: ApiError, autoDownload: Boolean) {
        showStatus(error.error, true)
        setProgressValue(10)
        clearRefreshAnimation()
    }

    override fun onStart2() {
        showMessageRes(R.string.starting_download)
    }

    override fun onResume2() {
        setProgressValue(70)
        showStatus(R.string.downloading_version, false)
    }

    override fun onApiError(error: ApiError) {
        showStatus(error.error, true)
        setProgressValue(20)
        clearRefreshAnimation()
    }

    override fun onProgress(percent: Int, contentLength: Long) {
        // Only values below 70 are applied, so live progress never passes the fixed stage values:
        // 65 shows 65 together with the size text, while 70 or more is ignored.
        if (percent < 70) {
            setProgressValue(percent)
            binding.name.text = ByteFormatter.convertBytesToText(contentLength)
        }
    }

    /**
     * A cancel opens the non-cancelable sheet that offers a forced download, unless that sheet is
     * already showing.
     */
    override fun onCancel() {
        showStatus(R.string.download_canceled, true)
        setProgressValue(10)
        clearRefreshAnimation()
        if (!bottomSheet.value.isShowing()) {
            bottomSheet.value.show(this)
        }
    }

    override fun onIdle() {
        setProgressValue(80)
        showStatus(R.string.copying_stops_done, false)
    }

    /**
     * The install-finished stage: the date label is refreshed, progress goes to 100 and the size
     * text is cleared.
     */
    override fun onPause2() {
        updateDateLabel()
        showStatus(R.string.server_version_installed, true)
        disableRefresh()
        setProgressValue(100)
        clearRefreshAnimation()
        binding.name.text = ""
    }

    override fun onComplete() {
        showStatus(R.string.version_completed, false)
        // Spins without end in the other direction; the sheet is dismissed only if it was ever
        // created.
        startRotation(binding.avatar, inverse = true, endless = true)
        disableRefresh()
        if (bottomSheet.isInitialized()) {
            bottomSheet.value.dismiss()
        }
    }

    // HELPERS

    private fun showStatus(text: Int, blinking: Boolean) {
        setStatusText(resources.getString(text), blinking)
    }

    /**
     * Blinking starts the blink animation unless screenshot mode is on, and in either case it
     * queues a clear 50 s later. Without blinking, an animation that is attached is not cut off;
     * it is cleared when it ends or on its next repeat.
     */
    private fun setStatusText(text: String, blinking: Boolean) {
        binding.score.text = text
        if (blinking) {
            if (!AppCore.isScreenshotMode()) {
                binding.score.animation = blinkAnimation
                binding.score.startAnimation(blinkAnimation)
                binding.score.animate()
            }
            DelayedHandler(this).postDelayed({ clearStatusAnimation() }, 50_000L) // 50 sec
        } else {
            if (binding.score.animation != null) {
                binding.score.animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        binding.score.clearAnimation()
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                        animation.cancel()
                        binding.score.clearAnimation()
                    }
                })
            } else {
                binding.score.clearAnimation()
            }
        }
    }

    private fun clearStatusAnimation() {
        binding.score.clearAnimation()
    }

    private fun setProgressValue(percent: Int) {
        binding.profileProgress.setValue(percent)
    }

    /**
     * inverse true turns 0 to 360 degrees and false turns 360 to 0, both around the view's centre;
     * each turn lasts 1500 ms and repeats forever only when endless is set.
     */
    fun startRotation(view: View, inverse: Boolean, endless: Boolean) {
        val anim = if (inverse) {
            RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.50f, Animation.RELATIVE_TO_SELF, 0.50f)
        } else {
            RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.50f, Animation.RELATIVE_TO_SELF, 0.50f)
        }
        anim.duration = 1500
        if (endless) {
            anim.repeatCount = Animation.INFINITE
        }
        view.startAnimation(anim)
    }

    /**
     * Uses the same deferred clear as the status text: an endless rotation stops at the end of its
     * current 1.5 s turn rather than mid-spin.
     */
    fun clearRefreshAnimation() {
        if (binding.avatar.animation != null) {
            binding.avatar.animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    animation.cancel()
                    binding.avatar.clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {
                    animation.cancel()
                    binding.avatar.clearAnimation()
                }
            })
        } else {
            binding.avatar.clearAnimation()
        }
    }

    /**
     * The subtitle view acts as the download button; its enabled state and its colour are always
     * changed together.
     */
    fun enableRefresh() {
        binding.subtitle.isEnabled = true
        binding.subtitle.setTextColor(resources.getColor(R.color.active))
    }

    fun disableRefresh() {
        binding.subtitle.isEnabled = false
        binding.subtitle.setTextColor(resources.getColor(R.color.inactive))
    }

    // CONTROLLER

    private fun onButtonClick(view: View) {
        // The frame schedules a manual check-only job and the download branch schedules a normal
        // download; when scheduling returns false, an error message is shown.
        when (view.id) {
            R.id.frame -> {
                FlowHelper.reportClick(FlowHelper.ClickType.DC_CHECK_DB_REFRESH)
                if (!GtfsDatabaseWorker.WorkScheduler.scheduleCheckOnly(true, false)) {
                    showErrorRes(R.string.work_request_failed)
                }
            }
            R.id.profileSubtitle -> {
                FlowHelper.reportClick(FlowHelper.ClickType.DC_CHECK_DB_DOWNLOAD_REQUEST)
                if (!GtfsDatabaseWorker.WorkScheduler.scheduleNormalDownload(true, false)) {
                    showErrorRes(R.string.work_request_failed)
                }
            }
        }
    }

    // CREATORS

    private fun createAdHelper() = BannerAdPresenter(this, binding.adView, R.string.ad_unit_small_banner)

    /**
     * The sheet cannot be dismissed by the user; its positive button schedules a forced download
     * through DownloadAction.
     */
    private fun createBottomSheet(): BottomSheet {
        return BottomSheet.BottomSheetBuilder(FlowHelper.ScreenContent.BS_DOWNLOAD_GTFS_BLOCKED_BY_CONNECTION_SETTINGS)
            .setCancelable(false)
            .setIcon(R.drawable.ic_error_color_24dp)
            .setSubtitle(R.string.unexpected_error)
            .setMessage(R.string.bs_check_failed_message)
            .setTitle(R.string.bs_download_failed_title)
            .setCancelText(R.string.cancel)
            .setPositiveButton(R.string.download, DownloadAction())
            .build()
    }

    // SYS

    private class DownloadAction : BottomSheet.BottomSheetBuilder.BottomSheetListener {
        /**
         * Uses the same boolean arguments as the manual check and download requests in
         * onButtonClick.
         */
        override fun onClick(bottomSheet: BottomSheet) {
            GtfsDatabaseWorker.WorkScheduler.scheduleForceDownload(true, false)
        }
    }
}
