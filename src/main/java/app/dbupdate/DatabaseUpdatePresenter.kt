/*
 * Drives one database-update notification, built for NotificationItem.DATABASE, through the states
 * reported by ExtendedDownloadListener and the update check. onShow sets the fixed look: icon,
 * base title, a content intent to HomeActivity with arguments built from GtfsStatusFragment, low
 * priority, progress category and alert-once. Each state handler then overwrites title, text,
 * subtext, ongoing and auto-cancel flags, progress bar and actions on that same shared object
 * before calling post(). Because the object is shared, every handler clears actions and resets the
 * bar itself rather than trusting what the previous state left. The error states (onError2,
 * showUpdateCheckFailed, onConnectionError, onApiError) differ only in their title, and each
 * offers a retry action from GtfsDatabaseWorkReceiver.
 */
package app.dbupdate

import sheet.SheetViewModel
import app.contact.GtfsStatusFragment
import androidx.core.app.NotificationCompat
import app.device.AndroidVersion
import app.settings2.ExtendedDownloadListener
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.app.activity.SplashActivity
import hu.hd.jalterix.service.api.gtfs.app.GtfsDatabaseWorkReceiver
import hu.hd.jalterix.service.api.new2.api.ApiError
import app.notify.NotificationController
import notification.Notification
import notification.NotificationItem

/**
 * Every state handler below ends with post(). The exceptions are when onVersionChecked gets
 * autoDownload with nothing available, and when onReady gets autoDownload.
 */
