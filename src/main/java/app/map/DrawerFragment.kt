package app.map

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import animation.ViewAnimator
import app.fragment.PagedFragment
import app.runtime.AppConfig
import app.data.GtfsDatabaseManager
import app.dev.DevSettings
import hu.hd.jalterix.app.activity.HomeActivity
import app.menu.MainMenu
import app.menu.MenuItemType
import app.model.route.RegionConfig
import app.preferences.AppPreferences
import app.settings.GtfsConfigSettingsFragment
import sheet.SheetViewModel
import app.ui.binding.DetailScreenBinding
import eu.davidea.flexibleadapter.FlexibleAdapter as ItemListAdapter
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.preferences.model.SettingsInfo
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.expandable.ExpandableLayout
import java.util.Calendar

class DrawerFragment : PagedFragment<HomeActivity, DetailScreenBinding>() {
    // region Handle => Store
    private var currentSettings: SettingsInfo? = null
    // endregion

    // region Handle => Events
    private val settingsListener = object : AppPreferences.SettingsObserver {
        override fun onSettingsChanged(current: SettingsInfo) {
            // check if the ID changed
            if (currentSettings != null && current?.gtfsConfigID != currentSettings?.gtfsConfigID) {
                navigateWithBlock { applyDefaults(it) }
                // reset the stored settings
                currentSettings = null
            }
        }

        private fun applyDefaults(viewModel: SheetViewModel) {
            viewModel.showUpdates()
        }
    }
    // endregion

