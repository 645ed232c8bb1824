/*
 * Backs the screen shown after an uncaught crash, built from the intent that CustomActivityOnCrash
 * hands over. The error text from that intent goes into a scrollable subtitle, and a long press on
 * the second section shows or hides it. A tap on the left panel opens a repair sheet, and a tap on
 * the right panel restarts the app from SplashActivity. The sheet's chosen item comes back through
 * MoreOptionsNotifier to onOptionRequired, which only receives it while the activity is registered
 * between onStart and onStop. After a successful database or app-data clear, the app restarts 1500
 * ms later.
 */
package hu.hd.jalterix.modul.report

import app.model.route.RouteDetailsAction
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import app.ui.binding.SettingsContentBinding
import app.runtime.AppConfig
import app.data.GtfsDatabaseManager
import app.device.AppDataCleaner
import app.device.DensityConverter
import app.handler.DelayedHandler
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.SplashActivity
import app.items.ItemBuilder
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import java.io.Serializable
import app.navbar.ColorTarget
import app.notifier.MoreOptionsNotifier
import app.device2.OrientationInfo
import app.ui.base2.BaseActivity
import app.details.RepairAppSheet
import app.statusbar.StatusBar
import app.navbar.TransitionHelper
import update.UpdateChecker

/**
 * Implements MoreOptionsListener so that the item picked on the repair sheet is delivered back to
 * onOptionRequired.
 */