class DatabaseUpdatePresenter : NotificationController(
    NotificationItem.DATABASE
), ExtendedDownloadListener {

    /** The worker shows the notification (show()) before it runs; no start is reported. */
    override fun onStart2() {}

    /**
     * Cancelled state. It is the only handler here that adds downloadAction; every other state
     * that has a button uses retryAction.
     */
    override fun onCancel() {
        notification.setContentTitle(R.string.update_app_title_cancel)

        // Only releases below Nougat get the extra setSubText(R.string.jalterix) call. The same check
        // repeats in most handlers, but onResume2, onIdle and onProgress skip it.
        if (AndroidVersion.instance.isBelowNougat) {
            notification.setSubText(R.string.jalterix)
        }

        // Clears any text left by an earlier state, such as "45%" from onProgress. The same reset
        // appears in every handler.
        notification.setContentText(null)
        notification.clearActions()
        notification.addAction(
            GtfsDatabaseWorkReceiver.downloadAction(true),
            R.string.menu_download
        )
        notification.setOngoing(false)
        notification.setAutoCancel(true)
        // A maximum of 0 with indeterminate off removes the progress bar left over from
        // onProgress, onIdle or onResume2.
        notification.setProgress(0, 0, false)

        this.post()
    }

    /**
     * autoDownload is not read here, so an automatic run and a manual run show the same retry
     * notification.
     */
    override fun onError2(error: ApiError, autoDownload: Boolean) {
        // The title comes from the error's own error field rather than from a string resource.
        notification.setContentTitle(error.error)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.setSubText(R.string.jalterix)
        }

        notification.setContentText(null)
        notification.clearActions()
        notification.addAction(
            GtfsDatabaseWorkReceiver.retryAction(true),
            R.string.app_retry
        )
        notification.setAutoCancel(true)
        notification.setOngoing(false)

        notification.setProgress(0, 0, false)

        this.post()
    }

    override fun onPause2() {
        notification.setContentTitle(R.string.update_app_title_paused)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.setSubText(R.string.jalterix)
        }

        notification.setContentText(null)
        // The paused state is the only one that passes SplashActivity with null arguments to
        // setContentIntent() instead of adding an action.
        notification.setContentIntent(
            SplashActivity::class.java,
            null
        )

        notification.setOngoing(false)
        notification.setAutoCancel(true)
        notification.setProgress(0, 0, false)
        notification.clearActions()


        this.post()
    }

    /**
     * Not an override, so it is reached by a direct call rather than through the listener. It
     * builds the same retry layout as the API error handlers, but with a fixed check-failed title.
     */
    fun showUpdateCheckFailed() {
        notification.setContentTitle(R.string.update_app_title_checkfailed)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.setSubText(R.string.jalterix)
        }

        notification.setContentText(null)
        notification.clearActions()
        notification.addAction(
            GtfsDatabaseWorkReceiver.retryAction(true),
            R.string.app_retry
        )

        notification.setOngoing(false)
        notification.setAutoCancel(true)
        notification.setProgress(0, 0, false)

        this.post()
    }

    /**
     * Unlike most handlers, this one clears the subtext on every release. It leaves the
     * notification neither ongoing nor auto-cancelling.
     */
    override fun onResume2() {
        notification.setContentTitle(R.string.update_app_title_resuming)
        notification.setContentText(null)
        notification.setSubText(null)
        notification.setOngoing(false)
        notification.setAutoCancel(false)
        notification.setProgress(0, 0, false)
        // The second call wins over the first, leaving an indeterminate bar while the download
        // resumes.
        notification.setProgress(0, 0, true)
        notification.clearActions()


        this.post()
    }
    /**
     * Ongoing with no auto-cancel, so the user cannot dismiss it. It stays until a later handler,
     * such as onReady, changes the flags.
     */
    override fun onComplete() {
        notification.setContentTitle(R.string.update_app_title_complete)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.setSubText(R.string.jalterix)
        }

        notification.setContentText(null)
        notification.setOngoing(true)
        notification.setAutoCancel(false)
        notification.setProgress(0, 0, false)
        notification.clearActions()


        this.post()
    }
    override fun onVersionChecked(available: Boolean, autoDownload: Boolean, created: String) {

        if (available) {
            notification.setContentTitle(R.string.update_app_title_available)
        } else {
            notification.setContentTitle(R.string.update_app_title_uptodate)
        }

        if (AndroidVersion.instance.isBelowNougat) {
            notification.setSubText(R.string.jalterix)
        }


        notification.setContentText(null)

        // These settings are applied to the shared object even in the up-to-date autoDownload
        // case, where post() is skipped below.
        notification.setAutoCancel(true)
        notification.setOngoing(false)
        notification.setProgress(0, 0, false)
        notification.clearActions()
        // autoDownload true and available: post() runs with no action added. autoDownload true
        // and up to date: nothing more runs, not even post(). autoDownload false: post()
        // always runs, and the download action is added only when an update is available.
        if (autoDownload) {
            if (available) {
                this.post()
            }
        } else {
            if (available) {
                // The download button reuses retryAction under the app_download label, not the
                // downloadAction that onCancel uses.
                notification.addAction(
                    GtfsDatabaseWorkReceiver.retryAction(true),
                    R.string.app_download
                )
            }
            this.post()
        }
    }

    /**
     * The parameter shadows the inherited notification property, so every call below configures
     * the object that is passed in.
     */
    override fun onShow(notification: Notification) {

        notification.setSmallIcon(R.drawable.ic_gradesuite_notification_small)
        notification.setContentTitle(R.string.update_app_title)
        notification.setContentText(null)
        // This intent lasts until onPause2 replaces it with SplashActivity. No other handler here
        // sets a content intent again.
        notification.setContentIntent(
            HomeActivity::class.java,
            SheetViewModel.createArguments(
                GtfsStatusFragment::class
            )
        )

        notification.setShowWhen(false)
        notification.setPriority(NotificationCompat.PRIORITY_LOW)
        notification.setProgress(0, 0, false)
        notification.clearActions()
        // onProgress can post up to 29 times per download, and this keeps sound and vibration to
        // the first post.
        notification.setOnlyAlertOnce(true)
        notification.setCategory(NotificationCompat.CATEGORY_PROGRESS)
    }

    /**
     * Runs setForegroundServiceBehavior(0) only on Android 12 and later; other releases are left unchanged.
     */
    fun resetProgressIfNeeded() {
        if (AndroidVersion.instance.isAtLeastAndroid12) {
            notification.setForegroundServiceBehavior(0)
        }
    }


    override fun onConnectionError(error: ApiError) {
        notification.setContentTitle(error.error)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.setSubText(R.string.jalterix)
        }


        notification.setContentText(null)
        notification.clearActions()
        notification.addAction(
            GtfsDatabaseWorkReceiver.retryAction(true),
            R.string.app_retry
        )
        notification.setOngoing(false)
        notification.setAutoCancel(true)
        notification.setProgress(0, 0, false)

        this.post()
    }


    override fun onReady(autoDownload: Boolean) {
       // setWhen() always runs. With autoDownload, that is all, and post() is skipped.
       notification.setWhen(System.currentTimeMillis())

        if (!autoDownload) {
            notification.setContentTitle(R.string.update_app_title_ready)

            if (AndroidVersion.instance.isBelowNougat) {
                notification.setSubText(R.string.jalterix)
            }

            notification.setContentText(null)
            notification.setAutoCancel(true)
            notification.setOngoing(false)
            notification.setProgress(0, 0, false)
            notification.clearActions()

            this.post()
        }
    }

    override fun onApiError(error: ApiError) {
        notification.setContentTitle(error.error)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.setSubText(R.string.jalterix)
        }

        notification.setContentText(null)
        notification.clearActions()
        notification.addAction(
            GtfsDatabaseWorkReceiver.retryAction(true),
            R.string.app_retry
        )
        notification.setOngoing(false)
        notification.setAutoCancel(true)
        notification.setProgress(0, 0, false)

        this.post()
    }

    /**
     * Ongoing with no auto-cancel, like onProgress, so the idle state cannot be swiped away.
     */
    override fun onIdle() {
        notification.setContentTitle(R.string.update_app_title_idle)
        notification.setContentText(null)
        notification.setSubText(null)
        notification.setOngoing(true)
        notification.setAutoCancel(false)
        // Because indeterminate is true, the 100 and 60 values do not set a fill level; the bar
        // animates instead.
        notification.setProgress(100, 60, true)
        notification.clearActions()

        this.post()
    }

    override fun onProgress(percent: Int, contentLength: Long) {
        // Refresh only near the ends and on every fifth percent.
        if (percent <= 5 || percent % 5 == 0 || percent >= 95) {
            // From 0 to 100, this branch runs for 0–5, for 10, 15 … 90, and for 95–100, so 29 of
            // the 101 values. setContentText() gets text such as "45%".
            notification.setContentTitle(R.string.update_app_title_progress)
            notification.setSubText(null)
            notification.setContentText("$percent%")
            // The maximum is 100, so the percent maps straight onto the bar: 45 fills 45 of 100.
            notification.setProgress(100, percent, false)
            notification.setOngoing(true)
            notification.setAutoCancel(false)
            notification.clearActions()

            this.post()
        }
    }
}
