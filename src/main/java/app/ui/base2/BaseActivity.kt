/*
 * Base screen that sets up its toolbar and, once the system bars are prepared, checks the app's
 * update status and shows an update or blocking sheet. handleUpdateResponse is the single sink for
 * checker results: it clears both sheets and then shows at most one, which is later found again by
 * its fragment tag. Sheets are shown through MoreOptionsNotifier, and the screen listens to it
 * only between onResume and onPause. A not-supported status shows the blocking sheet only on the
 * tutorial, lines or home screen; on any other screen it opens the home screen and finishes
 * itself.
 */
package app.ui.base2

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewbinding.ViewBinding
import app.details.AppStatusBlockedSheet
import app.details.AppStatusSheet
import app.helper.AppUpdatesChecker
import app.items.ItemBuilder
import app.model.route.RouteDetailsAction
import app.modules.RunCounter
import app.navbar.SystemBarMetrics
import app.navbar.TransitionHelper
import app.notifier.MoreOptionsNotifier
import app.preferences.AppPreferences
import com.google.android.material.appbar.MaterialToolbar
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.app.activity.TutorialActivity
import hu.hd.jalterix.app.activity.main.LinesActivity
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.new2.api.response.AppUpdatesResponse
import java.io.Serializable

abstract class BaseActivity<V : ViewBinding> : SwipeBackActivity<V>(), MoreOptionsNotifier.MoreOptionsListener {

    /**
     * Fragment tags under which the two sheets are shown and looked up again; each tag must match
     * in show and find.
     */
    private val blockDialogTag = "TAG_DIALOG_APP_BLOCK"
    private val updateDialogTag = "TAG_DIALOG_APP_UPDATE_AVAILABLE"
    /**
     * Set only by setupToolbar; setToolbarColor falls back to the action bar while it is null.
     */
    private var toolbar: MaterialToolbar? = null

    /**
     * Both sheets are dismissed first, so a repeated check never stacks sheets. An enabled
     * response then leaves nothing shown. Otherwise isUpdateAvailable wins over isNotSupported: a
     * response with both flags true gets only the optional sheet. If neither flag is set, nothing
     * is shown.
     */
    private fun handleUpdateResponse(response: AppUpdatesResponse) {
        // The blocking sheet is force-dismissed, since it is shown non-cancelable.
        getBlockingDialog()?.forceDismissBySlide()
        getOptionalUpdateDialog()?.dismissBySlide()
        if (response.isEnabled) {
            return
        }
        if (response.isUpdateAvailable) {
            showOptionalUpdateDialog()
        } else if (response.isNotSupported) {
            showUpdateDialog(response)
        }
    }