    // region Handle => Back
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            pager.stepNext(true)
        }
    }
    // endregion

    // region update methods
    private fun updateTitle() {
        val primary = loadPrimaryInfo()
        // The preferences config ID wins, and the settings config ID is only a fallback when the
        // first lookup gives nothing.
        val secondary = primary ?: loadSecondaryInfo()

        if (secondary != null) {
            if (secondary.isNational)
                // National regions show the bare title, while others get the smaller " és térsége"
                // suffix after the bold name.
                binding.tvError.text = buildStyledTitle(secondary.title, "")
            else binding.tvError.text = buildStyledTitle(secondary.title, " és térsége")
        }
        //  fallback => app name
        else {
            val firstText = if (AppConfig.isDevBuild()) "Menet" else resources.getString(R.string.main_text_1)
            val secondLetters = if (AppConfig.isDevBuild()) "Brand" else resources.getString(R.string.main_text_2)
            // Dev builds join the two parts with no space; release builds insert one, so the first
            // span always covers exactly firstText.length characters.
            val fullString = (if (AppConfig.isDevBuild()) firstText else "$firstText ").plus(secondLetters).uppercase()

            val s = SpannableString(fullString)
            s.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_text_1)), 0, firstText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The second color runs from the end of firstText to the end of the string, so any
            // joining space takes the second color.
            s.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_text_2)), firstText.length, fullString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.tvError.text = s
        }
    }

    private fun buildStyledTitle(
        cityName: String, suffix: String
    ): SpannableStringBuilder {
        // create builder
        val builder = SpannableStringBuilder()
        // add town
        builder.append(cityName, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // add text
        builder.append(suffix, RelativeSizeSpan(.75f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return builder
    }
    // endregion

    // region Resolve => City info
    private fun loadPrimaryInfo(): RegionConfig? {
        // load ID
        val id = AppPreferences.getGtfsInfo().configID
        // check if it's not null
        if (id != null)
            // This returns null when no config ID is stored, which lets updateTitle fall back to
            // the settings ID.
            return RegionConfig.findByConfigId(id)
        // finish with null
        return null
    }

    private fun loadSecondaryInfo(): RegionConfig? {
        // load ID
        val id = AppPreferences.getSettingsInfo().gtfsConfigID
        // fetch city information
        return RegionConfig.findByConfigId(id)
    }
    // endregion

    //region Methods => Agency
    private fun openAgency() {
        // Without cached GTFS data this opens Updates instead of Agency.
        runIfAllowed { configureAgency(it) }
    }

    private fun configureAgency(viewModel: SheetViewModel) {
        viewModel.showAgency()
    }
    //endregion

    //region Methods => Coverage
    private fun openCoverage() {
        runIfAllowed { configureCoverage(it) }
    }

    private fun configureCoverage(viewModel: SheetViewModel) {
        viewModel.showCoverage()
    }
    //endregion

    //region Handle => Events
    private fun onConfigHeaderClick(it: View) {
        //  register the click event
        if (binding.elMap.isCollapsed)
            FlowHelper.logClick(FlowHelper.ClickType.H_DRAWER_HEADER_CONFIG_OPENED)
        else FlowHelper.logClick(FlowHelper.ClickType.H_DRAWER_HEADER_CONFIG_CLOSED)
        //  expand/condense the config child view
        toggleConfigPanel()
    }

    private fun onConfigRequested(it: View) {
        // register the click event
        FlowHelper.logClick(FlowHelper.ClickType.H_DRAWER_HEADER_CONFIG_REQUESTED)
        // open the GTFS config
        showGtfsConfig()
    }

    private fun onMainButtonClick(it: View) {
        openHome()
    }
    //endregion

    //region Handle => Gestures
    private fun onVersionTap(timesClicked: Int, view: View) {
        //  check if we passed the max value
        if (timesClicked + 1 == 15) {
            // show the developer menu items
            setMenuAdapter(true)
            // show the config toggler
            val devicon = binding.imgDetail
            devicon.visibility = View.VISIBLE
            // invoke the system vibration
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            // log an event
            FlowHelper.logAction(FlowHelper.ActionType.H_D_DEV_TOOLS_UNLOCKED)
        }
    }
    //endregion

    //region Handle => Menu Items
    private fun setMenuAdapter(handle: Boolean) {
        // Passing true builds the menu including developer items, and the adapter is replaced on
        // every call.
        binding.rvContent.adapter = ItemListAdapter(MainMenu.buildMenu(handle, this::onMenuItemSelected))
    }

    private fun onMenuItemSelected(menuItem: MenuItemType) {
        when (menuItem) {
            //  group => Informations
            MenuItemType.FEEDBACK -> openFeedback()
            MenuItemType.SETTINGS -> openSettings()
            MenuItemType.UPDATES -> openUpdates()
            // group => Methods
            MenuItemType.PLACES -> openPlaces()
            MenuItemType.AGENCY -> openAgency()
            MenuItemType.COVERAGE -> openCoverage()
            // group => About
            MenuItemType.HOW_IT_WORKS -> openHowItWorks()
            MenuItemType.NEWS -> navigateWithBlock { it.showNews() }
            MenuItemType.ABOUT_US -> navigateWithBlock { it.showAboutUs() }
            // incompatible request
            else -> throw RuntimeException("Invalid click request => '${menuItem.name}")
        }
    }

    //region Methods => Feedback
    private fun openFeedback() {
        navigateWithBlock { applyFeedback(it) }
    }

    private fun applyFeedback(viewModel: SheetViewModel) {
        viewModel.showFeedback()
    }
    //endregion

    //region Methods => HowItWorks
    private fun openHowItWorks() {
        navigateWithBlock { applyHowItWorks(it) }
    }

    private fun applyHowItWorks(viewModel: SheetViewModel) {
        viewModel.showHowItWorks()
    }
    //endregion

    //region Methods => Places
    private fun openPlaces() {
        runIfAllowed { applyPlaces(it) }
    }

    private fun applyPlaces(viewModel: SheetViewModel) {
        viewModel.showPlaces(pagingParams = SheetViewModel.PagingParams())
    }
    //endregion

    //region Methods => Home
    private fun openHome() {
        navigateWithBlock { applyHome(it) }
    }

    private fun applyHome(viewModel: SheetViewModel) {
        viewModel.showHome()
    }
    //endregion

    //region Methods => Settings
    private fun openSettings() {
        navigateWithBlock { applySettings(it) }
    }

    private fun applySettings(viewModel: SheetViewModel) {
        viewModel.showSettings()
    }
    //endregion

    //region Methods => Updates
    private fun openUpdates() {
        navigateWithBlock { applyUpdates(it) }
    }

    private fun applyUpdates(viewModel: SheetViewModel) {
        viewModel.showUpdates()
    }
    //endregion

    //region Methods => GTFS Config
    private fun showGtfsConfig() {
        // check if the proccess is running
        if (GtfsDatabaseWorker.isDownloadRunning())
            showInfo(R.string.error_async_task_running)
        else {
            //  store current settings
            currentSettings = AppPreferences.getSettingsInfo()
            // draw the config screen
            GtfsConfigSettingsFragment().show(childFragmentManager, "SettingsGtfsConfig")
            // close the expandable
            binding.elMap.collapse(true)
        }
    }
    //endregion

    //region Handle => Navigation
    private fun runIfAllowed(block: (SheetViewModel) -> Unit) {
        // check if we have cached data
        if (!GtfsDatabaseManager.hasCachedGtfs()) openUpdates()
        // navigate
        else navigateWithBlock(block)
    }

    private fun navigateWithBlock(block: (SheetViewModel) -> Unit) {
        // ignore while the pager is moving
        if (pager.isNotIdle) return
        // disable paging
        pager.setPagingEnabled(false)
        // close the drawer
        pager.moveHere(1, true)
        // process the preparation
        block(hostActivity().getSecondPage().bottomSheet)
    }
    //endregion

    //region Handle => Evaluation
    private fun onVersionLongClick(it: View): Boolean {
        // set the version name
        showMessage("4.0.1_stabile - ${DevSettings.statusText()}")
        // break here
        return true
    }
    //endregion

    //region Handle => Expansions
    private fun toggleConfigPanel() {
        // invoke the system vibration
        binding.elMap.performHapticFeedback(
            HapticFeedbackConstants.LONG_PRESS
        )
        // toggle the config panel
        binding.elMap.toggle()
    }
    //endregion

    //region Handle => Create
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        setBinding(DetailScreenBinding.inflate(inflater, container, false))

        backPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)

        //  setup the tray icon animation
        ViewAnimator.attach(binding.imgDetail)
        //  calculate the top region
        val toolbar = binding.cardContent
        // This keeps the existing layout params and only changes the top margin, then assigns them
        // back so the new margin is applied.
        val cp = (toolbar.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = topInset() + resources.getDimensionPixelSize(R.dimen.spacer_normal)
        }
        toolbar.layoutParams = cp
        //  update the UI
        updateTitle()
        //  set events to UI
        binding.tvCount.text = "4.0.1"
        // The year is read from the device clock each time the view is created.
        binding.tvLoading.text = "${Calendar.getInstance().get(Calendar.YEAR)}\n${resources.getString(R.string.main_info)}"

        setMenuAdapter(AppConfig.isDevBuild())
        binding.rvContent.apply {
            layoutManager = LinearLayoutManager(this@DrawerFragment.context)
            isNestedScrollingEnabled = false
        }
        //  evaluation events
        binding.tvLoading.setOnLongClickListener { onVersionLongClick(it) }
        binding.rlLoading.setOnLongClickListener { onVersionLongClick(it) }
        //  header events
        binding.imgDetail.setOnClickListener { onConfigHeaderClick(it) }
        binding.tvTitle.setOnClickListener { onConfigRequested(it) }
        binding.tvLoading.setOnClickListener { onMainButtonClick(it) }

        binding.imgDetail.visibility =
            (if (AppConfig.isDevBuild()) View.VISIBLE else View.GONE)
        //  expandable view events
        binding.elMap.setOnExpansionUpdateListener(
            object : ExpandableLayout.OnExpansionUpdateListener {
                override fun onExpansionUpdate(
                    expansionFraction: Float, state: ExpandableLayout.ExpansionState
                ) {
                    // The toggler rotates from 0 to 90 degrees as the panel expands, for example
                    // 45 degrees at half expansion.
                    binding.imgDetail.rotation = expansionFraction * 90
                }
            }
        )

        //  dev setup => unlocked after 15 taps
        var devToolsTimesClicked = 0
        binding.imgLoading.setOnClickListener {
            onVersionTap(devToolsTimesClicked, it)
            // increment the count
            devToolsTimesClicked += 1
        }
        //  return the parent
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    //endregion

    //region Handle => Pause
    override fun onPause() {
        binding.nestedScroll.tryScrollToTop()

        // The listener is removed while the page is paused and added again in onResume, so
        // settings changes are handled only while it is in the foreground.
        AppPreferences.unregister(settingsListener)

        backCallback.isEnabled = false
        super.onPause()
    }
    //endregion

    //region Handle => Resume
    override fun onResume() {
        super.onResume()

        backCallback.isEnabled = true
        // The listener is registered before the title refresh, so the title reflects settings
        // changed while the page was paused.
        AppPreferences.register(settingsListener)
        //  update the screen
        updateTitle()
    }
    //endregion

    //region Handle => Constants
    override val pageIndex: Int = 0
    override fun getPagerHostType(): Int = 2
    override val pagerId: Int
        get() = R.id.activity_solarNetworkVisualizer_secondaryPager
    override fun screenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.F_H_DRAWER
    fun isPersistent(): Boolean = true

    fun sizeFactor(): Float = 1f
    //endregion
}
