/*
 * Drives a five-item vertical stepper for first-run setup: an update check, a connectivity gate, a
 * permission request, the transit data download and a final step. Taps on the step titles start
 * each stage. Permission, download and connection callbacks, subscribed in onStart, then post
 * changes to the step views that mark items finished or step them back. Tapping the step card
 * loads data through GtfsMemoryLoader and starts HomeActivity, then finishes the tutorial
 * activity. Two shared flags steer this path: retryPending lets the card skip its checks, and
 * homeLaunched stops a second launch.
 */
package tutorial

import android.content.Intent
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.annotation.StringRes
import androidx.core.view.updatePadding
import base.BaseFragment
import app.details.BottomSheet
import app.details.BottomSheet.BottomSheetBuilder
import app.util.RandomDelay
import events.ConnectionEvents
import app.ui.binding.StepperScreenBinding
import app.settings2.ExtendedDownloadListener
import app.location.EventBus
import app.gtfs.GtfsMemoryLoader
import app.navbar.TransitionHelper
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.app.activity.TutorialActivity
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ActionType
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import moe.feng.common.stepperview.VerticalStepperItemView
import app.maps.NetworkStatus
import app.observer.ObservableHandler
import sdk.provider.PermissionHelper
import sdk.provider.PermissionHelper.PermissionListener
import sdk.provider.PermissionHelper.PermissionType
import app.preferences.AppPreferences

