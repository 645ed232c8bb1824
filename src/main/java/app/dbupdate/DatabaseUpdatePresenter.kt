package app.dbupdate

import sheet.SheetViewModel
import app.contact.GtfsStatusFragment
import app.device.AndroidVersion
import app.settings2.ExtendedDownloadListener
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.app.activity.SplashActivity
import hu.hd.jalterix.service.api.gtfs.app.GtfsDatabaseWorkReceiver
import hu.hd.jalterix.service.api.new2.api.ApiError
import app.notify.NotificationController
import notifications.NearbyDistanceDialog
import notifications.NotificationBuilder

/**
 * Every state handler below ends with cancel(). The exceptions are when showUpdateAvailable gets
 * autoDownload with nothing available, and when showDatabaseReady gets autoDownload.
 */
class DatabaseUpdatePresenter : NotificationController(
    NearbyDistanceDialog.DATABASE
), ExtendedDownloadListener {

    override fun onCancel() {
        notification.x(R.string.update_app_title_cancel)

        // Only releases below Nougat get the extra v(R.string.jalterix) call. The same check
        // repeats in most handlers, but onResume2, onIdle and onProgress skip it.
        if (AndroidVersion.instance.isBelowNougat) {
            notification.v(R.string.jalterix)
        }

        notification.u()
        notification.s()
        // Unlike the error handlers, which use retryAction, the cancelled state uses
        // downloadAction.
        notification.d(
            GtfsDatabaseWorkReceiver.downloadAction(true),
            R.string.menu_download
        )
        notification.m(false)
        notification.a(true)
        notification.t()

        this.cancel()
    }

    override fun showUpdateError(error: ApiError, autoDownload: Boolean) {
        notification.x(error.error)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.v(R.string.jalterix)
        }

        notification.u()
        notification.s()
        notification.d(
            GtfsDatabaseWorkReceiver.retryAction(true),
            R.string.app_retry
        )
        notification.a(true)
        notification.m(false)

        notification.t()

        this.cancel()
    }

    override fun onPause2() {
        notification.x(R.string.update_app_title_paused)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.v(R.string.jalterix)
        }

        notification.u()
        // The paused state is the only one that passes SplashActivity with null arguments to c()
        // instead of adding a d() action.
        notification.c(
            SplashActivity::class.java,
            null
        )

        notification.m(false)
        notification.a(true)
        notification.t()
        notification.s()


        this.cancel()
    }

    override fun showUpdateCheckFailed() {
        notification.x(R.string.update_app_title_checkfailed)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.v(R.string.jalterix)
        }

        notification.u()
        notification.s()
        notification.d(
            GtfsDatabaseWorkReceiver.retryAction(true),
            R.string.app_retry
        )

        notification.m(false)
        notification.a(true)
        notification.t()

        this.cancel()
    }

    override fun onResume2() {
        notification.x(R.string.update_app_title_resuming)
        notification.u()
        notification.r()
        notification.m(false)
        notification.a(false)
        notification.t()
        notification.C(true)
        notification.s()


        this.cancel()
    }
    override fun onComplete() {
        notification.x(R.string.update_app_title_complete)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.v(R.string.jalterix)
        }

        notification.u()
        notification.m(true)
        notification.a(false)
        notification.t()
        notification.s()


        this.cancel()
    }
    override fun showUpdateAvailable(available: Boolean, autoDownload: Boolean, created: String) {

        if (available) {
            notification.x(R.string.update_app_title_available)
        } else {
            notification.x(R.string.update_app_title_uptodate)
        }

        if (AndroidVersion.instance.isBelowNougat) {
            notification.v(R.string.jalterix)
        }


        notification.u()

        notification.a(true)
        notification.m(false)
        notification.t()
        notification.s()
        // autoDownload true and available: cancel() runs with no action added. autoDownload true
        // and up to date: nothing more runs, not even cancel(). autoDownload false: cancel()
        // always runs, and the download action is added only when an update is available.
        if (autoDownload) {
            if (available) {
                this.cancel()
            }
        } else {
            if (available) {
                // The download button reuses retryAction with a download label.
                notification.d(
                    GtfsDatabaseWorkReceiver.retryAction(true),
                    R.string.app_download
                )
            }
            this.cancel()
        }
    }

    /**
     * The parameter shadows the class's notification property, so this setup applies to the
     * builder passed in.
     */
    override fun onShow(notification: NotificationBuilder) {

        notification.G(R.drawable.ic_gradesuite_notification_small)
        notification.x(R.string.update_app_title)
        notification.u()
        notification.c(
            HomeActivity::class.java,
            SheetViewModel.createArguments(
                GtfsStatusFragment::class
            )
        )

        notification.K(false)
        notification.i()
        notification.t()
        notification.s()
        notification.E(true)
        notification.o()
    }

    /**
     * Runs A(0) only on Android 12 and later; other releases are left unchanged.
     */
    fun resetProgressIfNeeded() {
        if (AndroidVersion.instance.isAtLeastAndroid12) {
            notification.A(0)
        }
    }


    override fun onConnectionError(error: ApiError) {
        notification.x(error.error)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.v(R.string.jalterix)
        }


        notification.u()
        notification.s()
        notification.d(
            GtfsDatabaseWorkReceiver.retryAction(true),
            R.string.app_retry
        )
        notification.m(false)
        notification.a(true)
        notification.t()

        this.cancel()
    }


    override fun showDatabaseReady(autoDownload: Boolean) {
       // q() always runs. With autoDownload, that is all, and cancel() is skipped.
       notification.q()

        if (!autoDownload) {
            notification.x(R.string.update_app_title_ready)

            if (AndroidVersion.instance.isBelowNougat) {
                notification.v(R.string.jalterix)
            }

            notification.u()
            notification.a(true)
            notification.m(false)
            notification.t()
            notification.s()

            this.cancel()
        }
    }

    override fun onApiError(error: ApiError) {
        notification.x(error.error)

        if (AndroidVersion.instance.isBelowNougat) {
            notification.v(R.string.jalterix)
        }

        notification.u()
        notification.s()
        notification.d(
            GtfsDatabaseWorkReceiver.retryAction(true),
            R.string.app_retry
        )
        notification.m(false)
        notification.a(true)
        notification.t()

        this.cancel()
    }

    override fun onIdle() {
        notification.x(R.string.update_app_title_idle)
        notification.u()
        notification.r()
        notification.m(true)
        notification.a(false)
        notification.D(100)
        notification.F(60)
        notification.C(true)
        notification.s()

        this.cancel()
    }

    override fun onProgress(percent: Int, contentLength: Long) {
        // Refresh only near the ends and on every fifth percent.
        if (percent <= 5 || percent % 5 == 0 || percent >= 95) {
            // From 0 to 100, this branch runs for 0–5, for 10, 15 … 90, and for 95–100, so 29 of
            // the 101 values. H() gets text such as "45%".
            notification.x(R.string.update_app_title_progress)
            notification.r()
            notification.H("$percent%")
            notification.D(100)
            notification.F(percent)
            notification.m(true)
            notification.a(false)
            notification.C(false)
            notification.s()

            this.cancel()
        }
    }
}
