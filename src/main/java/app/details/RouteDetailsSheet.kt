/*
 * A bottom sheet that lists the stops of one route direction and lets the user move between
 * directions through tabs, a vehicle-group navigation bar and a collapsible list of other lines.
 * `onCreateView` reads the config into `request` and calls `showDirection`, which builds the tabs
 * and selects one. Selecting a tab fires the tab listener, which calls `loadDirection` with the
 * stop set id stored in the tab tag. `loadDirection` fills `loadedDirectionParent`,
 * `loadedDirectionLineGroup` and `startAndTerminalStops`, then builds the stop adapter and header,
 * so `request` must be set before any tab is selected.
 */
package app.details

import app.adapter.departures.DirectionTabsAdapter
import app.adapter.departures.ItemListBase
import ads.BannerAdPresenter
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.core.view.iterator
import androidx.core.widget.NestedScrollView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import config.RouteConfig
import app.ui.binding.MainScreenBinding2
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.main.RouteDetailsActivity
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ClickType
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent
import hu.hd.sdk.startalizer.exception.InvalidRequestException
import stops.item.SelectedStopItem
import app.model.route.RouteDetailsAction
import app.model.route.VehicleGroup
import app.notifier.MoreOptionsNotifier
import app.sheet.SheetDialogFragment
import app.timetable.Direction
import app.timetable.GroupedStop
import app.timetable.ServiceDateInfo
import app.timetable.StopAsPayload
import app.maps.DateUtils
import app.maps.MenuHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RouteDetailsSheet : SheetDialogFragment<RouteDetailsActivity, MainScreenBinding2>() {

	override fun getScreenContent(): ScreenContent = ScreenContent.BS_STOP_SELECTOR

	companion object {

		fun createInstance(): RouteDetailsSheet = RouteDetailsSheet()
	}

	/**
	 * Assigned in `onCreateView`; every other method reads it, so none may run before that
	 * assignment.
	 */
	private lateinit var request: RouteConfig
	/**
	 * This field and the two below are set only by `loadDirection`; `updateHeader` and
	 * `StopListAdapter` read them afterwards.
	 */
	private lateinit var loadedDirectionParent: Direction
	private lateinit var loadedDirectionLineGroup: List<Direction>
	private lateinit var startAndTerminalStops: List<Pair<GroupedStop, GroupedStop>>

	/**
	 * Lazy because `binding.adView` exists only after `onCreateView` has inflated the binding.
	 */
	private val adHelper: BannerAdPresenter by lazy {
		BannerAdPresenter(this@RouteDetailsSheet, binding.adView, R.string.admob_route_details)
	}
	/**
	 * Kept in a field so `showDirection` can detach it and then reattach the same instance.
	 */
	private val typeSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener by lazy {
		BottomNavigationView.OnNavigationItemSelectedListener { onTypeMenuItemSelected(it) }
	}

	/**
	 * Logs the state the panel is leaving (closing when it is currently expanded), then toggles
	 * with animation.
	 */
	private fun onToggleDirectionLines(view: View) {
		if (!binding.elInfo.isCollapsed) {
			FlowHelper.logClick(ClickType.RD_TOGGLE_DIRECTION_LINES_CLOSING)
		} else {
			FlowHelper.logClick(ClickType.RD_TOGGLE_DIRECTION_LINES_OPENING)
		}
		binding.elInfo.toggle(true)
	}

	/**
	 * Returning true lets the navigation bar mark the item as checked; unknown ids return false
	 * and leave the selection unchanged.
	 */
	private fun onTypeMenuItemSelected(menuItem: MenuItem): Boolean {
		return when(menuItem.itemId) {
			R.id.menu_direction_main -> {
				FlowHelper.logClick(ClickType.RD_TYPE_MAIN_SELECTED)
				selectType(VehicleGroup.MAIN)
				true
			}
			R.id.menu_direction_garage -> {
				FlowHelper.logClick(ClickType.RD_TYPE_GARAGE_SELECTED)
				selectType(VehicleGroup.GARAGE)
				true
			}
			R.id.menu_direction_other -> {
				FlowHelper.logClick(ClickType.RD_TYPE_OTHERS_SELECTED)
				selectType(VehicleGroup.OTHER)
				true
			}
			else -> false
		}
	}

	private fun updateDirectionTabs(lines: List<Direction>, selectedLine: Int) {
		val directions = lines

		binding.tabMode.removeAllTabs()
		if (directions.isNotEmpty()) {
			// Tabs show the destination place name when the directions span more than one line,
			// and the headsign when they all share a line.
			val areDirectionsDifferent = directions.map { it.lineId }.distinct().size > 1
			directions.forEach { direction ->
				val tab = binding.tabMode.newTab()
				// the tag is read back when the tab gets selected
				tab.tag = direction.stopSetId
				tab.text = if (areDirectionsDifferent) {
					direction.toPlaceParent.name
				} else {
					direction.headsign
				}
				tab.setIcon(request.route.routeType.iconRes)
				binding.tabMode.addTab(tab, false)
			}
			// Up to two tabs are fixed width; three or more become scrollable.
			if (directions.size > 2) {
				binding.tabMode.tabMode = TabLayout.MODE_SCROLLABLE
			} else {
				binding.tabMode.tabMode = TabLayout.MODE_FIXED
			}
		} else {
			binding.tabMode.removeAllTabs()
			binding.tabMode.tabMode = TabLayout.MODE_SCROLLABLE
		}
		// The title names the single direction only when exactly one navigation item is checked
		// and exactly one tab exists; otherwise it shows the generic directions text.
		if (MenuHelper.getCheckedItemCount(binding.navigation.menu) == 1) {
			if (directions.size == 1) {
				primaryTextView.animateText("${directions[0].headsign} ${getString(R.string.common_tab).lowercase(Locale.getDefault())}")
			} else {
				primaryTextView.setTextResource(R.string.common_directions)
			}
		} else {
			primaryTextView.setTextResource(R.string.common_directions)
		}
		// After `removeAllTabs` no tab is selected, so selecting here fires `onTabSelected` and
		// therefore `loadDirection`; an out-of-range index returns null and loads nothing.
		binding.tabMode.getTabAt(selectedLine)?.select()
	}

	private fun updateHeader() {
		val head = binding.tvCount
		val f = loadedDirectionParent
		val builder = SpannableStringBuilder()

		// For each direction in the line group, takes the service-date entry matching the
		// requested date; an empty result is passed on as null.
		val sdi = loadedDirectionLineGroup.mapNotNull { dir -> dir.dates?.firstOrNull { it.date == request.date.toInt() } }
			.sortedBy { it.date }
		val (subtext, summary) = buildSummary(sdi.takeIf { it.isNotEmpty() })

		appendDirectionLine(builder, f, summary?.tripCount)
		// Header layout is headsign and trip-count line, first and last stop names, the optional
		// time subtext, a blank line, then either the start/end hint or a bold no-stops text.
		builder.append(subtext).append('\n').append('\n');
		if (f.hasStops()) {
			builder.append(getString(R.string.rd_start_end))
		} else {
			builder.append(getString(R.string.hd_no_stops), StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		}

		head.text = builder
	}

	/**
	 * Returns the time subtext and the summary it came from, or an empty string and null when no
	 * entries exist.
	 */
	private fun buildSummary(sdi: List<ServiceDateInfo>?): Pair<String, ServiceDateInfo?> {
		// Today is encoded as a yyyyMMdd integer so it compares directly with
		// `ServiceDateInfo.date`.
		val todayFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time).toInt()
		val sdiToday = sdi?.let { summarize(it.filter { it.date == todayFormat }) }
		val lastDay = sdi?.lastOrNull()
		val sdiLastDay = if (sdi != null && lastDay != null) summarize(sdi.filter { it.date == lastDay.date }) else null
		// Today's entries win; otherwise the entries sharing the last date in the list are used.
		return (sdiToday ?: sdiLastDay).let { summary ->
			if (summary != null) {
				// A full-day service gets only the full-day text; otherwise the text reads as the
				// day, a colon, the first arrival and the last departure.
				if (summary.isFullDay) {
					var t = "\n" + getString(R.string.fromto_full_day)
					t to summary
				} else {
					val day = if (sdiToday != null) {
						getString(R.string.common_today)
					} else if (sdiLastDay != null) {
						DateUtils.formatDate(sdiLastDay.dateCal, false, false, false)
					} else {
						null
					}
					day?.let {
						var t = "\n$day: ${summary.firstArrShort} - ${summary.lastDepShort}"
						t to summary
					} ?: ("" to summary)
				}
			} else {
				"" to summary
			}
		}
	}

	/**
	 * Merges several entries into one, using the earliest first arrival, the latest last departure
	 * and the summed trip counts. For example, entries with 3 and 5 trips give 8, dated by the
	 * entry with the earliest arrival.
	 */
	private fun summarize(sdi: List<ServiceDateInfo>): ServiceDateInfo? {
		if (sdi.isEmpty()) {
			return null
		}
		// The non-null assertions rely on the empty check above.
		val first = sdi.minByOrNull { it.firstArrCal }!!
		val last = sdi.maxByOrNull { it.lastDepCal }!!
		val tc = sdi.sumOf { it.tripCount }
		return ServiceDateInfo(first.date, tc, first.firstArrTime, last.lastDepTime)
	}

	private fun appendDirectionLine(builder: SpannableStringBuilder, f: Direction, tripCount: Int?) {
		builder.append(loadedDirectionParent.headsign + ' ' + getString(R.string.common_direction).lowercase(Locale.ROOT))
		// A trip count of 0, 1 or null is left out of the header.
		if (tripCount != null && tripCount > 1) {
			val c = tripCount.toString()
			builder.append(", $c ${getString(R.string.common_trips).lowercase(Locale.ROOT)}")
		}
		builder.append('\n').append("${f.firstStop.stopName} - ${f.lastStop.stopName}")
	}

	/**
	 * Builds the tab set and the other-lines list for the vehicle group of `parentDirection`.
	 * Directions without stops or marked hideable are dropped first.
	 */
	private fun showDirection(parentDirection: Direction) {
		if (!parentDirection.hasStops()) {
			throw InvalidRequestException()
		}

		val lines = request.directionsFor(parentDirection.vehicleGroup)!!.filter {
			it.hasStops() && !it.isHideable
		}
		// Tabs are drawn from the parent's own line, one per direction id; of several candidates
		// the one whose headsign sorts last is kept.
		val lines2 = lines.filter {
			it.lineId == parentDirection.lineId
		}.groupBy {
			it.directionId
		}.mapValues {
			it.value.sortedByDescending { it.headsign }.first()
		}.values
			.toMutableList()
		if (lines2.size > 1) {
			lines2.sortBy {
				it.directionId
			}
		}
		// The other-lines list keeps one direction per other line, again the one whose headsign
		// sorts last.
		val lines3 = lines.filter {
			it.lineId != parentDirection.lineId
		}.sortedByDescending {
			it.headsign
		}.distinctBy {
			it.lineId
		}.toMutableList()
		val c4 = lines.map { it.lineId }.distinct().size
		var mp = lines2
		if (c4 == 2 && lines.size == 2) {
			mp = lines.toMutableList()
			lines3.clear()
		}
		// `sortBy` is stable, so directions with equal sequence keep the direction-id order set
		// above.
		if (mp.size > 1) {
			mp.sortBy {
				it.sequence
			}
		}
		if (lines3.size > 1) {
			lines3.sortBy {
				it.sequence
			}
		}

		// Detached so that setting `selectedItemId` in `selectTypeMenu` does not call `selectType`
		// and rebuild the sheet again.
		binding.navigation.setOnItemSelectedListener(null)
		mp.indexOfFirst {
			it.lineId == parentDirection.lineId && it.directionId == parentDirection.directionId
		}.also {
			// Falls back to the first tab when the parent is not among the tabs.
			val indexToBeSelected = if (it != -1) it else 0
			updateDirectionTabs(mp, indexToBeSelected)
		}

		showStopList(lines3)
		selectTypeMenu(parentDirection)
		binding.navigation.setOnItemSelectedListener(typeSelectedListener)
	}

	/**
	 * The toggle text and the list appear only when other lines exist; a null adapter clears a
	 * previously shown list.
	 */
	private fun showStopList(lines: List<Direction>) {
		binding.spinnerFrom.tvText.apply {
			visibility = if (lines.isNotEmpty()) {
				View.VISIBLE
			} else {
				View.GONE
			}
		}
		binding.rvInfo.adapter = if (lines.isEmpty()) null else {
			DirectionTabsAdapter(lines, { selectedLine ->
				onStopSelected(selectedLine)
			})
		}
	}

	private fun selectTypeMenu(f: Direction) {
		when(f.vehicleGroup) {
			VehicleGroup.MAIN -> binding.navigation.selectedItemId = R.id.menu_direction_main
			VehicleGroup.GARAGE -> binding.navigation.selectedItemId = R.id.menu_direction_garage
			VehicleGroup.OTHER -> binding.navigation.selectedItemId = R.id.menu_direction_other
		}
	}

	/**
	 * Rebuilds the sheet for the chosen index, then expands the other-lines panel 600 ms later
	 * through the view's message queue.
	 */
	private fun onStopSelected(selectedTab: Int) {
		showDirection(request.getParentDirection(selectedTab))
		binding.elInfo.postDelayed({
			expandDirectionLines()
		}, 600L)
	}

	private fun expandDirectionLines() {
		binding.elInfo.expand(true)
	}

	/**
	 * Loads the direction whose stop set id came from the selected tab and throws
	 * `InvalidRequestException` when it has no stops.
	 */
	private fun loadDirection(parentStopSetID: Int) {
		request.getDirectionByStopSetId(parentStopSetID).also {
			if (!it.hasStops()) {
				throw InvalidRequestException()
			}
			loadedDirectionParent = it
		}
		loadedDirectionLineGroup = request.getLineGroupDirections(loadedDirectionParent.lineId, loadedDirectionParent.directionId)
		val selectedDirection = request.selectedParentDirection
		// The stop list highlights the selection only when this direction matches the request's
		// selected parent direction by both line and direction id.
		val isSelectedDirection = loadedDirectionParent.directionId == selectedDirection.directionId && loadedDirectionParent.lineId == selectedDirection.lineId
		startAndTerminalStops = request.getFirstAndLastStops(loadedDirectionParent)
		setStopAdapter(isSelectedDirection, loadedDirectionParent.stops)
		// Indicator colour rules: for today, the route-type colour when any group direction is
		// available, otherwise green. For other dates, red when the parent is not available on the
		// requested date, otherwise green.
		var indicatorColor: Int = R.color.green
		if (request.isToday()) {
			if (request.hasDirectionAvailable(loadedDirectionLineGroup)) {
				indicatorColor = request.route.routeType.colorRes
			}
		} else if (!loadedDirectionParent.isAvailableOn(request.date.toInt())) {
			indicatorColor = R.color.red
		}
		binding.tabMode.setSelectedTabIndicatorColor(resources.getColor(indicatorColor))

		val tripCount = loadedDirectionParent.tripCount
		// The warning block is visible only for generated directions, although its text is always
		// rebuilt.
		binding.tvError.visibility = if (loadedDirectionParent.isGenerated) View.VISIBLE else View.GONE
		val builder = SpannableStringBuilder()
			.append(getString(R.string.hd_common_warning), StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			.append('\n')
			.append("$tripCount ${getString(R.string.common_trip_count).lowercase(Locale.ROOT)}", StyleSpan(Typeface.NORMAL), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		binding.tvError.text = builder

		updateHeader()
	}

	/**
	 * A new adapter is created on every load and the scroll position is reset to the top.
	 */
	private fun setStopAdapter(isSelectedDirection: Boolean, stops: List<GroupedStop>) {
		binding.rvResult.adapter = StopListAdapter(stops, this, isSelectedDirection)
		nestedScrollView.tryScrollToTop()
	}

	private fun selectType(type: VehicleGroup) {
		showDirection(request.getParentDirectionByType(type))
	}

	/**
	 * Adapter for the stop list; it takes `sheet` to reach the request, the start/terminal pairs
	 * and dismissal.
	 */
	private inner class StopListAdapter constructor(private val stops: List<GroupedStop>, private val sheet: RouteDetailsSheet, private val isSelectedDirection: Boolean) :
		ItemListBase<SelectedStopItem>(null) {

		/**
		 * Items are created on first request per position and reused afterwards.
		 */
		private var stopCache = SparseArrayCompat<SelectedStopItem>(stops.size)
		/**
		 * Editing is enabled only when the stops carry more than one distinct `infoID`.
		 */
		private val multiLine: Boolean = stops.map { it.infoID }.distinct().size > 1
		private val currentStop: GroupedStop = sheet.request.selectedStop

		override fun getStopAt(index: Int): GroupedStop? = stops.getOrNull(index)

		override fun getSelectedStop(): GroupedStop = currentStop

		override fun isEditable(): Boolean = multiLine

		override fun getScheduleAt(index: Int): Nothing? = null

		override fun getStopIndices(): Nothing? = null

		override fun getItem(position: Int): SelectedStopItem? {
			return stopCache[position] ?: SelectedStopItem(isSelectedDirection, stops[position]).also {
				stopCache.put(position, it)
			}
		}

		override fun getItemCount(): Int = stops.size

		/**
		 * A long selection slides the sheet away first and asks for the stop menu once dismissal
		 * completes.
		 */
		override fun setStartStop(stop: GroupedStop) {
			FlowHelper.logClick(ClickType.RD_STOP_LONG_SELECTED)
			sheet.dismissBySlide {
				showStopMenu(stop)
			}
		}

		/**
		 * Applies the stop only when the request already has a selected direction; otherwise it
		 * shows a message and the sheet stays open.
		 */
		override fun setEndStop(stop: GroupedStop) {
			val group = sheet.request.selectedStopGroup
			if (sheet.request.hasSelectedDirection()) {
				FlowHelper.logClick(ClickType.RD_STOP_SELECTED)
				sheet.dismissBySlide {
					applyStopSelection(stop)
				}
			} else {
				sheet.onMessage(R.string.rd_no_selection)
			}
		}

		/**
		 * True only for the request's currently selected stop.
		 */
		override fun canAddStop(stop: GroupedStop): Boolean = stop == getSelectedStop()

		/**
		 * True when some pair's terminal stop shares this stop's line and stop group and is a
		 * terminal group, provided the stop is in another stop set or has the same sequence. A
		 * stop in the same stop set at a different sequence does not match.
		 */
		override fun removeStop(stop: GroupedStop): Boolean {
			return sheet.startAndTerminalStops.firstOrNull {
				(stop.lineId == it.second.lineId
					&& stop.stopGroupID == it.second.stopGroupID
					&& it.second.isTerminalStopGroup)
					&& (stop.stopSetID != it.second.stopSetID
					|| stop.sequence == it.second.sequence)
			} != null
		}

		/**
		 * Mirrors `removeStop`, matching against the start stop of each pair and requiring a start
		 * stop group.
		 */
		override fun containsStop(stop: GroupedStop): Boolean {
			return sheet.startAndTerminalStops.firstOrNull {
				(stop.lineId == it.first.lineId
					&& stop.stopGroupID == it.first.stopGroupID
					&& it.first.isStartStopGroup)
					&& (stop.stopSetID != it.first.stopSetID
					|| stop.sequence == it.first.sequence)
			} != null
		}

		/** The line of the direction the stop belongs to. */
		private val GroupedStop.lineId: Int
			get() = sheet.request.getDirectionByStopSetId(stopSetID).lineId

		private fun applyStopSelection(selectedStop: GroupedStop) {
			sheet.baseActivity.provider.selectStop(selectedStop, 1)
		}

		/**
		 * The payload identifies the stop by stop set id and index within that set.
		 */
		private fun showStopMenu(selectedStop: GroupedStop) {
			MoreOptionsNotifier.requireOptionSingle(
				RouteDetailsAction.ROUTE_DETAILS_SHOW_STOP_MENU,
				StopAsPayload(selectedStop.stopSetID, selectedStop.index)
			)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// The binding is assigned before the superclass call, which returns the root view.
		binding = MainScreenBinding2.inflate(inflater, container, false)
		val root = super.onCreateView(inflater, container, savedInstanceState)!!
		request = baseActivity.provider.requireConfig()

		// The tag read here is the stop set id stored in `updateDirectionTabs`.
		binding.tabMode.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabSelected(tab: TabLayout.Tab) {
				loadDirection(tab.tag as Int)
			}
			override fun onTabUnselected(tab: TabLayout.Tab) {
				nestedScrollView.tryScrollToTop()
			}
			override fun onTabReselected(tab: TabLayout.Tab) {
				// empty
			}
		})
		val menu = binding.navigation.menu
		val garageMenu = menu.findItem(R.id.menu_direction_garage)
		val mainMenu = menu.findItem(R.id.menu_direction_main)
		val otherMenu = menu.findItem(R.id.menu_direction_other)

		// A group's menu item is shown only when it has at least one non-hideable direction.
		mainMenu.isVisible = request.hasMainDirections() && request.mainDirections!!.count { !it.isHideable } > 0
		garageMenu.isVisible = request.hasGarageDirections() && request.garageDirections!!.count { !it.isHideable } > 0
		otherMenu.isVisible = request.hasOtherDirections() && request.otherDirections!!.count { !it.isHideable } > 0
		// The navigation bar is hidden unless at least two items are visible.
		binding.navigation.visibility = binding.navigation.menu.iterator().asSequence().filter(
			::isMenuItemVisible
		).count().let {
			if (it > 1) View.VISIBLE else View.GONE
		}
		// The initial build runs after `request` is set and the tab listener is registered, so the
		// first tab selection loads its direction.
		showDirection(request.selectedParentDirection)
		// The other-lines panel starts collapsed without animation whenever a list is present.
		if (binding.rvInfo.adapter != null) {
			binding.elInfo.collapse(false)
		}
		binding.spinnerFrom.tvText.setOnClickListener { onToggleDirectionLines(it) }
		binding.spinnerTo.tvText.setOnClickListener { onImpressumClicked(it) }
		adHelper.attach(onLoaded = ::syncHeaderOffset)
		// Shifting the ad by the scroll offset keeps it at the same spot on screen while the
		// content scrolls; `syncHeaderOffset` applies the same offset once the ad loads.
		nestedScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
			override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
				binding.adView.translationY = scrollY.toFloat()
			}
		})

		return root
	}

	private fun onImpressumClicked(view: View) {
		BottomSheet.BottomSheetBuilder(ScreenContent.BS_IMPRESSUM).apply {
			setTitle(R.string.impressum_title)
			setMessage(R.string.impressum_text)
			setOK(R.string.impressum_more)
			setCancelText(R.string.common_close)
			show(this@RouteDetailsSheet)
		}
	}

	private fun syncHeaderOffset() {
		binding.adView.translationY = nestedScrollView.scrollY.toFloat()
	}

	/**
	 * Reselecting the current navigation item expands the sheet fully and scrolls back to the top.
	 */
	override fun setupBottomSheet(bottomSheet: View, behavior: BottomSheetBehavior<*>) {
		super.setupBottomSheet(bottomSheet, behavior)
		binding.navigation.setOnItemReselectedListener { onMenuReselected(behavior, it) }
	}
	private fun onMenuReselected(behavior: BottomSheetBehavior<*>, item: MenuItem) {
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
		nestedScrollView.tryScrollToTop()
	}

	/**
	 * Passed as a function reference to count the visible navigation items.
	 */
	private fun isMenuItemVisible(item: MenuItem): Boolean {
		return item.isVisible
	}
}