class TutorialInstallerFragment : BaseFragment<StepperScreenBinding>(),
    PermissionListener,
    ExtendedDownloadListener {

    /**
     * Set by the positive button of the cancelled-download sheet and cleared by its negative
     * button. While it is set, the step card launches home at once, without checking the steps or
     * a running download.
     */
    private var retryPending: Boolean = false

    /** Set once the home screen has been started, so later load callbacks do not start it again. */
    private var homeLaunched: Boolean = false

    private val tutorialActivity: TutorialActivity
        get() = hostActivity() as TutorialActivity

    /**
     * Bound to the last step's title. Logs the action, queues the final-step check, then scales
     * the step card to full size, making it visible as the scale starts and playing grow_shrink
     * when it ends.
     */
    private fun onFinishClick(view: View) {
        FlowHelper.instance.logAction(ActionType.T_TELEPITO_BEFEJEZVE)
        checkFinalStep()
        binding.stepCard.animate().scaleX(1.0f).scaleY(1.0f).setDuration(400L)
            .withStartAction {
                binding.stepCard.setVisibility(View.VISIBLE)
            }.withEndAction {
                binding.stepCard.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.grow_shrink))
            }.start()
    }

    /**
     * Runs on the view's message queue, so it reads step states after earlier posts.
     * customSteppers5 is marked done only when customSteppers3 and customSteppers4 are both done,
     * and stepScroll's nested scrolling is enabled 500 ms later. Returns whether the runnable was
     * queued.
     */
    private fun checkFinalStep(): Boolean {
        return binding.customSteppers5.post {
            if (binding.customSteppers3.getState() == VerticalStepperItemView.STATE_DONE && binding.customSteppers4.getState() == VerticalStepperItemView.STATE_DONE) {
                binding.customSteppers5.setState(VerticalStepperItemView.STATE_DONE)
                binding.customSteppers5.postDelayed({
                    binding.stepScroll.isNestedScrollingEnabled = true
                }, 500L)
                FlowHelper.instance.logAction(ActionType.T_IMPRESSZUM_ELFOGADVA)
            }
        }
    }

    /**
     * Requires customSteppers1, 3, 4 and 5 to be done; customSteppers2 is not part of this test. A
     * null view counts as not done.
     */
    private fun allStepsComplete(): Boolean {
        return isStepDone(binding.customSteppers1) &&
            isStepDone(binding.customSteppers3) &&
            isStepDone(binding.customSteppers4) &&
            isStepDone(binding.customSteppers5)
    }

    private fun isStepDone(view: VerticalStepperItemView?): Boolean {
        return view?.getState() == VerticalStepperItemView.STATE_DONE
    }

    /**
     * The order of checks matters. A pending retry goes straight to launchHome, ahead of every
     * other check. After that, incomplete steps and a running download each refuse with a
     * long-press haptic, and the running download also shows a warning. Otherwise both
     * GtfsMemoryLoader callbacks lead to launchHome.
     */
    private fun onFinishButtonClick(view: View) {
        if (retryPending) {
            launchHome(view)
            return
        }
        if (allStepsComplete().not()) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            return
        }
        if (GtfsDatabaseWorker.isDownloadRunning()) {
            showWarning(R.string.gtfs_update_in_progress)
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            return
        }
        GtfsMemoryLoader.loadAll(
            { progress: Int -> finishIfConfirmed(view, progress) },
            { _, _ -> finishAfterConfirm(view) }
        )
    }

    /**
     * Progress below 10 is ignored: 9 does nothing, 10 launches home. Repeated progress calls are
     * harmless because launchHome acts only once.
     */
    private fun finishIfConfirmed(view: View, progress: Int) {
        if (progress < 10) return
        launchHome(view)
    }

    private fun finishAfterConfirm(view: View) {
        launchHome(view)
    }

    /**
     * homeLaunched makes this run once, because progress, completion and retry paths can all reach
     * it. HomeActivity starts with CLEAR_TOP and NEW_TASK flags and transition options, then the
     * tutorial activity finishes.
     */
    private fun launchHome(view: View) {
        if (homeLaunched) return
        homeLaunched = true
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        val activity: TutorialActivity = tutorialActivity
        val intent: Intent = Intent(activity, HomeActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent, TransitionHelper.instance.makeOptions(requireContext()))
        activity.finish()
    }

    /**
     * Only starts the request; its outcome arrives later through the onPermissionPending,
     * onPermissionRejected and onPermissionGranted callbacks.
     */
    private fun onPermissionQuestionClick(view: View) {
        FlowHelper.instance.logAction(ActionType.T_JOGOSULTSAG_KERDES)
        PermissionHelper.instance.getRequester().request(tutorialActivity)
    }

    /**
     * Posted to customSteppers4, so the summary change runs on the view's queue even when a
     * download callback triggers it.
     */
    private fun setMessageText(message: String) {
        binding.customSteppers4.post {
            binding.customSteppers4.setSummaryFinished(message)
        }
    }

    private fun showMessage(@StringRes message: Int) {
        val messageText: String = resources.getString(message)
        setMessageText(message = messageText)
    }

    /**
     * When offline, the tap only shows a toast. Response flags are tested in order, so isEnabled
     * wins over isUpdateAvailable; if none of the three flags is set, nothing changes.
     */
    private fun onUpdateCheckClick(view: View) {
        if (NetworkStatus.instance.isNetworkConnected.not()) {
            showToast(R.string.connection_no)
            return
        }
        tutorialActivity.checkAppUpdates(true) { response: AppUpdatesResponse ->
            if (response.isEnabled) {
                completeStepFour(summary = R.string.yes_here_we_are)
                return@checkAppUpdates
            }
            if (response.isUpdateAvailable) {
                completeStepFour(summary = R.string.tutorial_nope_update_available)
                return@checkAppUpdates
            }
            if (response.isNotSupported) {
                binding.customSteppers1.setErrorText(R.string.no_this_version_not_supported)
                return@checkAppUpdates
            }
        }
    }

    /**
     * Posts to customSteppers1: sets its finished summary and advances it to the next step.
     */
    private fun completeStepFour(@StringRes summary: Int): Boolean {
        return binding.customSteppers1.post {
            binding.customSteppers1.setSummaryFinished(summary)
            binding.customSteppers1.nextStep()
        }
    }

    /**
     * With no recorded sync date, the tap needs a network connection. With a recorded date, the
     * running message shows and the step check is posted at once, without a network test. Both
     * paths then log the action and schedule a normal download.
     */
    private fun onDownloadClick(view: View) {
        val gtfsVersion = AppPreferences.gtfsInfo.lastSyncDate
        if (gtfsVersion.isNullOrEmpty()) {
            if (NetworkStatus.instance.isNetworkConnected.not()) {
                showToast(R.string.connection_no)
                return
            }
        } else {
            showMessage(R.string.export_running)
            postDelayedStepTwoCheck(0L)
        }
        FlowHelper.instance.logAction(ActionType.T_ELSO_LETOLTES)
        GtfsDatabaseWorker.WorkScheduler.instance.scheduleNormalDownload(true, false)
    }

    /**
     * Only gates on connectivity; when online, customSteppers2 is marked finished and advanced.
     */
    private fun onPermissionStepClick(view: View) {
        if (NetworkStatus.instance.isNetworkConnected.not()) {
            showToast(R.string.connection_no)
            return
        }
        completeStepOne(summary = R.string.step_hu_terms_title)
    }

    private fun completeStepOne(@StringRes summary: Int): Boolean {
        return binding.customSteppers2.post {
            binding.customSteppers2.setSummaryFinished(summary)
            binding.customSteppers2.nextStep()
        }
    }

    /**
     * After delayTime ms, advances customSteppers4 only if customSteppers3 is done, then enables
     * nested scrolling 500 ms later. If customSteppers3 is not done yet, the call has no effect
     * and nothing repeats it.
     */
    private fun postDelayedStepTwoCheck(delayTime: Long): Boolean {
        return binding.customSteppers4.postDelayed({
            if (binding.customSteppers3.getState() == VerticalStepperItemView.STATE_DONE) {
                binding.customSteppers4.nextStep()
                binding.customSteppers4.postDelayed({
                    binding.stepScroll.isNestedScrollingEnabled = true
                }, 500L)
            }
        }, delayTime)
    }

    /**
     * Shows the error text as customSteppers4's summary and steps customSteppers5 back;
     * onConnectionError and onApiError react the same way.
     */
    override fun onError2(error: ApiError, autoDownload: Boolean) {
        showMessage(message = error.error)
        binding.customSteppers5.post { binding.customSteppers5.prevStep() }
    }

    /**
     * A download that starts steps customSteppers4 back, so it stays open until a later step check
     * advances it.
     */
    override fun onStart2() {
        showToast(R.string.export_running_foreground)
        binding.customSteppers4.post { binding.customSteppers4.prevStep() }
    }

    override fun onResume2() {
        showMessage(message = R.string.export_running)
    }

    override fun onPause2() {
        showMessage(message = R.string.export_pause)
    }

    override fun onConnectionError(error: ApiError) {
        showMessage(error.error)
        binding.customSteppers5.post { binding.customSteppers5.prevStep() }
    }

    override fun onApiError(error: ApiError) {
        showMessage(error.error)
        binding.customSteppers5.post { binding.customSteppers5.prevStep() }
    }

    override fun onVersionChecked(requestRequired: Boolean, installed: Boolean, version: String) {
    }

    /**
     * Posts the step check after a delay taken from RandomDelay instead of running it at once.
     */
    override fun onComplete() {
        showMessage(message = R.string.export_complete)
        postDelayedStepTwoCheck(RandomDelay.instance.randomDelay(1500, 500))
    }

    override fun onIdle() {
        showMessage(message = R.string.export_idle)
    }

    override fun onReady(allowed: Boolean) {
    }

    override fun onProgress(progress: Int, maxProgress: Long) {}

    /**
     * The sheet is built only while the fragment is added, not detached and has not saved its
     * state, so it is never shown after state saving. The positive button keeps the tutorial going
     * with retryPending set; the negative button clears it and schedules a forced download.
     */
    override fun onCancel() {
        if ((isAdded && isDetached.not()) && isStateSaved.not()) {
            val builder: BottomSheetBuilder = BottomSheetBuilder(ScreenContent.BS_DOWNLOAD_GTFS_BLOCKED_BY_CONNECTION_SETTINGS)
            builder.setCancelable(false)
            builder.setIcon(R.drawable.question_frame)
            builder.setTitle(R.string.update_now)
            builder.setMessage(R.string.update_now2)
            builder.setDismissText(R.string.no_stay_advertiser)
            builder.setPositiveButton(R.string.ok_man, object : BottomSheetBuilder.ActionListener {
                override fun onClick(bottomSheet: BottomSheet) {
                    showMessage(message = R.string.export_on_trip)
                    retryPending = true
                    postDelayedStepTwoCheck(0L)
                }
            })
            builder.setNegativeButton(R.string.update_internet_settings, object : BottomSheetBuilder.BottomSheetListener {
                override fun onClick(bottomSheet: BottomSheet) {
                    retryPending = false
                    GtfsDatabaseWorker.WorkScheduler.instance.scheduleForceDownload(true, false)
                }
            })
            builder.build()
            builder.show(this@TutorialInstallerFragment)
        }
    }

    /**
     * Every permission outcome finishes customSteppers3; pending, rejected and granted differ only
     * in the summary text.
     */
    override fun onPermissionPending(
        type: PermissionType, requestCode: Int, requestId: Int, result: Boolean
    ) {
        completeStepTwo(summary = R.string.step_permissions_title_81)
    }

    override fun onPermissionRejected(
        type: PermissionType, requestCode: Int, requestId: Int, result: Boolean
    ) {
        completeStepTwo(summary = R.string.step_permissions_title_82)
    }

    override fun onPermissionGranted(
        permission: PermissionType, requestCode: Int, requestId: Int, apply: Boolean
    ) {
        // A location grant is also announced on the EventBus before the step is finished.
        if (PermissionType.LOCATION == permission) {
            EventBus.instance.postLocationGranted()
        }
        completeStepTwo(summary = R.string.step_permissions_title_80)
    }

    /**
     * Posts to customSteppers3: sets its finished summary and advances it.
     */
    private fun completeStepTwo(@StringRes summary: Int): Boolean {
        return binding.customSteppers3.post {
            binding.customSteppers3.setSummaryFinished(summary)
            binding.customSteppers3.nextStep()
        }
    }

    /**
     * Binds the five steppers together before attaching listeners. Each title gets its own
     * handler, and the step card uses onFinishButtonClick.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        bindScreen(StepperScreenBinding.inflate(inflater, container, false))

        binding.root.updatePadding(top = topInset)
        binding.customSteppers5Header.text = "4.0.1"
        VerticalStepperItemView.bindSteppers(binding.customSteppers1, binding.customSteppers2, binding.customSteppers3, binding.customSteppers4, binding.customSteppers5)

        binding.root.updatePadding(top = topInset)

        binding.customSteppers1Title.setOnClickListener(this@TutorialInstallerFragment::onUpdateCheckClick)
        binding.customSteppers2Title.setOnClickListener(this@TutorialInstallerFragment::onPermissionStepClick)
        binding.customSteppers3Title.setOnClickListener(this@TutorialInstallerFragment::onPermissionQuestionClick)
        binding.customSteppers4Title.setOnClickListener(this@TutorialInstallerFragment::onDownloadClick)
        binding.customSteppers5Title.setOnClickListener(this@TutorialInstallerFragment::onFinishClick)
        binding.stepCard.setOnClickListener(this@TutorialInstallerFragment::onFinishButtonClick)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The permission and connection subscriptions made here are removed in onDestroy.
        ObservableHandler.subscribe(PermissionHelper.instance, this@TutorialInstallerFragment)
        ObservableHandler.subscribe(ConnectionEvents.instance, this@TutorialInstallerFragment)
    }

    override fun onDestroy() {
        ObservableHandler.unsubscribe(PermissionHelper.instance, this@TutorialInstallerFragment)
        ObservableHandler.unsubscribe(ConnectionEvents.instance, this@TutorialInstallerFragment)
        super.onDestroy()
    }

    override fun getSelectedTabIndex(): Int = -1

    override fun getScreenContent(): ScreenContent = ScreenContent.PF_TUTORIAL_INSTALLER
}
