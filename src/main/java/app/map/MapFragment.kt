/*
 * Runs the map page of a pager and connects a bottom sheet (SheetViewModel), a search bar with
 * chip groups (LoadingIndicator) and the map page that the presenter returns. Sheet callbacks
 * drive the sheet offset, the overlay and a delayed camera refresh. Search callbacks open or close
 * results and handle chip taps. The route listener rebuilds the route-type chips, and the database
 * listener resets the overlays and can force the sheet open. onCreateView must run first because
 * it assigns the lateinit members, and onResume and onPause pair up through savedModifyLock and
 * routeListener.
 */
package app.map

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.data.GtfsDatabaseReader
import app.home.agency.AbstractAgencyFragment
import app.location.LocationProvider
import app.map.overlay.GroupType
import app.map.overlay.LoadingIndicator
import app.map.overlay.LocationHolder
import app.map.overlay.NearbyOverlayManager
import app.map.overlay.ChipMenuItem
import app.model.route.RouteType
import animation.ViewAnimator
import app.notifier.GtfsDatabaseStateNotifier
import app.agency.AgencyKeyLink.Companion.toNullableIdSet
import app.fragment.PagedFragment
import hu.hd.jalterix.app.activity.HomeActivity
import app.timetable.Route
import app.ui.binding.PagerScreenBinding4
import sheet.SheetViewModel
import app.agency.NullableIdSet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.viewpager.BaseViewPager
import java.util.Calendar
import kotlin.math.max
import maplayer.MapOverlayHelper
import sdk.provider.PermissionHelper

class MapFragment : PagedFragment<HomeActivity, PagerScreenBinding4>() {

