/*
 * Shows one route's details on three swipeable pages, under a collapsing header that names the
 * route, the chosen stop and where the trip heads. A RouteProvider holds the request and its
 * result. onCreate restores the provider from saved state or intent extras, or creates and starts
 * a new one, before the binding is set, because initViews reads it. Between onStart and onStop the
 * activity is registered with the provider, and onDepartureSelected redraws the header from what
 * the provider sends. Actions picked from the share menu or the marker sheets come back through
 * onOptionRequired, which can open a date picker limited to the route's service dates, refresh,
 * pick a nearby stop or request trip details; those details arrive in onTripReady.
 */
package hu.hd.jalterix.app.activity.main

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.collection.ArrayMap
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import animation.ViewAnimator
import app.ui.base.BaseAppBarFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.ui.binding.MainBinding
import app.device.AndroidVersion
import app.details.MenuSheet
import app.details.RouteDetailsSheet
import app.details.RouteDetailsFragment as TripDetailsSheet
import app.location.EventBus
import routedetails.BaseRouteDetailsFragment
import helper.ActivityHelper
import app.helper.SwipeRefreshHelper
import app.helper.FabHelper
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.appbar.CustomAppBarLayout
import hu.hd.jalterix.view.fab.AutoIconSizeFloatingActionButton
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import ui.callback.RouteRequestListener
import ui.callback.StopSearchListener
import app.receivers.GpsProviderReceiver
import app.crash.CrashReporter
import app.gtfs.TripDetailsManager
import app.routedetails.RouteMarkerActions
import app.items.ItemBuilder
import app.timetable.GroupedStop
import app.timetable.StopTime
import app.timetable.Direction
import app.timetable.StopAsPayload
import app.notifier.MoreOptionsNotifier
import sdk.provider.PermissionHelper
import app.route.provider.RouteProvider
import config.RouteConfig
import app.model.holder.DetailHolder
import app.device2.OrientationInfo
import state.LoadState
import tabs.RouteDetailsFragment
import routedetail.RouteDetailsFragment2
import routedetail.RouteDetailsMapFragment
import app.model.route.RouteDetailsAction
import app.model.route.RouteType
import app.model.route.VehicleGroup
import app.maps.DateUtils

class RouteDetailsActivity : BaseAppBarFragment<MainBinding>(), RouteRequestListener, SwipeRefreshLayout.OnRefreshListener, RouteProvider.StopSelectionListener, StopSearchListener, TripDetailsManager.TripListener {

    /**
     * Set in initProvider during onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var provider: RouteProvider

    /**
     * Each page fragment first asks findFragment for an existing fragment at its position, and a
     * new one is made only when that returns null, so a recreated screen reuses what the fragment
     * manager restored.
     */
    private val firstTabFragment: RouteDetailsFragment by lazy { createFirstTabFragment(this) }
    private val secondTabFragment: RouteDetailsFragment2 by lazy { createSecondTabFragment(this) }
    private val thirdTabFragment: RouteDetailsMapFragment by lazy { createThirdTabFragment(this) }

    /**
     * Lazy because it reads binding.refreshLayout, which exists only after setBinding in onCreate;
     * it is first touched in onStart.
     */
    val swipeRefreshHelper: SwipeRefreshHelper by lazy { createSwipeRefreshHelper(this) }

    /** Hands fab clicks to the page shown; the pages subscribe while started. */
    val observable: FabHelper by lazy { FabHelper.attach(this) }
    val activityHelper: ActivityHelper by lazy { createActivityHelper(this) }

    /**
     * Looks up the fragment at the pager's current index; the non-null assertion throws when
     * findFragment returns null for that index.
     */
    private val currentPageFragment: BaseRouteDetailsFragment<*>
        get() = findFragment(currentPageIndex, BaseRouteDetailsFragment::class)!!

    private val currentPageIndex: Int
        get() = binding.viewPager.currentItem

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.PA_ROUTE_DETAILS

