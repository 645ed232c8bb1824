/*
 * Shows the current preference values on a list of cards and opens a sheet or dialog to edit each
 * one. Every refresh goes through bindSettings, which takes a SettingsInfo, writes each value into
 * its text or icon view and attaches the shared click handler to the cards. bindSettings runs on
 * resume, on pull-to-refresh and on each AppPreferences change notification. The activity
 * subscribes to those notifications in onStart and unsubscribes in onStop, so edits made in the
 * sheets show up while it is visible. Cards that act on the GTFS database are gated by
 * runWhenAllowed, which refuses while the database worker is downloading.
 */
package hu.hd.jalterix.app.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import app.ui.base2.BaseActivity
import app.details.BottomSheet
import app.maps.ClipboardHelper
import com.google.firebase.installations.FirebaseInstallations
import app.runtime.AppConfig
import app.ui.binding.DetailBinding
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.preferences.model.SettingsInfo
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.report.FlowHelper
import app.settings2.ArchiveFormat
import app.settings2.NetworkType
import app.settings2.Period
import app.preferences.AppPreferences
import app.model.route.RegionConfig
import app.settings.AnalyticsSettingsFragment
import app.settings.DownloadConnectionSettingsFragment
import app.settings.DownloadFormatSettingsFragment
import app.settings.GtfsConfigSettingsFragment
import app.settings.HomePageSettingsFragment
import app.settings.MapCameraUxSettingsFragment
import app.settings.NearbyStopCountSettingsFragment
import app.settings.NearbyStopDistanceSettingsFragment
import app.settings.PersonalizedAdsSheet
import app.settings.RotatedDialogsSheet
import app.settings.StorageCheckSheet
import app.settings.TimetablePeriodSheet

class SettingsActivity : BaseActivity<DetailBinding>(), AppPreferences.SettingsObserver {

    companion object {}


    //region ============== BINDING
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val theBinding = DetailBinding.inflate(this.layoutInflater)
        setBinding(theBinding)
        setContentView(binding.root)

        binding.refreshLayout.setColorSchemeColors(
            resources.getColor(R.color.screen_background_gray_accent_1),
            resources.getColor(R.color.screen_background_gray_accent_0),
            resources.getColor(R.color.screen_background_white_accent_0)
        )
        // Pull-to-refresh only re-reads the stored preferences; bindSettings itself stops the
        // spinner when it finishes.
        binding.refreshLayout.setOnRefreshListener { bindSettings() }

        setToolbarColor(resolveAttr(R.attr.backgroundColorSecond))
        setDisplayOptions(1)
        setupToolbarTitleRes(true, R.string.settings_title)


        // A long press makes every view in the layout visible, including cards that onCreate hid,
        // such as card6 outside debug mode.
        binding.text12.setOnLongClickListener(::showAllViews)

        // The installation id arrives asynchronously. Until the success callback runs, text8 keeps
        // its layout text, and if the call fails, nothing replaces it.
        FirebaseInstallations.getInstance().id.addOnSuccessListener { installationId -> showInstallationId(installationId) }
        // Copies whatever text8 currently shows, so a tap before the id arrives copies the layout
        // text.
        binding.text8.setOnClickListener(::copyInstallationId)