class CrashActivity : BaseActivity<SettingsContentBinding>(),
    MoreOptionsNotifier.MoreOptionsListener {

    /**
     * Each item is built lazily on first use and then reused on every later opening of the sheet;
     * its action value is the key that onOptionRequired switches on.
     */
    private object RepairOptions {
        val checkUpdatesOption: ItemBuilder by lazy {
            ItemBuilder.Builder()
                .setAction(RouteDetailsAction.REPAIR_APPLICATION_CHECK_UPDATES)
                .setTitle(R.string.repair_application_check_updates_title)
                .setDescription(R.string.repair_application_check_updates_subtitle)
                .setIcon(R.drawable.ic_chips_updates)
                .build()
        }
        val clearDatabaseOption: ItemBuilder by lazy {
            ItemBuilder.Builder()
                .setAction(RouteDetailsAction.REPAIR_APPLICATION_CLEAR_DATABASE)
                .setTitle(R.string.clear_database_name)
                .setDescription(R.string.clear_database_description)
                .setIcon(R.drawable.ic_chips_clear_database)
                .build()
        }
        val clearAppDataOption: ItemBuilder by lazy {
            ItemBuilder.Builder()
                .setAction(RouteDetailsAction.REPAIR_APPLICATION_CLEAR_APP_DATA)
                .setTitle(R.string.clear_app_data_name)
                .setDescription(R.string.clear_app_data_description)
                .setIcon(R.drawable.ic_chips_clear_app_data)
                .build()
        }
    }

    override fun onNavigationBarSetup(navigationBar: ColorTarget) {
        navigationBar.setColor(R.color.red)
    }

    override fun onStatusBarSetup(statusbar: StatusBar) {
        statusbar.setColor(R.color.red_dark)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before setupViews runs, because setupViews and the click
        // handlers all read it.
        val contentBinding = SettingsContentBinding.inflate(layoutInflater)
        setBinding(contentBinding)
        val root = binding.root
        setContentView(root)
        setupViews()
        setToolbarColor(R.color.red_light)
    }

    private fun setupViews() {
        // Branded builds show a fixed name; otherwise two string resources are joined with a
        // single space.
        binding.title.text = if (AppConfig.isBranded()) {
            "MenetBrand"
        } else {
            "${resources.getString(R.string.jalterix)} ${
                resources.getString(R.string.hu_hd)
            }"
        }
        if (!AppConfig.isBranded()) {
            // Fixes the TextView width at 5 ems, so a longer two-part title wraps onto more lines.
            binding.title.setEms(5)
        }

        // elrendezés tájolás szerint
        if (OrientationInfo.isPortrait) {
            // Portrait pushes the section below the status bar plus 40dp; for example, at density
            // 2 with a 48px status bar, top = 80 + 48 = 128px.
            val top = DensityConverter.dpToPxInt(40) + getStatusBarHeight()
            val p = binding.secondSection.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(0, top, 0, 0)
        } else if (OrientationInfo.isLandscape) {
            // Landscape only indents from the left; if neither orientation flag is set, the
            // margins stay as the layout defines them.
            val p = binding.secondSection.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(DensityConverter.dpToPxInt(30), 0, 0, 0)
        }
        showErrorDetails()
        // Returning true from toggleDetails consumes the long press, so no ordinary click follows
        // it.
        binding.secondSection.setOnLongClickListener(View.OnLongClickListener { v ->
            toggleDetails(
                v)
        })
        binding.leftPanel.setOnClickListener { v -> onReportClick(this, v) }
        binding.rightPanel.setOnClickListener { v -> onRestartClick(this, v) }
    }

    private fun onReportClick(activity: CrashActivity, v: View) {
        activity.showReportDialog()
    }

    private fun onRestartClick(activity: CrashActivity, v: View) {
        activity.restartApp()
    }

    /**
     * Anything other than GONE, including INVISIBLE, is switched to GONE; only GONE becomes
     * VISIBLE.
     */
    private fun toggleDetails(v: View): Boolean {
        if (binding.subtitle.visibility == View.GONE) {
            binding.subtitle.visibility = View.VISIBLE
        } else {
            binding.subtitle.visibility = View.GONE
        }
        return true
    }

    /**
     * Returning null means this activity names no screen content.
     */
    override fun getScreenContent(): FlowHelper.ScreenContent? = null

    override fun onStart() {
        super.onStart()
        MoreOptionsNotifier.register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop mirrors the registration after super.onStart, so
        // options are handled only while the activity is started.
        MoreOptionsNotifier.unregister(this)
        super.onStop()
    }

    private fun showReportDialog() {
        // The items appear in the order given: check updates, clear database, clear app data.
        val sheet = RepairAppSheet.Builder()
            .setTitle(R.string.title_report_activity)
            .setSubTitle(R.string.title_report_activity_description)
            .setIconRes(R.drawable.ic_app_crash)
            .setItemsVarargs(
                RepairOptions.checkUpdatesOption,
                RepairOptions.clearDatabaseOption,
                RepairOptions.clearAppDataOption
            ).keepDefaults()
        MoreOptionsNotifier.show(sheet, this)
    }

    /**
     * App újraindítás
     */
    private fun restartApp() {
        // NEW_TASK together with CLEAR_TASK discards the current task, this crash screen included,
        // so the app starts fresh from the splash screen.
        val intent = Intent(this, SplashActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent, TransitionHelper.createOptions(this))
    }

    private fun showErrorDetails() {
        // When the returned text is empty, the subtitle keeps the text set in the layout.
        val errorDetails = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, intent)
        if (errorDetails != "") {
            binding.subtitle.text = errorDetails
            // Lets a long stack trace scroll inside the TextView itself.
            binding.subtitle.movementMethod = ScrollingMovementMethod()
        }
    }

    /**
     * Returns true for the three repair actions, whatever their outcome, and false for any other
     * action.
     */
    override fun onOptionRequired(
        action: RouteDetailsAction, arg: Array<Serializable>?,
    ): Boolean {
        when (action) {
            RouteDetailsAction.REPAIR_APPLICATION_CHECK_UPDATES -> {
                // Opens the update sheet for a fixed identifier string on this activity's fragment
                // manager.
                UpdateChecker.newInstance("hu.hd.jalterix.mav").showSheet(supportFragmentManager)
                return true
            }

            RouteDetailsAction.REPAIR_APPLICATION_CLEAR_DATABASE -> {
                // On success the message is shown first and the restart follows 1500 ms later, so
                // the toast can appear before the task is cleared; on failure only an error is
                // shown and no restart happens.
                if (GtfsDatabaseManager.forceDeleteCached(true, true)) {
                    showMessageRes(R.string.toast_successful_action)

                    // X milliszekundum után újraindítás
                    val delayedHandler = DelayedHandler(this)
                    delayedHandler.postDelayed({ restartAfterDatabaseClear(this) }, 1500)
                } else {
                    showErrorRes(R.string.toast_unsuccessful_action)
                }

                return true
            }

            RouteDetailsAction.REPAIR_APPLICATION_CLEAR_APP_DATA -> {
                // Follows the same pattern as the database branch: a success message, then a
                // restart 1500 ms later, or an error and no restart.
                if (AppDataCleaner.scheduleRestart()) {
                    showMessageRes(R.string.toast_successful_action)

                    // X milliszekundum után újraindítás
                    val delayedHandler = DelayedHandler(this)
                    delayedHandler.postDelayed({ restartAfterAppDataClear(this) }, 1500)
                } else {
                    showErrorRes(R.string.toast_unsuccessful_action)
                }

                return true
            }

            else -> {}
        }

        return false
    }

    /**
     * Both helpers only forward to restartApp.
     */
    companion object {
        private fun restartAfterDatabaseClear(activity: CrashActivity) =
            activity.restartApp()

        private fun restartAfterAppDataClear(activity: CrashActivity) =
            activity.restartApp()
    }
}