    /**
     * Rebuilds the list on each call. The date item comes from one shared builder, so every call
     * overwrites its icon text with the config's day of month and its message with the label, a
     * colon and the lowercased simple date, then builds it. The other three items are built once
     * and reused. Needs provider.config to be non-null.
     */
    private fun buildSharingItems(): MutableList<ItemBuilder> {
        val config = provider.config
        val sharing = resources.getString(2132018114)
        val dateString = "$sharing: " + config!!.simpleDate.lowercase(Locale.getDefault())
        val items = mutableListOf<ItemBuilder>()
        items += ToolbarActions.dateSelectorItem
            .setIconText(config.dayOfMonth.toString())
            .setMessage(dateString)
            .build()
        items += ToolbarActions.nearbyStopItem
        items += ToolbarActions.jumpToOwnPositionItem
        items += ToolbarActions.refreshItem
        return items
    }

    /**
     * Used on the first page: finishing also kills the provider, through finish. While the pager's
     * back callback is added later, the dispatcher calls that one first, because the most recently
     * added enabled callback wins.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    /**
     * Restores the provider from the arguments or the intent, or creates a new one.
     * Returns true when a new provider was created.
     */
    private fun initProvider(): Boolean {
        // Null bundles are dropped, and saved state comes before the intent extras in the list
        // passed on.
        val extras = listOfNotNull(savedState, intent.extras).toTypedArray()
        val savedInstance = RouteProvider.restoreFromBundles(*extras)
        if (savedInstance != null) {
            provider = savedInstance
            applyTheme(this)
            return false
        } else {
            provider = RouteProvider.newInstance()
            // If no RouteConfig can be read, the new provider is left uninitialised and no theme
            // is applied, yet true is still returned, so onCreate calls startDefault.
            RouteConfig.fromBundle(*extras)
                ?.let {
                    provider.initialize(it)
                    applyTheme(this)
                }
            return true
        }
    }

    /**
     * The theme always comes from the fixed default route type, not from the request's route; the
     * theme color is applied after it.
     */
    private fun applyTheme(activity: RouteDetailsActivity) {
        activity.setTheme(defaultRouteType.colorRes)
        activity.setThemeColor(activity.themeColor)
    }