    /**
     * On the tutorial, lines or home screen the blocking sheet is shown in place. Any other screen
     * starts HomeActivity with the transition options and finishes itself, so the user cannot stay
     * on it.
     */
    private fun showUpdateDialog(appUpdates: AppUpdatesResponse) {
        if (this !is TutorialActivity && this !is LinesActivity && this !is HomeActivity) {
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent, TransitionHelper.transitionOptions(this))
            finish()
        } else {
            showBlockingDialog(appUpdates, this)
        }
    }

    /**
     * Item order is update, an optional external link, contact, then close app; a response without
     * a usable link gives three items.
     */
    private fun showBlockingDialog(response: AppUpdatesResponse, activity: BaseActivity<*>) {
        val items: MutableList<ItemBuilder> = ArrayList<ItemBuilder>()
        items.add(
            ItemBuilder.Builder()
                .setId(RouteDetailsAction.APP_STATUS_UPDATE_APP)
                .setTitleRes(R.string.msg_app_status_update_app_title)
                .setMessageRes(R.string.msg_app_status_update_app_content)
                .setIconRes(R.drawable.ic_cloud_download_24px)
                .build()
        )
        val extraUrl = response.extraButtonUrl
        // The link item is added only when extraButtonUrl is non-null and URLUtil.isValidUrl
        // accepts it, so a null or malformed URL drops the item.
        if (extraUrl != null && URLUtil.isValidUrl(extraUrl)) {
            var extraTitle = response.extraButtonTitle
            // Without a title from the response, the item uses the generic "more information"
            // string.
            if (extraTitle == null) {
                extraTitle = activity.getResources().getString(R.string.general_more_informations)
            }
            val extraMessage = activity.getResources().getString(R.string.general_touch_to_visit)
            items.add(
                ItemBuilder.Builder()
                    .setId(RouteDetailsAction.APP_STATUS_BLOCKED_EXTENRAL_URL)
                    .setTitle(extraTitle)
                    .setMessage(extraMessage)
                    .setIconRes(R.drawable.ic_link_24px)
                    .setUrl(extraUrl)
                    .build()
            )
        }
        items.add(
            ItemBuilder.Builder()
                .setId(RouteDetailsAction.APP_STATUS_CONTACT_US)
                .setTitleRes(R.string.msg_app_status_contact_us_title)
                .setMessageRes(R.string.msg_app_status_contact_us_content)
                .setIconRes(R.drawable.ic_alternate_email_24px)
                .build()
        )
        items.add(
            ItemBuilder.Builder()
                .setId(RouteDetailsAction.APP_STATUS_BLOCKED_FINISH_APP)
                .setTitleRes(R.string.msg_app_status_cancel_close_app_title)
                .setMessageRes(R.string.msg_app_status_cancel_close_app_content)
                .setIconRes(R.drawable.ic_block_24px)
                .build()
        )
        // setCancelable(false) keeps the user from dismissing the sheet; it goes away only through
        // forceDismissBySlide or an item action.
        val builder = AppStatusSheet.Builder()
            .setTitle(R.string.dialog_title_app_not_supported)
            .setSubTitle(R.string.dialog_info_app_not_supported)
            .setIconRes(R.drawable.ic_stop_sign_24px)
            .setItems(items)
            .setCancelable(false)
            .keepDefaults()

        MoreOptionsNotifier
            .show(builder, activity, 0, blockDialogTag)
    }

    /**
     * The optional sheet offers update, contact and a later option, with no close-app item and no
     * call to setCancelable.
     */
    private fun showOptionalUpdateDialog() {
        val items: MutableList<ItemBuilder> = ArrayList<ItemBuilder>()
        items.add(
            ItemBuilder.Builder()
                .setId(RouteDetailsAction.APP_STATUS_UPDATE_APP)
                .setTitleRes(R.string.msg_app_status_update_app_title)
                .setMessageRes(R.string.msg_app_status_update_app_content)
                .setIconRes(R.drawable.ic_cloud_download_24px)
                .build()
        )
        items.add(
            ItemBuilder.Builder()
                .setId(RouteDetailsAction.APP_STATUS_CONTACT_US)
                .setTitleRes(R.string.msg_app_status_contact_us_title)
                .setMessageRes(R.string.msg_app_status_contact_us_content)
                .setIconRes(R.drawable.ic_alternate_email_24px)
                .build()
        )
        items.add(
            ItemBuilder.Builder()
                .setId(RouteDetailsAction.APP_STATUS_UPDATE_APP_LATER)
                .setTitleRes(R.string.msg_app_status_update_app_later_title)
                .setMessageRes(R.string.msg_app_status_update_app_later_content)
                .setIconRes(R.drawable.ic_check_24px)
                .build()
        )
        val builder = AppStatusBlockedSheet.Builder()
            .setTitle(R.string.dialog_title_app_need_update)
            .setSubTitle(R.string.dialog_info_app_need_update)
            .setIconRes(R.drawable.ic_update_24px)
            .setItems(items)
            .keepDefaults()
        MoreOptionsNotifier
            .show(builder, this, 0, updateDialogTag)
    }

    /**
     * Returns null when no fragment carries the tag, which is how onResume tells that the blocking
     * sheet is still open.
     */
    private fun getBlockingDialog(): AppStatusSheet? {
        return supportFragmentManager.findFragmentByTag(blockDialogTag) as AppStatusSheet?
    }

    private fun getOptionalUpdateDialog(): AppStatusBlockedSheet? {
        return supportFragmentManager.findFragmentByTag(updateDialogTag) as AppStatusBlockedSheet?
    }

    fun setupToolbarTitle(showBackButton: Boolean, title: String?) {
        setupToolbar(R.id.toolbar, showBackButton, title)
    }

    fun setupToolbarTitleRes(showBackButton: Boolean, title: Int) {
        setupToolbarTitle(showBackButton, resources.getString(title))
    }

    /**
     * A layout without the given id throws at once rather than leaving the screen without an
     * action bar.
     */
    fun setupToolbar(toolbarID: Int, showBackButton: Boolean, title: String?) {
        val toolbar = findViewById<MaterialToolbar?>(toolbarID)
        if (toolbar == null) throw NullPointerException("Not found toolbar in activity ui components")
        this.toolbar = toolbar

        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        // The title is set on both the action bar and the toolbar view itself.
        if (actionBar != null) {
            if (showBackButton) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeAsUpIndicator(
                    VectorDrawableCompat.create(
                        resources,
                        R.drawable.baseline_arrow_back_24,
                        theme
                    )
                )
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false)
            }
            actionBar.setTitle(title)
            this.toolbar!!.setTitle(title)
        }
    }

    /** Colours the toolbar that setupToolbar set, else the support action bar, with a colour resource. */
    fun setToolbarColor(colorRes: Int) {
        val color = ContextCompat.getColor(this, colorRes)
        // setBackgroundColor returns Unit, so the elvis branch runs only when no toolbar was
        // stored.
        toolbar?.setBackgroundColor(color) ?: supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
    }

    /**
     * The screen orientation the screen keeps (an ActivityInfo.SCREEN_ORIENTATION_* value, 1 is
     * portrait).
     */
    fun setScreenMode(orientation: Int) {
        requestedOrientation = orientation
    }

    /** The support action bar's display options (ActionBar.DISPLAY_* flags), where it has one. */
    fun setDisplayOptions(options: Int) {
        supportActionBar?.displayOptions = options
    }

    /** Whether the screen follows the region chosen in the settings, and whether that is national. */
    protected var followsRegion = false
        private set
    protected var nationalRegion = false
        private set

    /**
     * Both flags are only written here and read by subclasses.
     */
    fun setRegionSettings(followsRegion: Boolean, national: Boolean) {
        this.followsRegion = followsRegion
        this.nationalRegion = national
    }

    /** Whether the user opened the screen himself, rather than the app on its own. */
    protected open fun isManualStart(): Boolean = true

    /** The status bar's height in pixels, for screens that draw below it. */
    fun getStatusBarHeight(): Int = SystemBarMetrics.statusBarSize()

    /**
     * Runs once the bars are coloured; true when they are dark (the status bar is not light), so
     * what a screen draws over its bars should be light.
     */
    protected open fun updateColors(): Boolean = !isStatusBarLight

    /**
     * Order: the bars are set up and coloured first, then a stored status is applied, then a
     * possibly skipped network check runs.
     */
    override fun setupSystemBars() {
        super.setupSystemBars()
        updateColors()
        // zkontrolujeme stav aplikace hned po spusteni aplikace
        val appUpdates = AppPreferences.appUpdates
        // A not-supported status saved from an earlier check acts at once, before the network
        // answers, so an unsupported build is stopped even offline.
        if (appUpdates != null && appUpdates.isNotSupported) {
            showUpdateDialog(appUpdates)
        }
        checkAppUpdates(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through the back dispatcher, so it follows the same path as
        // the system back press.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Unsubscribing before super.onPause and subscribing after super.onResume limits option
        // callbacks to the resumed screen.
        MoreOptionsNotifier.unsubscribe(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        MoreOptionsNotifier.subscribe(this)
        // While the blocking sheet is still open, returning to the screen forces a new check. A
        // response that now says enabled dismisses the sheet through handleUpdateResponse.
        if (getBlockingDialog() != null) {
            checkAppUpdates(true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Screens that return null from getScreenContent are not tracked.
        val screenContent = getScreenContent()
        if (screenContent != null) {
            FlowHelper.trackScreen(screenContent)
        }
    }

    /**
     * With force false, the check runs only when RunCounter.isEveryNth(5) returns true; otherwise
     * neither handleUpdateResponse nor onAfter is called. onAfter gets the same response after the
     * sheets have been updated.
     */
    fun checkAppUpdates(force: Boolean, onAfter: ((AppUpdatesResponse) -> Unit)? = null) {
        if (force || RunCounter.isEveryNth(5)) {
            AppUpdatesChecker.checkForUpdates { response ->
                this.handleUpdateResponse(response)
                onAfter?.invoke(response)
            }
        }
    }

    protected abstract fun getScreenContent(): FlowHelper.ScreenContent?

    override fun onOptionRequired(
        id: RouteDetailsAction,
        payloads: Array<Serializable>?
    ): Boolean {
        // No option id is handled here; returning false for all of them leaves handling to
        // subclasses that override this.
        return false
    }
}