    /**
     * Az alsó lap minden állapotváltozására értesül
     */
    private val bottomSheetCallback = object : SheetViewModel.BottomSheetCallback {
        // Returns the lateinit searchController, so reading it before onCreateView assigns it
        // throws UninitializedPropertyAccessException.
        override val loadingIndicator: LoadingIndicator
            get() = searchController

        // Posted with a 50 ms delay once the sheet settles, so a burst of state changes produces
        // only one refresh request.
        private val runnable: Runnable = Runnable { mapView.scheduleCameraRefresh(450) }

        /** Első állapotváltás jelzője */
        private var first = true

        /**
         * Az alsó lap csúszását követi
         * @param slideOffset alsó lap méret
         * @param visibleHeight látható magasság
         */
        override fun onSlide(slideOffset: Float, visibleHeight: Int) {
            // The offset only follows the finger while sliding is enabled, but the pending refresh
            // is cancelled and the bottom inset is updated on every slide.
            if (isSlideEnabled) updateSheetOffset(slideOffset)
            // A camera refresh is dropped during a drag; onStateChanged posts it again once the
            // sheet settles.
            binding.root.removeCallbacks(runnable)
            mapView.cancelCameraRefresh()
            presenter.setContentInsets(bottom = visibleHeight)
        }

        // Only EXPANDED and COLLAPSED are handled, and every other state is ignored. The first
        // such state only clears `first` and posts no refresh.
        override fun onStateChanged(bottomSheet: SheetViewModel, newState: Int) {
            if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                if (isSlideEnabled) presenter.showOverlay()
                if (!first) {
                    // Removing before posting keeps at most one refresh pending at a time.
                    binding.root.removeCallbacks(runnable)
                    binding.root.postDelayed(runnable, 50L)
                }

                first = false
            } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                if (isSlideEnabled) presenter.hideOverlay()
                if (!first) {
                    binding.root.removeCallbacks(runnable)
                    binding.root.postDelayed(runnable, 50L)
                }

                first = false
            }
        }

        override fun onModifyLockChanged(hasModifyLock: Boolean) {
            // Uses the lock flag passed in here rather than querying bottomSheet.isLocked().
            applyTouchBlocker(hasModifyLock)
        }

        override fun onPageShown(page: AbstractAgencyFragment<*, *>) {
        }

        override fun onLocationRequested() = requestMyLocation()

        override fun onPageHidden(page: AbstractAgencyFragment<*, *>) {
        }
    }

    /**
     * Értesül a kereső nézet változásairól
     */
    private val modeListener = object : LoadingIndicator.Callback {
        override fun onSearchTextChanged(text: String?, type: LoadingIndicator.SearchMode) {
            // Any text change re-runs the sheet search, whatever the mode.
            bottomSheet.refreshSearch()
        }

        /**
         * A módváltás továbbgondolása a betöltési állapot alapján
         * @param mode betöltési állapot
         */
        override fun onModeChanged(mode: Int, type: LoadingIndicator.SearchMode) {
            // While the sheet is locked, mode changes never move it.
            if (bottomSheet.isLocked()) return
            when {
                // The collapse is handed to hideResults as a block instead of being called
                // directly.
                LoadingIndicator.isMainIndex(mode) -> bottomSheet.hideResults {
                    bottomSheet.collapse()
                }
                LoadingIndicator.isSearchIndex(mode) -> bottomSheet.showResults()
            }
        }

        /**
         * A csoportok némelyikének különleges viselkedést szükséges mutatni
         * @param groupType elem típusa
         * @param id elem sorszáma
         * @param payload extra elemek
         */
        override fun onChipSelected(groupType: GroupType, id: Int, payload: Any?) = when (groupType) {
            // onFixedGroupClick acts only on fixedGroupId, so any other FIXED id does nothing.
            GroupType.FIXED -> onFixedGroupClick(id)
            // Route chips store RouteType.ordinal as their id and the grouped route list as their
            // payload (see routeListener), so entries[id] recovers the type. The payload cast is
            // unchecked.
            GroupType.ROUTE_TYPE -> showRouteGroup(RouteType.entries[id], payload as List<Route>)
        }

        override fun onSearchAction(view: View, type: LoadingIndicator.SearchMode) {
            if (LoadingIndicator.SearchMode.SEARCH == type) {
                // The keyboard type is switched only in SEARCH mode.
                searchController.toggleKeyboardType()
            }
        }

        override fun isBusy(): Boolean {
            // Busy means locked with no releasable lock. The isInitialized check makes this return
            // false instead of throwing while bottomSheet is unassigned.
            return this@MapFragment::bottomSheet.isInitialized
                    && bottomSheet.isLocked()
                    && !bottomSheet.isLockReleasable()
        }

        override fun onModeSettled(mode: Int) {
            when {
                // Search mode blocks sliding, which makes updateSheetOffset keep the raw offset
                // and makes the sheet callbacks skip showOverlay and hideOverlay.
                LoadingIndicator.isMainIndex(mode) -> slideBlocked = false
                LoadingIndicator.isSearchIndex(mode) -> slideBlocked = true
            }
        }

        override fun onBackPressed(view: View) {
            // Lapozás közben itt ne legyen semmilyen változtatás
            if (!pager.isIdle) return
            // Az első oldalról a térképre lapoz
            if (pager.currentItem == 0) {
                // On other pages the pager moves to page 0 only when the sheet is expanded and
                // unlocked, and paging is disabled first.
                pager.moveHere(1, true)
            } else if (!bottomSheet.isLocked() && bottomSheet.isExpanded()) {
                pager.setPagingEnabled(false)
                pager.moveHere(0, true)
            }
        }

        override fun onModeOpened(mode: Int) {
            // Opening a mode can only unblock sliding. Blocking for search happens in
            // onModeSettled.
            if (LoadingIndicator.isMainIndex(mode)) {
                slideBlocked = false
            }
        }

        override fun onFocusChange(focused: Boolean) {
        }

        override fun onSlide(slideOffset: Float) {
            // Unlike the sheet callback's onSlide, this path does not check isSlideEnabled.
            updateSheetOffset(slideOffset)
        }
    }

    private val routeListener = object : NearbyOverlayManager.OverlayListener() {
        override fun onRoutesChanged(routes: NullableIdSet?) {
            val currentTime = Calendar.getInstance()
            // Night runs from 22:30 through 04:30 inclusive. For example, 23:10 and 04:30 count as
            // night, while 22:29 and 04:31 do not.
            val nightTime = currentTime.get(Calendar.HOUR_OF_DAY) > 22
                    || (currentTime.get(Calendar.HOUR_OF_DAY) == 22 && currentTime.get(Calendar.MINUTE) >= 30)
                    || currentTime.get(Calendar.HOUR_OF_DAY) < 4
                    || (currentTime.get(Calendar.HOUR_OF_DAY) == 4 && currentTime.get(Calendar.MINUTE) <= 30)
            // A null routes argument gives null here, so setGroupItems receives an empty list.
            val routeMap = routes?.asRouteList()?.groupBy { it.routeType }
            // At night RouteComparator ranks NIGHTLY as -1 instead of by its sortOrder, so it
            // leads any type whose sortOrder is above -1.
            val routeTypes = routeMap?.keys?.sortedWith(RouteComparator(nightTime))
            val groupId: GroupType = GroupType.ROUTE_TYPE

            val routeGroups: MutableList<ChipMenuItem> = mutableListOf()
            // The chip id is the ordinal that onChipSelected maps back through RouteType.entries.
            routeTypes?.forEach { routeType ->
                val routeGroupItem = ChipMenuItem(
                        groupType = groupId,
                        id = routeType.ordinal,
                        title = routeType.typeNameRes,
                        icon = routeType.iconRes,
                        payload = routeMap?.get(routeType)
                )
                routeGroups.add(routeGroupItem)
            }

            searchController.setGroupItems(groupId, routeGroups)
        }
    }

    /**
     * Az adatbázis ellenőrzéséről értesítés
     */
    private val dataListener = object : GtfsDatabaseReader.DatabaseCallback {
        override fun onDatabaseChecked(hasDatabase: Boolean) {
            // Every check, whatever its result, resets the location holder, the map overlays and
            // the route chips.
            LocationHolder.clearInstance()
            mapView.terkepLayerModul.clearOverlays()

            searchController.clearGroup(GroupType.ROUTE_TYPE)

            // With no database and an empty sheet, setting savedModifyLock to true makes the next
            // onResume expand the sheet again. The jump to page 1 is not animated.
            if (!hasDatabase && !bottomSheet.hasContent()) {
                savedModifyLock = true
                sheetOffset = 0F
                moveHere(1, false)
                bottomSheet.expand()
            } else if (hasDatabase) {
                // The overlay refresh is scheduled only when a database exists.
                mapView.terkepLayerModul.scheduleRefresh(250)
            }

            // The map controller is refreshed in both branches and when neither branch applies.
            mapView.mapController.refresh()
        }
    }

    /** Alsó lap aktuális állapota */
    lateinit var bottomSheet: SheetViewModel

    /** Térkép zár */
    var slideBlocked = false

    /** Mentett kinyitott állapot */
    private var savedModifyLock: Boolean? = null

    /** Átlátszóság változásának figyelője */
    private var onAlphaChanged: ((Float, Float) -> Unit)? = null

    /** Kereső csoport azonosítója */
    private val fixedGroupId = 1

    /**
     * Fetched from the presenter on every access, not cached.
     */
    private val mapView: map.MapFragment
        get() = presenter.getListPage()

    /** Alsó lap pozíciója */
    var sheetOffset: Float? = 0F
        /**
         * Only updateSheetOffset and the database listener write this, and pageOffset reads null
         * as 0.
         */
        private set

    /** Térkép keresés */
    lateinit var searchController: LoadingIndicator

    /** Az alsó lap oldalainak segédje a kereső eszköztárhoz */
    lateinit var mapOverlay: MapOverlayHelper

    /** Az alsó lap csúsztatása engedélyezett-e */
    val isSlideEnabled: Boolean
        get() = !slideBlocked

    /** View életciklus */
    override fun onDestroy() {
        // Pairs with the register call in onCreateView.
        GtfsDatabaseStateNotifier.instance.unregister(dataListener)
        super.onDestroy()
    }

    /**
     * A képernyő forgatása az alsó lap állapotára is hatással van
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Képernyőkellékek frissítése
        bottomSheet.onConfigurationChanged(newConfig)
    }

    /**
     * Első belépés szükséges beállításai
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // After the first load, setup is skipped, so the sheet and search bar are created once and
        // dataListener is registered once.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)

        setBinding(PagerScreenBinding4.inflate(inflater, container, false))

        // The height provider reads the presenter root height each time it is called, not once.
        bottomSheet = SheetViewModel(this, savedInstanceState, bottomSheetCallback,
                sheetHeightProvider = { presenter.binding.root.height })
        // Térkép keresés jelzése alsó lap felett
        searchController = LoadingIndicator(
                viewBinder = binding.viewPageTitle,
                dispatcher = backPressedDispatcher,
                callback = modeListener
        )
        // Needs searchController, so it must come after it.
        mapOverlay = MapOverlayHelper(searchController)
        // Adatbázis állapotának figyelése
        GtfsDatabaseStateNotifier.instance.register(dataListener)

        // Zoom gombok
        ViewAnimator.fade(views = arrayOf(binding.fabCurrent, binding.fabNext))

        val content = binding.viewPageTitle.root
        // The top margin is the top inset plus R.dimen.main_height, which pushes the search bar
        // below both.
        content.layoutParams = (content.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = topInset() +
                    resources.getDimensionPixelSize(R.dimen.main_height)
        }

        // Lapozás csúsztatással
        val pager = requireActivity().findViewById<BaseViewPager>(pagerId)
        val bottomPager = presenter.binding.primaryPager
        // The lambdas read the lock state when they are invoked, so a swipe on the divider or
        // handle is refused while the sheet is locked.
        pager.customSwipeBy(binding.divider) { !bottomSheet.isLocked() }
        bottomPager.customSwipeBy(binding.handle) { !bottomSheet.isLocked() }

        // Kereső csoport létrehozása
        createFixedGroup()

        // Ráközelítés
        binding.fabCurrent.setOnClickListener { view -> onZoomInClick(view) }
        // Kicsinyítés
        binding.fabNext.setOnClickListener { view -> onZoomOutClick(view) }

        // Lapváltozás érzékelése
        binding.viewPager.addCalculatedPageChangeListener(object : BaseViewPager.OnPageCalculatedListener {
            override fun onPageCalculated() {
                // The touch blocker is re-evaluated with the current lock once the pager has
                // computed its page.
                applyTouchBlocker()
            }
        })

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Alapértelmezett oldal
     */
    override val pageIndex: Int
        get() = 1

    override fun getPagerHostType(): Int = 2

    override val pagerId: Int
        get() = R.id.activity_solarNetworkVisualizer_secondaryPager

    override fun onResume() {
        super.onResume()
        // Mentett állapot visszaállítása
        savedModifyLock?.let {
            // The value is cleared after use, so one saved state is restored only once. Note that
            // true is passed here, while onPause passes false.
            bottomSheet.setExpanded(it, true)
            savedModifyLock = null
        }
        // Kereső állapot vezérlése
        searchController.setChipMenuVisible(true)
        // Csúsztatás engedélyezése
        binding.divider.isEnabled = true
        binding.handle.isEnabled = true
        // The route listener is attached only while the fragment is resumed, and onPause removes
        // it.
        mapView.terkepLayerModul.addCallback(routeListener)
    }

    override fun onPause() {
        mapView.terkepLayerModul.removeCallback(routeListener)
        binding.divider.isEnabled = false
        // Disabling both drag views keeps swipe gestures off while the fragment is paused.
        binding.handle.isEnabled = false
        // Kinyitott állapot mentése
        savedModifyLock = bottomSheet.isExpanded()
        // Alsó lap becsukása
        bottomSheet.setExpanded(false, false)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The sheet writes into the same bundle that its constructor later receives as
        // savedInstanceState.
        bottomSheet.onSaveInstanceState(outState)
    }

    override fun screenContent(): FlowHelper.ScreenContent? {
        return FlowHelper.ScreenContent.F_H_MAP
    }

    fun isStandalone(): Boolean {
        return false
    }

    /**
     * Az eltolás alaphelyzetbe állítása
     */
    override fun onPageReset() {
        super.onPageReset()
        // Clears any vertical shift left on frameLayout.
        binding.frameLayout.translationY = 0F
    }

    /**
     * Alsó lap pozícióját adja vissza
     */
    fun pageOffset(): Float {
        // A null offset is reported as 0.
        return sheetOffset ?: 0.0F
    }

    /**
     * Eszköztár átlátszóságának beállítása
     * @param alpha átlátszóság
     * @param alphaReversed fordított átlátszóság
     */
    fun setToolbarAlpha(alpha: Float, alphaReversed: Float) {
        val toolbar = binding.viewPageTitle
        toolbar.tabs.alpha = alphaReversed
        // The divider can be clicked and focused only while alphaReversed is below 1. At 0 or
        // below, the tabs, the divider and linearLayout become invisible.
        toolbar.divider.isClickable = alphaReversed < 1.0F
        toolbar.divider.isFocusable = alphaReversed < 1.0F
        toolbar.tabs.visibility = if (alphaReversed <= 0.0F) View.INVISIBLE else View.VISIBLE
        toolbar.divider.visibility = if (alphaReversed <= 0.0F) View.INVISIBLE else View.VISIBLE
        // linearLayout scales with alphaReversed, so 0.5 draws it at half size in both directions.
        binding.linearLayout.scaleX = alphaReversed
        binding.linearLayout.scaleY = alphaReversed
        binding.linearLayout.visibility = if (alphaReversed <= 0.0F) View.INVISIBLE else View.VISIBLE
        // The listener is called after the views have been updated.
        onAlphaChanged?.invoke(alpha, alphaReversed)
    }

    /**
     * Kattintásra becsukja az alsó lapot, ha a csúsztatás engedélyezett
     * @param view nézet
     */
    fun onOutsideClick(view: View) {
        if (isSlideEnabled) {
            // While search mode blocks sliding, an outside tap leaves the sheet as it is.
            bottomSheet.collapse()
        }
    }

    fun setAlphaChangeListener(listener: ((Float, Float) -> Unit)?) {
        onAlphaChanged = listener
    }

    /**
     * Kereső csoport létrehozása
     */
    private fun createFixedGroup() {
        val id = fixedGroupId
        // Uses fixedGroupId as the id so that onFixedGroupClick recognises the chip.
        val item = ChipMenuItem(GroupType.FIXED, id, R.string.search, R.drawable.ic_search_gmd_24)
        searchController.setGroupItems(GroupType.FIXED, listOf(item))
    }

    /**
     * Csoport kattintásával kapcsolatos teendők
     * @param groupId elem azonosítója
     */
    private fun onFixedGroupClick(groupId: Int) {
        when (groupId) {
            // Only fixedGroupId (1) switches to search, and other ids are ignored.
            fixedGroupId -> searchController.switchMode(LoadingIndicator.SearchMode.SEARCH)
        }
    }

    /**
     * Járattípus csoportra kattintás
     * @param routeType járat típus
     * @param routes járatok listája
     */
    private fun showRouteGroup(routeType: RouteType, routes: List<Route>) {
        // The route keys are collected into a NullableIdSet that the sheet uses to show this
        // type's routes.
        val searchInfo = SheetViewModel.ViewModel(
                routeType = routeType,
                routeIds = routes.map(Route::key).toNullableIdSet()
        )

        // Keresési információ közlése az alsó lappal
        bottomSheet.showRoutes(::drawSuggestions, routeBundle = searchInfo)
    }

    /**
     * Lista pozíció változása, ha nem szükséges rajzolás, nem foglalkozzon vele
     */
    private fun updateSheetOffset(position: Float) {
        // Offscreen updates are dropped, so sheetOffset keeps its last value.
        if (!isCurrentPage) return
        var offset = position
        // Tiltás nélkül csak kinyitott vagy mentett kinyitott állapotban marad az eltolás
        if (!slideBlocked) {
            // When sliding is unblocked, a collapsed sheet with no saved expansion forces the
            // offset to 0, and otherwise negatives clamp to 0 (-0.2 becomes 0, 0.6 stays 0.6).
            // When sliding is blocked, the raw value is kept, negatives included.
            offset = if (!bottomSheet.isExpanded() && savedModifyLock != true) 0F else max(offset, 0F)
        }
        sheetOffset = offset

        // Térkép méret beállítása
        presenter.setOverlayAlpha(offset)
    }

    /**
     * Az érintés blokkoló elrejtése, ha nincs módosítási zár és a lapozó nyugalomban van
     */
    private fun applyTouchBlocker(sheetModifyLock: Boolean = bottomSheet.isLocked()) {
        val bottomSheetView = presenter.binding
        // The blocker disappears only when the sheet is unlocked and the pager is idle.
        bottomSheetView.bottomView.visibility = if (!sheetModifyLock && binding.viewPager.isIdle) View.GONE else View.VISIBLE
    }

    /**
     * Zoom közelítése gombra kattintás útján
     * @param view nézet
     */
    private fun onZoomInClick(view: View) {
        FlowHelper.logAction(FlowHelper.ActionType.H_MAP_CAMERA_ZOOM_IN)
        // With no known zoom level the camera does not move, but the action has already been
        // logged.
        val zoomLevel = LocationHolder.orCreate.zoomLevel

        // Each tap adds 0.75, so zoom 14.0 becomes 14.75.
        zoomLevel?.let { zoom ->
            mapView.animateCameraTo(newCameraZoom = zoom + 0.75F)
        }
    }

    /**
     * Zoom távolítása gombra kattintás útján
     * @param view nézet
     */
    private fun onZoomOutClick(view: View) {
        FlowHelper.logAction(FlowHelper.ActionType.H_MAP_CAMERA_ZOOM_OUT)
        val zoomLevel = LocationHolder.orCreate.zoomLevel

        // Each tap subtracts 0.75, so zoom 14.0 becomes 13.25.
        zoomLevel?.let { zoom ->
            mapView.animateCameraTo(newCameraZoom = zoom - 0.75F)
        }
    }

    /**
     * Saját pozíció használata
     */
    private fun requestMyLocation() {
        // Zárolt alsó lap esetén nincs teendő
        if (bottomSheet.isLocked()) return

        // Az adatbázis földrajzi határai
        val bounds = GtfsDatabaseReader.getCoordinateBounds()
        // Saját pozíció lekérése
        val currentPosition = LocationProvider.instance.lastPosition()

        if (currentPosition != null) {
            // Null bounds impose no limit, so the camera moves to any known position.
            if (bounds != null && !bounds.contains(currentPosition)) {
                // A lehatárolt területen kívül vagyunk
                showError(R.string.location_out_of_bounds)
            } else {
                // Földrajzi pozíció állítása
                moveToPosition(geoPoint = currentPosition)

                FlowHelper.logAction(FlowHelper.ActionType.H_MAP_CAMERA_MY_LOCATION_REQUESTED)
            }
        } else {
            // Pozíció kikeresése
            val permissionHelper = PermissionHelper.instance
            // Without a position, permission is requested if missing. If permission is already
            // granted, the location is reported as unavailable.
            if (!permissionHelper.isGranted(PermissionHelper.PermissionType.LOCATION)) {
                showInfo(R.string.location_permission_request)

                permissionHelper.launcher().request(presenter, PermissionHelper.PermissionType.LOCATION)

                FlowHelper.logAction(FlowHelper.ActionType.H_MAP_FAB_PERMISSION_REQUESED)
            } else {
                showError(R.string.location_currently_unavailable)
            }
        }
    }

    /**
     * Kamera mozgatása koordinátára
     * @param geoPoint koordináta
     */
    private fun moveToPosition(geoPoint: Pair<Double, Double>) {
        // Always uses zoom 15, whatever the current zoom level.
        mapView.animateCameraTo(geoPoint, 15.0F)
    }

    /**
     * Az alsó lap bezárásakor a kereső kijelölésének törlése
     */
    private fun drawSuggestions() {
        // Passed to showRoutes as a callback and clears the search text.
        searchController.clearText()
    }
}