    override fun initViews() {

        super.initViews()

        // Sets up fab and header image animations, then sizes the fab for the current window mode.
        ViewAnimator.animateFab(binding.fab)
        ViewAnimator.animateViews(views = arrayOf<View>(binding.secondImage, binding.thirdImage))
        AutoIconSizeFloatingActionButton.checkSizeForMultiWindowOrPicutreInPictureMode(binding.fab, this)

        // The fab is shown only when the app bar is fully expanded and hidden when it is fully
        // collapsed; other states leave it as it is.
        appBarLayout.setOnStateChangeListener { newState ->
            onAppBarStateChanged(this, newState)
        }

        setSupportActionBar(binding.toolbar)

        // The up arrow drawable is mutated before it is tinted white, so the tint does not spread
        // to other users of the same drawable.
        supportActionBar!!.apply {
            title = ""
            val upArrow = resources
                .getDrawable(2131231144)
                .mutate()
            upArrow.setColorFilter(resources.getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP)
            setHomeAsUpIndicator(upArrow)
            setDisplayHomeAsUpEnabled(true)
        }

        // Always three pages. createFragment hands out the lazy instances, so each position always
        // gets the same fragment object.
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {

            override fun getItemCount(): Int {
                return 3
            }

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> firstTabFragment
                    1 -> secondTabFragment
                    2 -> thirdTabFragment
                    else -> throw RuntimeException("Invalid position request => $position")
                }
            }
        }
        // A limit of 3 covers every page, so once all pages are built none is destroyed when it
        // goes off screen.
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {

            // While a page other than the first is shown, back returns to the first page
            private val backCallback = ViewPagerBackCallback(this@RouteDetailsActivity)

            // Pull-to-refresh is turned off while the pager is being dragged or settling, so a
            // diagonal swipe does not start a refresh. If a refresh is already running it stays
            // enabled, and it is turned back on once the pager is idle.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    binding.refreshLayout.isEnabled = true
                } else {
                    if (!binding.refreshLayout.isRefreshing) {
                        binding.refreshLayout.isEnabled = false
                    }
                }
            }

            // Page 0 turns pull-to-back on and removes the back callback. Pages 1 and 2 turn it
            // off and add the callback, so back returns to page 0; page 2 also expands the app bar
            // first.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        onMainPageSelected()
                        backCallback.remove()
                    }
                    1 -> {
                        onDetailPageSelected()
                        onBackPressedDispatcher.addCallback(backCallback)
                    }
                    2 -> {
                        appBarLayout.expandAppBar(true, true)
                        onDetailPageSelected()
                        onBackPressedDispatcher.addCallback(backCallback)
                    }
                }

                // currentItem already equals position here, so the fab icon is taken from the page
                // just selected.
                binding.fab.setImageResource(currentPageFragment.getFabImageResId())
            }
        })
        // attach rebuilds the tabs from the adapter, which is why icons and texts are set on the
        // tabs afterwards.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            onTabConfigured(tab, position)
        }.attach()
        binding.tabLayout.getTabAt(0)?.apply {
            setCustomView(null)
            setIcon(2131231206)
            setText(2132017493)
        }
        binding.tabLayout.getTabAt(1)?.apply {
            setCustomView(null)
            setIcon(2131231207)
            setText(2132017494)
        }
        binding.tabLayout.getTabAt(2)?.apply {
            setCustomView(null)
            setIcon(2131231205)
            setText(2132017492)
        }
        // Tells the page that is now current, through currentPageFragment, that the request has
        // finished.
        binding.tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentPageFragment.onRequestFinished()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Starts on the first page without animation.
        binding.viewPager.setCurrentItem(0, false)

        // A restored provider that already holds a config draws the header at once from its
        // existing result, with fromService set to false; requireResult throws if there is no
        // result.
        if (provider.hasConfig()) {
            onDepartureSelected(provider.config!!, provider.requireResult(), provider.requireResult().payload, false)
        }

        binding.refreshLayout.setColorSchemeColors(getAttributeColor(2130968828), themeColor)
        binding.secondImage.setOnClickListener { showShareMenu(it) }
        binding.thirdImage.setOnClickListener { onDirectionStepperClicked(it) }
        binding.firstImage.setOnClickListener { showStopSelector(it) }
        binding.firstCard.setOnClickListener { showStopSelector(it) }
        binding.firstCard.setOnLongClickListener { showStopMenu(it) }
        binding.secondCard.setOnLongClickListener { showStopMenu(it) }
    }

    /**
     * The tag holds the providerId, so sheets for different providers get different tags.
     */
    private fun showStopSelector(view: View) {
        RouteDetailsSheet.createInstance().show(supportFragmentManager, "STOP_SELCETOR" +provider.providerId)
    }

    /**
     * Ignored while the provider is busy. Otherwise each tap turns the icon a further 270 degrees
     * over 600 ms, and the provider steps to its next direction.
     */
    private fun onDirectionStepperClicked(view: View) {
        if (provider.isBusy) return

        binding.thirdImage.animate().setDuration(600)
            .rotation(binding.thirdImage.rotation + 270)
            .start()

        provider.stepNext()
    }

    /**
     * The title is the short name when the route has one, or else the long name. The footer and
     * subtitle are the display names of the route type and its subtype.
     */
    private fun showShareMenu(view: View) {

        val route = provider.requireConfig().route
        val footer = resources.getString(route.routeType.typeNameRes)
        val sub = resources.getString(route.subType.typeNameRes)

        val builder = MenuSheet.DefaultBuilder()
        builder.setTitle(if (route.hasShortName) route.shortName else route.longName)
        builder.setFooter(footer)
        builder.setIconRes(route.routeType.iconRes)
        builder.keepDefaults()
        builder.setSubTitle(sub)
        builder.setMessage(route.longName)
        builder.setItems(buildSharingItems())

        MoreOptionsNotifier.show(
            builder,
            this@RouteDetailsActivity
        )
    }

    /**
     * A long press on the first card targets the chosen stop and one on the second card targets
     * the last stop of the direction; both use the direction's stopSetId. The long click is
     * consumed only when a payload was built, and chosenStop must not be null.
     */
    private fun showStopMenu(view: View): Boolean {
        val direction = provider.config!!.selectedDirection
        val payload = when (view.id) {
            R.id.firstCard -> {
                StopAsPayload(direction.stopSetId, direction.chosenStop!!.index)
            }
            R.id.secondCard -> {
                StopAsPayload(direction.stopSetId, direction.lastStop.index)
            }
            else -> null
        }
        return if (payload != null) {
            RouteMarkerActions.showMarkerSheet(provider, payload, this)
            true
        } else {
            false
        }
    }

    /**
     * Compares the picked day with the config date as integers. A different day is tracked and
     * starts a date selection on the provider. The same day only shows a message, which differs
     * depending on whether the config date is today.
     */
    private val onDateSelectedclick: (Long?) -> Unit = {
        val selectedDate = DateUtils.getDateByTimestampt("", it!!)

        if (provider.requireConfig().date.toInt() != selectedDate.toInt()) {
            FlowHelper.trackAction(FlowHelper.ActionType.RD_DATE_SELECTED)
            provider.startDateSelection(selectedDate.toInt())
        } else {
            if (provider.requireConfig().isToday()) {
                showMessageRes(2132017437)
            } else {
                showMessageRes(2132017436)
            }
        }
    }

    /**
     * Result codes 2 to 7 each show their own error; any other code shows nothing.
     */
    override fun onStopSearchResult(result: Int, newStopSetID: Int, selectedStop: GroupedStop?, requestCode: Int) {
        when (result) {
            2 -> showErrorRes(2132017552)
            3 -> showErrorRes(2132017550)
            4 -> showErrorRes(2132017551)
            5 -> showErrorRes(2132017549)
            6 -> showErrorRes(2132017577)
            7 -> showErrorRes(2132017561)
        }
    }

    /**
     * Once loading finishes, the spinner stops after a 450 ms delay.
     */
    override fun onRequestStateChanged(request: RouteConfig, state: LoadState) {
        if (LoadState.FINISHED == state) {
            swipeRefreshLayout.stopRefreshing(450)
        }
    }

    override fun onDepartureSelected(request: RouteConfig, departureResponse: DetailHolder, nextDeparture: StopTime?, fromService: Boolean) {
        // When the response carries an error, only that error is shown and the header is left as
        // it was.
        if (departureResponse.hasReference) {
            showErrorRes(departureResponse.reference!!.errorRes)
            return
        }

        // The direction stepper is visible only when the request has a next direction.
        binding.thirdImage.isVisible = request.hasNextDirection()

        val newTitle = request.route.shortName
        // Fonts and title are set only when the title is missing or differs from the route's short
        // name, so an unchanged title is not reset.
        if (collapsingToolbarLayout.title == null || collapsingToolbarLayout.title != newTitle) {
            collapsingToolbarLayout.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, 2131296263))
            collapsingToolbarLayout.setExpandedTitleTypeface(ResourcesCompat.getFont(this, 2131296263))
            collapsingToolbarLayout.title = newTitle
        }

        binding.footerText.text = request.route.longName

        // Both flags come from the selected stop. The special case below applies when the stop is
        // in the terminal group but not in the start group.
        val isSameStopGroup = request.selectedStop.isStartStopGroup
        val isFinalStopGroup = request.selectedStop.isTerminalStopGroup

        val parent = request.selectedParentDirection
        val stop = request.selectedStop
        val stopPlace = stop.placeParent
        val parentPlace = parent.toPlaceParent

        // A subtitle is used when the stop's place parent and the direction's place parent have
        // different ids.
        val showSubtitle = stopPlace.id != parentPlace.id
        // In the terminal case the first line shows a fixed string. Otherwise it shows the stop
        // name, with the place name and ", " put in front when there is a subtitle and the stop
        // name does not already contain the place name; place "X" and stop "Y" give "X, Y".
        if (isFinalStopGroup && !isSameStopGroup) {
            binding.firstText.setTextResourceDelayed(2132018522, 75)
        } else {
            binding.firstText.animateTextDelayed(
                if (showSubtitle && !stop.stopName.contains(stopPlace.name))
                    stopPlace.name + ", " + stop.stopName
                else
                    request.selectedStop.stopName, 75
            )
        }

        // Without a subtitle the name is the direction's headsign, or the last stop's name when
        // the headsign is null. A space and a lowercased resource word follow, except in the
        // terminal case, where the text ends with the space.
        val stopNameText = if (showSubtitle) parentPlace.name
            else request.selectedDirection.headsign ?: request.selectedDirection.lastStop.stopName
        val text = stopNameText + " " +
                (if (isFinalStopGroup && !isSameStopGroup) ""
                    else resources.getString(2132018540).lowercase())

        // The first color covers the name and the second runs from just past the space to the end.
        // For name "Abc" and suffix "xy", the text "Abc xy" has spans 0..3 and 4..6; in the
        // terminal case "Abc " gives an empty second span of 4..4.
        binding.secondText.animateTextDelayed(
            SpannableString(text).apply {
                setSpan(
                    ForegroundColorSpan(resources.getColor(2131099830)),
                    0, stopNameText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(resources.getColor(2131099837)),
                    stopNameText.length + 1, text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }, 75
        )
    }

    /**
     * Only handler type 1 reacts, by expanding the app bar when it is not already expanded.
     */
    override fun onStopSelected(direction: Direction, directionType: VehicleGroup, stop: GroupedStop?, handlerType: Int) {
        if (1 == handlerType && CustomAppBarLayout.State.EXPANDED != appBarLayout.currentState) {
            expandAppBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The provider must exist before the binding is set, because initViews reads it.
        val isNewProvider = initProvider()

        onBackPressedDispatcher.addCallback(backPressedCallback)

        setBinding(MainBinding.inflate(layoutInflater))
        setContentView(binding.root)

        // Starts loading only for a new provider or one without a result, and never while it is
        // busy. If starting throws, the error is reported and the screen finishes.
        if ((isNewProvider || !provider.hasResult()) && !provider.isBusy) {
            try {
                provider.startDefault()
            } catch (e: Exception) {
                CrashReporter.report(e)
                finish()
            }
        }

        // Location permission is requested on every create.
        PermissionHelper.getRequester().request(this, PermissionHelper.PermissionType.LOCATION)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        AutoIconSizeFloatingActionButton.checkSizeForMultiWindowOrPicutreInPictureMode(binding.fab, isInMultiWindowMode)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        AutoIconSizeFloatingActionButton.checkSizeForMultiWindowOrPicutreInPictureMode(binding.fab, isInPictureInPictureMode)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The provider reads its state back from the same bundle it wrote in onSaveInstanceState.
        provider.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        provider.scheduleRefreshCheck()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The provider writes into outState before the base class saves its own state.
        provider.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Each registration here is undone in onStop, so provider, refresh and trip callbacks
        // reach the activity only while it is started.
        provider.registerListeners()
        provider.addListener(this)
        swipeRefreshHelper.subscribe(this)
        TripDetailsManager.subscribe(this)
    }

    override fun onStop() {
        provider.removeListener(this)
        provider.unregisterListeners()
        swipeRefreshHelper.unsubscribe(this)
        TripDetailsManager.unsubscribe(this)
        super.onStop()
    }

    /**
     * Every path that ends the screen through finish, including the back callback and a failed
     * startDefault, kills the provider first.
     */
    override fun finish() {
        provider.kill()
        super.finish()
    }

    /** Swiping back out of the screen works from the first page; the others keep the swipe. */
    private fun onMainPageSelected() = enablePullToBack()

    private fun onDetailPageSelected() = disablePullToBack()

    private fun onTabConfigured(tab: TabLayout.Tab, position: Int) {
        // Icons and texts are set on the tabs after the mediator is attached
    }

    override fun onRefresh() {
        // Does nothing once the screen is finishing or destroyed, or when the provider has no
        // config or has been killed.
        if (!isDestroyed && !isFinishing && provider.hasConfig() && !provider.isKilled) {
            // A location update is requested only when GPS is enabled; the provider is always
            // refreshed. Either way the spinner is stopped after the delay.
            if (GpsProviderReceiver.isGpsEnabled()) {
                EventBus.requestUpdate(true)
            }
            provider.refresh(true)

            binding.refreshLayout.stopRefreshing(500)
        }
    }

    /**
     * The incoming bottom margin is ignored. It becomes the navigation bar height only on Nougat
     * or later, outside multi-window and in portrait; otherwise it is 0.
     */
    override fun setContentMargins(leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        val nav =
            if (AndroidVersion.isAtLeastNougat() && !isInMultiWindowMode && OrientationInfo.isPortrait)
                navigationBarHeight else 0
        super.setContentMargins(leftMargin, topMargin, rightMargin, nav)
    }

    /**
     * The base handler and then the marker actions get the action first, and this method returns
     * false when either of them takes it. Otherwise it dispatches on id and returns the result of
     * that branch.
     */
    override fun onOptionRequired(id: RouteDetailsAction, payloads: Array<Serializable>?): Boolean {
        if (super.onOptionRequired(id, payloads)) {
            return false
        }

        if (RouteMarkerActions.handleMarkerAction(this, id, payloads)) {
            return false
        }

        return when (id) {
            RouteDetailsAction.ROUTE_DETAILS_MAIN_DATE_SELECTOR -> {
                val route = provider.requireConfig().route
                val serviceDates = route.serviceDates

                // A route without service dates shows a message and no picker.
                if (serviceDates.isNullOrEmpty()) {
                    showMessageRes(2132017572)
                    return true
                }

                // Today as a yyyyMMdd integer in local time, the same form as the service dates.
                val midnight = Calendar.getInstance().time
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val today = dateFormat.format(midnight).toInt()
                // The start is the earliest service date. When that is before today, it becomes
                // the first date in list order that is today or later, or null when there is none.
                // The end is the latest service date.
                var firstServicePeriodDate = serviceDates.minOrNull()
                // A start date in the past is moved to the next service date from today on
                if (firstServicePeriodDate != null && firstServicePeriodDate < today) {
                    firstServicePeriodDate = serviceDates.firstOrNull { it >= today }
                }
                var lastServicePeriodDate = serviceDates.maxOrNull()?.toLong()
                if (firstServicePeriodDate == null && lastServicePeriodDate == null) {
                    showErrorRes(2132017569)
                    return true
                } else {
                    // Both the calendar start and the forward bound sit one day before the start
                    // date, or before the last date when no date from today on was found.
                    val constraintsFirstDate = DateUtils.calendarFromDate(firstServicePeriodDate?.toLong() ?: lastServicePeriodDate!!).apply {
                        add(Calendar.DAY_OF_MONTH, -1)
                    }.timeInMillis

                    lastServicePeriodDate = DateUtils.millisFromDate(lastServicePeriodDate!!)
                    val constraintsBuilder = CalendarConstraints.Builder()
                        .setStart(constraintsFirstDate)
                        .setEnd(lastServicePeriodDate!!)
                        .setValidator(
                            CompositeDateValidator.allOf(
                                listOf(
                                    DateValidatorPointForward.from(constraintsFirstDate),
                                    ServiceDateValidator(serviceDates),
                                    DateValidatorPointBackward.before(lastServicePeriodDate)
                                )
                            )
                        )
                    val constraints = constraintsBuilder.build()

                    // The selection is built on a UTC calendar carrying the request's year, month
                    // and day.
                    val date = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    val requestDate = provider.requireConfig().dateCalendar
                    date.set(requestDate.get(Calendar.YEAR), requestDate.get(Calendar.MONTH), requestDate.get(Calendar.DAY_OF_MONTH))
                    val builder = MaterialDatePicker.Builder
                        .datePicker()
                        .setTheme(2132082700)
                        .setSelection(date.timeInMillis)
                        .setTitleText(2132017440)
                        .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                        .setCalendarConstraints(constraints)

                    val picker = builder.build()
                    picker.addOnPositiveButtonClickListener(onDateSelectedclick)
                    picker.show(supportFragmentManager, "MaterialDatePicker")

                    FlowHelper.trackClick(FlowHelper.ClickType.RD_DATE_SELECTOR)

                    true
                }
            }

            RouteDetailsAction.ROUTE_DETAILS_MAIN_REFRESH -> {
                provider.refresh(true)
                true
            }

            RouteDetailsAction.ROUTE_DETAILS_MAIN_SELECT_NEARBY_STOP -> {
                provider.selectNearbyStop()
                false
            }

            RouteDetailsAction.ROUTE_DETAIL_TRIP_SELECTED -> {
                // The first payload is cast to a TripRequest. Request code 456 is the one
                // onTripReady accepts, and no request is made once the provider is killed.
                val request = payloads!!.firstOrNull() as TripDetailsManager.TripRequest
                if (!provider.isKilled) {
                    TripDetailsManager.request(request, provider.requireConfig(), 456)
                }

                true
            }

            // Taken with no further action.
            RouteDetailsAction.ROUTE_DETAILS_MARKER_SHOW_RELATED_ROUTE_DEPARTURES -> true

            RouteDetailsAction.ROUTE_DETAILS_SHOW_STOP_MENU -> {
                // Returns true only when a stop payload was passed and its marker sheet was
                // opened.
                val stopPayload = payloads!!.firstOrNull() as StopAsPayload?
                if (stopPayload != null) {
                    RouteMarkerActions.showMarkerSheet(provider, stopPayload, this)
                    true
                } else {
                    false
                }
            }

            else -> false
        }
    }

    override fun onTripReady(routeKey: Int, tripID: String, requestCode: Int) {
        // Only replies to request code 456 are handled, and only while the screen is alive. The
        // tag carries the uppercased trip id.
        if (requestCode == 456 && !isDestroyed && !isFinishing) {
            val fragment = TripDetailsSheet.newInstance(provider.providerId, tripID)
            fragment.show(supportFragmentManager, "TRIP_DETAILS_${tripID.uppercase(Locale.getDefault())}")
        }
    }

    companion object {

        /**
         * Supplies the theme applied in applyTheme.
         */
        private val defaultRouteType = RouteType.TRAIN

        private fun createFirstTabFragment(activity: RouteDetailsActivity) = activity.findFragment(0, RouteDetailsFragment::class) ?: RouteDetailsFragment()

        private fun createSecondTabFragment(activity: RouteDetailsActivity) = activity.findFragment(1, RouteDetailsFragment2::class) ?: RouteDetailsFragment2()

        private fun createThirdTabFragment(activity: RouteDetailsActivity) = activity.findFragment(2, RouteDetailsMapFragment::class) ?: RouteDetailsMapFragment()

        private fun createSwipeRefreshHelper(activity: RouteDetailsActivity) = SwipeRefreshHelper(activity.binding.refreshLayout)

        private fun createActivityHelper(activity: RouteDetailsActivity) = ActivityHelper.from(activity)

        /**
         * Called for every app bar state change registered in initViews.
         */
        private fun onAppBarStateChanged(activity: RouteDetailsActivity, newState: CustomAppBarLayout.State) {
            if (CustomAppBarLayout.State.EXPANDED == newState) {
                activity.binding.fab.show()
            } else if (CustomAppBarLayout.State.COLLAPSED == newState) {
                activity.binding.fab.hide()
            }
        }

    }

    /**
     * Allows only the days on which the route runs, caching the result per day.
     */
    private class ServiceDateValidator(private val serviceDates: List<Int>) : CalendarConstraints.DateValidator {

        /**
         * Keys are the picker's millis. The cache is not written into the parcel, so a validator
         * rebuilt from a parcel starts empty.
         */
        private val cache = ArrayMap<Long, Boolean>()

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Formats the day of the millis as a yyyyMMdd integer in UTC, checks whether the service
         * dates contain it, and stores the answer so each day is worked out once.
         */
        override fun isValid(date: Long): Boolean {
            return cache[date] ?: run {
                val compressedDate = SimpleDateFormat("yyyyMMdd")
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .format(DateUtils.calendarFromMillis(date).time)
                    .toInt()

                return serviceDates
                    .contains(compressedDate)
                    .also { cache[date] = it }
            }
        }

        /**
         * Writes the count first and then each date; createFromParcel reads them back in the same
         * order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(serviceDates.size)
            serviceDates.forEach { dest.writeInt(it) }
        }

        companion object CREATOR : Parcelable.Creator<ServiceDateValidator> {

            override fun createFromParcel(parcel: Parcel): ServiceDateValidator {
                // The count read first sizes the list and decides how many ints follow.
                val requestCount = parcel.readInt()
                val requests = ArrayList<Int>(requestCount)
                for (i in 0 until requestCount) {
                    requests += parcel.readInt()
                }
                return ServiceDateValidator(requests)
            }

            override fun newArray(size: Int): Array<ServiceDateValidator?> = arrayOfNulls(size)
        }
    }

    /**
     * Items are built lazily, once per process, and shared by every call to buildSharingItems.
     */
    private object ToolbarActions {

        /**
         * Kept as a builder rather than a built item, because its icon text and message change
         * with the request date.
         */
        val dateSelectorItem: ItemBuilder.Builder by lazy { createDateSelectorItem() }
        val nearbyStopItem: ItemBuilder by lazy { createNearbyStopItem() }
        val jumpToOwnPositionItem: ItemBuilder by lazy { createJumpToOwnPositionItem() }
        val refreshItem: ItemBuilder by lazy { createRefreshItem() }

        @Suppress("DuplicatedCode")
        private fun createDateSelectorItem(): ItemBuilder.Builder {
            val builder = ItemBuilder.Builder()
            builder.setId(RouteDetailsAction.ROUTE_DETAILS_MAIN_DATE_SELECTOR)
            builder.setIconRes(2131231086)
            builder.setTitleRes(2132018116)
            return builder
        }

        @Suppress("DuplicatedCode")
        private fun createNearbyStopItem(): ItemBuilder {
            val builder = ItemBuilder.Builder()
            builder.setId(RouteDetailsAction.ROUTE_DETAILS_MAIN_SELECT_NEARBY_STOP)
            builder.setIconRes(2131231099)
            builder.setMessageRes(2132018131)
            builder.setTitleRes(2132018130)
            return builder.build()
        }

        @Suppress("DuplicatedCode")
        private fun createJumpToOwnPositionItem(): ItemBuilder {
            val builder = ItemBuilder.Builder()
            builder.setId(RouteDetailsAction.ROUTE_DETAILS_MAIN_JUMP_TO_OWN_POSITION)
            builder.setIconRes(2131231093)
            builder.setMessageRes(2132018120)
            builder.setTitleRes(2132018119)
            return builder.build()
        }

        @Suppress("DuplicatedCode")
        private fun createRefreshItem(): ItemBuilder {
            val builder = ItemBuilder.Builder()
            builder.setId(RouteDetailsAction.ROUTE_DETAILS_MAIN_REFRESH)
            builder.setIconRes(2131231096)
            builder.setMessageRes(2132018124)
            builder.setTitleRes(2132018123)
            return builder.build()
        }

    }

}