        // card6 opens the GTFS config sheet and is shown only when AppConfig.isDebugMode is set.
        binding.card6.visibility = if (AppConfig.isDebugMode) View.VISIBLE else View.GONE
    }

    /**
     * The default argument reads the stored preferences; onSettingsChanged passes the notified
     * SettingsInfo instead.
     */
    private fun bindSettings(settingsInfo: SettingsInfo = AppPreferences.settingsInfo) {
        binding.text17.text = getYesNoText(settingsInfo.usePersonalizedAds)

        binding.text1.text = getOnOffText(settingsInfo.analyticsEnabled)

        binding.text11.text = getOnOffText(settingsInfo.rotatedDialogs)

        binding.text10.text = getOnOffText(settingsInfo.mapCameraUx)

        // Shows "n/a" when the stored config id matches no RegionConfig.
        binding.text6.text = findStopGroup(settingsInfo.gtfsConfigID)?.title ?: "n/a"

        binding.text7.text = getStopCountText(settingsInfo.gtfsDownloadTimetablePeriod)

        // Both connection helpers use !! on NetworkType.findById, so the stored connection id must
        // match a NetworkType or binding throws.
        binding.icon1.setImageResource(getConnectionTypeIcon(settingsInfo.enabledDownloadConnection))
        binding.text3.text = getConnectionTypeName(settingsInfo.enabledDownloadConnection)

        binding.text2.text = settingsInfo.gtfsDownloadFormat.formatSettingValue()

        binding.text16.text = getYesNoText(settingsInfo.storageCheck)

        // Ends the refresh animation only when this bind was triggered by a pull, leaving other
        // binds untouched.
        if (binding.refreshLayout.isRefreshing) {
            binding.refreshLayout.setRefreshing(false, true)
        }

        // Setting a listener replaces the previous one, so calling bindSettings repeatedly does
        // not stack click handlers.
        binding.card1.setOnClickListener(::onSettingClick)
        binding.card15.setOnClickListener(::onSettingClick)
        binding.card11.setOnClickListener(::onSettingClick)
        binding.card10.setOnClickListener(::onSettingClick)
        binding.card9.setOnClickListener(::onSettingClick)
        binding.card8.setOnClickListener(::onSettingClick)
        binding.card13.setOnClickListener(::onSettingClick)
        binding.card12.setOnClickListener(::onSettingClick)
        binding.card6.setOnClickListener(::onSettingClick)
        binding.card7.setOnClickListener(::onSettingClick)
        binding.card3.setOnClickListener(::onSettingClick)
        binding.card2.setOnClickListener(::onSettingClick)
        binding.card14.setOnClickListener(::onSettingClick)
        binding.card5.setOnClickListener(::onSettingClick)
    }

    private fun getYesNoText(value: Boolean): String {
        return getString(if (value) R.string.text_yes else R.string.text_no)
    }

    private fun getOnOffText(value: Boolean): String {
        return getString(if (value) R.string.text_on else R.string.text_off)
    }


    /**
     * Unknown stored values fall back to Period.P_MAX through defaultMaxCount. P_MAX shows the
     * "all" text. Any other period shows its number followed by the lowercased days string; for
     * example, a period of 14 gives "14 " plus that string.
     */
    private fun getStopCountText(timetablePeriod: Int): String {
        val period = Period.findOrElse(timetablePeriod, ::defaultMaxCount)
        if (Period.P_MAX == period) {
            return getString(R.string.text_timetable_period_all)
        }

        return "${period.period} ${getString(R.string.text_timetable_period_days).lowercase()}"
    }

    @Suppress("FunctionOnlyReturningConstant")
    private fun defaultMaxCount(): Period {
        return Period.P_MAX
    }

    private fun findStopGroup(stopGroupID: String): RegionConfig? {
        return RegionConfig.findByConfigId(stopGroupID)
    }

    private fun getConnectionTypeName(selectedConnection: Int): String {
        val networkType = NetworkType.findById(selectedConnection)!!
        return networkType.baseName
    }

    @DrawableRes
    private fun getConnectionTypeIcon(selectedConnection: Int): Int {
        val networkType = NetworkType.findById(selectedConnection)!!
        return networkType.iconRes
    }

    /**
     * Dispatches on the clicked card's id. The first five branches touch the GTFS download or
     * database and go through runWhenAllowed; the remaining branches open their sheet directly.
     * Each sheet is shown through supportFragmentManager with a string tag.
     */
    private fun onSettingClick(view: View) {
        when (view.id) {
            R.id.card6 -> {
                runWhenAllowed(::gtfsConfigAction)
            }

            R.id.card2 -> {
                runWhenAllowed(::downloadFormatAction)
            }

            R.id.card14 -> {
                runWhenAllowed(::storageCheckAction)
            }

            R.id.card5 -> {
                runWhenAllowed(::deleteGtfsAction)
            }

            R.id.card3 -> {
                runWhenAllowed(::connectionTypeAction)
            }

            R.id.card15 -> {
                PersonalizedAdsSheet()
                    .show(supportFragmentManager, "SettingsUsePersonalizedAds")
            }

            R.id.card8 -> {
                NearbyStopDistanceSettingsFragment()
                    .show(supportFragmentManager, "SettingsNearbyStopsDistance")
            }

            R.id.card11 -> {
                NearbyStopCountSettingsFragment()
                    .show(supportFragmentManager, "SettingsNearbyStopsCount")
            }

            R.id.card1 -> {
                AnalyticsSettingsFragment()
                    .show(supportFragmentManager, "SettingsAnalyticsEnabled")
            }

            R.id.card7 -> {
                TimetablePeriodSheet()
                    .show(supportFragmentManager, "SettingsTimetablePeriod")
            }

            R.id.card10 -> {
                RotatedDialogsSheet()
                    .show(supportFragmentManager, "SettingsRotatedDialogs")
            }

            R.id.card12 -> {
                HomePageSettingsFragment()
                    .show(supportFragmentManager, "SettingsHomePage")
            }

            R.id.card9 -> {
                MapCameraUxSettingsFragment()
                    .show(supportFragmentManager, "SettingsUsePersonalizedAds")
            }
        }
    }

    // GTFS related settings are locked while the database worker is running
    private fun runWhenAllowed(block: () -> Unit) {
        // The lock is checked once, when the card is tapped; the opened sheet or dialog is not
        // re-checked afterwards.
        if (GtfsDatabaseWorker.isDownloadRunning()) {
            showMessageRes(R.string.text_gtfs_error_start_locked)
            return
        }

        block()
    }

    private fun gtfsConfigAction() {
        GtfsConfigSettingsFragment().show(supportFragmentManager, "SettingsGtfsConfig")
    }

    private fun connectionTypeAction() {
        DownloadConnectionSettingsFragment().show(supportFragmentManager, "SettingsEnabledConnectionType")
    }

    private fun downloadFormatAction() {
        DownloadFormatSettingsFragment().show(supportFragmentManager, "SettingsDownloadFormat")
    }

    private fun storageCheckAction() {
        StorageCheckSheet().show(supportFragmentManager, "SettingsStorageCheck")
    }

    private fun deleteGtfsAction() {
        showDeleteGtfsDialog()
    }


    private fun showDeleteGtfsDialog() {
        // Asks for confirmation before deleting. Only the positive button runs the deletion; the
        // cancel text is "no".
        BottomSheet.BottomSheetBuilder(FlowHelper.ScreenContent.BS_FORCE_DELETE_GTFS)
            .setTitle(R.string.text_delete_gtfs)
            .setMessage(R.string.text_delete_gtfs_description)
            .setNote(R.string.text_delete_gtfs_note)
            .setCancelText(R.string.text_no)
            .setPositiveButton(R.string.text_yes, object : BottomSheet.BottomSheetBuilder.BottomSheetListener {
                override fun onClick(bottomSheet: BottomSheet) {
                    GtfsDatabaseReader.isCacheInitialized()
                    // forceDeleteCached reports success as a Boolean. True shows the success
                    // message and returns early; false falls through to the error message.
                    val result = GtfsDatabaseManager.forceDeleteCached(userAction = true)
                    if (result) {
                        showMessageRes(R.string.text_delete_gtfs_ok)
                        return
                    }

                    showErrorRes(R.string.text_delete_gtfs_error)
                }
            })
            .show(this)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun showAllViews(view: View): Boolean {
        // Returns true to consume the long press, so no ordinary click follows it.
        makeAllVisible(binding.root)
        return true
    }

    private fun copyInstallationId(view: View) {
        // The "copied" message appears only when ClipboardHelper reports that the copy succeeded.
        if (ClipboardHelper.copyToClipboard(view.context, getString(R.string.text_installation_id), binding.text8.text.toString())) {
            showMessageRes(R.string.text_installation_id_copied)
        }
    }

    private fun showInstallationId(installationId: String) {
        binding.text8.text = installationId
    }

    /**
     * Walks the hierarchy depth-first, making each child visible after its own subtree has been
     * handled. The root passed in is not itself changed.
     */
    private fun makeAllVisible(viewGroup: ViewGroup) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) {
                makeAllVisible(child)
            }

            child.visibility = View.VISIBLE
        }
    }

    private fun String.formatSettingValue(): String {
        // Normalizes the stored format string through an ArchiveFormat lookup by extension and
        // shows the matched format's extension.
        return ArchiveFormat.findByExtension(this).extension
    }
//endregion ============== BINDING


    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.PA_SETTINGS
    }


    //region ============== TOOLBAR
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow behaves like the back key; other items go to the base class.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
//endregion ============== TOOLBAR

//region ============== OBSERVABLE
    override fun onResume() {
        super.onResume()

        // Rebinds on every resume, because changes made while the activity was stopped arrived
        // after it unsubscribed.
        bindSettings()
    }

    override fun onStart() {
        super.onStart()

        // Subscription is paired with the unsubscribe in onStop, so notifications only reach this
        // activity between onStart and onStop.
        AppPreferences.subscribe(this)
    }

    override fun onStop() {
        AppPreferences.unsubscribe(this)
        super.onStop()
    }

    override fun onSettingsChanged(settingsInfo: SettingsInfo) {
        // Called by AppPreferences with the new values, which are bound directly rather than
        // re-read.
        bindSettings(settingsInfo)
    }
    //endregion ============== OBSERVABLE
}
