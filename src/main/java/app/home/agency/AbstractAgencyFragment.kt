/*
 * Provides the shared base for fragments shown as pages of the home screen's bottom sheet, tying
 * each page to the surrounding map fragment, its sheet view model and its view pager. Content
 * loading is gated: changeAllTo reloads list items, stores a pending task, and refreshContent runs
 * that task only once the sheet is half or fully expanded and the pager is idle. The page-change
 * listener is registered in onStart and removed in onStop, and it retries the gate whenever this
 * class becomes the current page. Map actions go through runWhenHomeReady and zoomFor, which wait
 * for the overlay or the sheet and turn a radius into a clamped zoom. Helpers also draw weighted
 * header colour strips, agency logo rows, favourite icons and labels.
 */
package app.home.agency

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Base64
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import app.runtime.AppConfig
import contact.ContactItem
import app.ui.binding.IconBarBinding
import app.screen.intent.EmailFragment
import app.screen.intent.PhoneFragment
import app.screen.intent.UrlFragment
import app.fragment.ToastFragment
import app.map.MapFragment as HomeFragment
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller
import hu.hd.jalterix.view.scrollview.BaseHorizontalScrollview
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView
import hu.hd.jalterix.view.viewpager.BaseViewPager
import hu.hd.jalterix.view.viewpager.BottomSheetViewPager
import app.ui.routelist.RouteListController
import app.search.SearchQuery
import app.location.LocationProvider
import app.crash.CrashReporter
import app.data.GtfsDatabaseReader
import map.MapFragment
import maplayer.MapOverlayHelper
import app.map.overlay.NearbyOverlayManager.OverlayLayer
import app.map.layer.NearbyStopsLayer
import app.agency.AgencyCollection
import app.agency.AgencyKeyLink
import app.timetable.Route
import config.RouteConfig
import app.model.route.RouteType
import sheet.SheetViewModel
import animation.ViewAnimator
import kotlin.math.ln
import kotlin.math.min

/**
 * Közös alap a főképernyő alsó lapján megjelenő fragmentekhez.
 */
@Suppress("LeakingThis")
abstract class AbstractAgencyFragment<V : ViewBinding, P : SheetViewModel.Payload> :
    ToastFragment<HomeActivity, V>(), RouteListController.Callbacks {

    // region Properties

    /**
     * Tartalom konténer, amelynek átlátszósága a scrimet követi.
     */
    private var contentContainer: ViewGroup? = null

    /**
     * Optional nested scroll view found in onCreateView; null when the layout has no view with
     * that id, and then it is simply skipped.
     */
    private var scrollView: BaseNestedScrollView? = null

    /**
     * Optional list found in onCreateView; popup callbacks toggle its scrolling, and it stays null
     * when the layout lacks it.
     */
    private var recyclerView: BaseRecyclerView? = null

    /**
     * Fragment inicializálva.
     */
    private var initialized = false

    /**
     * Forrás méretétől függő arány ([updateZoomLevel]).
     */
    var zoomLevel: Float? = null
        private set

    /**
     * Betöltés után lefuttatandó feladat ([changeAllTo]).
     */
    private var pendingLoad: Runnable? = null

    /**
     * Listener registered on the pager in onStart and removed in onStop, so page changes are only
     * seen while the fragment is started.
     */
    private val pageChangeListener = object : BaseViewPager.CalculatedPageChangeListener() {
        /**
         * Pozíció váltás.
         */
        override fun onPageChanged() {
            // Several sheet pages share one pager, so only the page whose class matches the
            // current page re-runs the load gate.
            if (viewModel.isCurrentPage(this@AbstractAgencyFragment::class)) {
                refreshContent()
            }
        }
    }

    /**
     * Read once on first access to currentLatLng and then cached, so later location updates are
     * not reflected here.
     */
    private val zoomRange by lazy {
        LocationProvider.lastLatLng()
    }

    // endregion

    // region Utils

    protected val homeFragment: HomeFragment
        get() = parentFragment as HomeFragment

    /**
     * Resolved on every access through the presenter rather than cached, so it follows whatever
     * the presenter currently returns.
     */
    protected val mapController: MapFragment
        get() = presenter.getListPage()

    protected val homeHelper: MapOverlayHelper
        get() = homeFragment.mapOverlay

    protected val viewPager: BottomSheetViewPager
        get() = homeFragment.binding.viewPager

    protected val card: MaterialCardView
        get() = homeFragment.binding.cardRoot

    /**
     * Looked up by id on the binding root at each access; updatePeekHeight and onCreateView depend
     * on the layout having this view.
     */
    protected val headerView
        get() = binding.root.findViewById<ViewGroup>(2131362208)

    protected val viewModel: SheetViewModel
        get() = homeFragment.bottomSheet

    /**
     * Becomes true the first time refreshContent passes its sheet and pager checks; the field is
     * private and nothing here resets it.
     */
    protected fun hasDataLoaded(): Boolean {
        return initialized
    }

    /**
     * Alsó lap magasságának frissítése a fejléc magassága és a kártya felső margója alapján.
     */
    private fun updatePeekHeight() {
        // Views and the sheet view model are only touched while resumed; onResume calls this
        // again, so a skipped update is repeated there.
        if (!this.isResumed) {
            return
        }
        // A header that has not been measured yet reports 0, and it is ignored so the sheet is not
        // collapsed to the bare margin.
        val height = headerView.height.takeIf { it > 0 }
        if (height != null) {
            val params = card.layoutParams as? ViewGroup.MarginLayoutParams
            // The peek height is the card's top margin plus the header height; for example, a
            // margin of 24 px and a header of 120 px give 144 px, and a card without margin params
            // counts as 0.
            viewModel.setPeekHeight((params?.topMargin ?: 0) + height, false)
        }
    }

    /**
     * Betöltöttnek jelöli a fragmentet és lefuttatja a várakozó feladatot, ha a lap nyitva van
     * és a lapozó nyugalomban van.
     */
    private fun refreshContent() {
        if (!isAdded) {
            return
        }
        // The sheet state is read before updateState is called, so the check below uses the state
        // as it was on entry.
        val halfExpanded = viewModel.isHalfExpanded()
        val expanded = viewModel.isExpanded()
        viewModel.updateState()
        val idle = viewPager.isIdle
        // A camera refresh is scheduled on every call, even when the load gate below stays closed;
        // runWhenHomeReady cancels it before moving the camera.
        mapController.scheduleCameraRefresh(500)
        // The pending task waits while the sheet is collapsed or the pager is still moving; it
        // stays stored and runs on a later page change or refresh request.
        if (!halfExpanded && !expanded || !idle) {
            return
        }
        initialized = true
        runPendingLoad()
    }

    /**
     * Posting to the root view runs the task on a later main-thread pass rather than inside the
     * current call. Clearing the field afterwards makes each stored task run at most once.
     */
    protected open fun runPendingLoad() {
        val load = pendingLoad
        if (load != null) {
            binding.root.post(load)
        }
        pendingLoad = null
    }

    // endregion

    // region Listener

    override fun getSelectedStopGroup(): Pair<StopGroup, String?>? = null

    /**
     * This base page has no search state; subclasses may override it.
     */
    override val searchState: SearchQuery?
        get() = null

    override fun getSelectedPlace(): Place? = null

    /**
     * Returns the cached location from zoomRange; it is not re-read on each call.
     */
    override val currentLatLng: Pair<Double, Double>?
        get() = zoomRange

    /**
     * Megállócsoport megnyitása a térképen.
     */
    override fun onStopGroupSelected(stopGroup: StopGroup) {
        // The nearby-stops layer is turned off before the camera moves to the stop group.
        FlowHelper.logClick(FlowHelper.ClickType.H_ONE_MEGALLO_CSOPORT)
        NearbyStopsLayer.setNearbyEnabled(false)
        runWhenHomeReady { map, animate ->
            val mode = OverlayLayer.NEARBY_STOPS
            // The zoom is fitted to the group's radius and kept between the nearby-stops mode
            // minimum and the layer's stop zoom; a non-positive radius gives null, which is passed
            // on as-is.
            val zoom = zoomFor(stopGroup.radius(), mode.minZoom, NearbyStopsLayer.stopZoom)
            map.setCameraTarget(stopGroup.centerLatLng, zoom, refreshCamera = true, animateByDistance = animate)
        }
    }

    /**
     * Opens the agency page in the sheet, passing along any place this page has selected.
     */
    override fun onAgencySelected(agency: Agency) {
        FlowHelper.logClick(FlowHelper.ClickType.H_ONE_AGENCY)
        viewModel.open(payload = SheetViewModel.AgencyPayload(agency, getSelectedPlace()))
    }

    /**
     * The element is checked as email, then web, then phone, and the first match wins; an element
     * that is none of these does nothing.
     */
    override fun onAgencyContactSelected(agency: Agency, element: ContactItem) {
        if (element.isEmail) {
            FlowHelper.logClick(FlowHelper.ClickType.H_AGENCY_ELEMENT_EMAIL)
            EmailFragment.newInstance(element.value).showSheet(childFragmentManager)
        } else if (element.isWeb) {
            FlowHelper.logClick(FlowHelper.ClickType.H_AGENCY_ELEMENT_WEB)
            // The URL sheet is tinted with the agency colour, which must be a string that
            // Color.parseColor accepts.
            UrlFragment.newInstance(element.value, Color.parseColor(agency.color)).showSheet(childFragmentManager)
        } else if (element.isPhone) {
            FlowHelper.logClick(FlowHelper.ClickType.H_AGENCY_ELEMENT_PHONE)
            PhoneFragment.newInstance(element.value).showSheet(childFragmentManager)
        }
    }

    /**
     * Navigates to the place page and passes a callback that clears the map overlay helper.
     */
    override fun onPlaceSelected(place: Place) {
        FlowHelper.logClick(FlowHelper.ClickType.H_ONE_TELEPULES)
        viewModel.navigate({ homeHelper.clear() }, payload = SheetViewModel.PlacePayload(place))
    }

    /**
     * Útvonalak megnyitása.
     */
    final override fun onRouteSelected(route: Route, withLatLng: Pair<Double, Double>?) {
        // Final so every page opens routes the same way; the selected stop group and place come
        // from the overridable getters, which return null in this base.
        openRoute(route, withLatLng, getSelectedStopGroup()?.first, getSelectedPlace())
    }

    /**
     * While a popup is open, dragging the sheet and scrolling the list are both disabled; closing
     * it enables both again.
     */
    final override fun onPopupShowing(showing: Boolean) {
        if (showing) {
            FlowHelper.logAction(FlowHelper.ActionType.H_POPUP_OPENED)
        } else {
            FlowHelper.logAction(FlowHelper.ActionType.H_POPUP_CLOSED)
        }
        viewModel.setDraggable(!showing, false)
        recyclerView?.setScrollable(!showing)
    }

    // endregion

    // region Override

    open fun onPayloadReceived(payload: P) {
    }

    /**
     * A lap a lapozó megállása után lett a jelenlegi oldal.
     */
    open fun onSheetShown() {
    }

    /**
     * A lap kinyitva a teljes képernyőt kitölti.
     */
    open fun isFullScreen(): Boolean = false

    /**
     * A lap kinyitható a fél magasságon túl.
     */
    open fun isExpandable(): Boolean = false

    /**
     * Default refresh forwards to the sheet view model; subclasses may override it.
     */
    open fun refreshViewModel() {
        viewModel.refresh()
    }

    /**
     * An outside refresh request just re-runs the load gate, so a stored task runs if the sheet
     * and pager now allow it.
     */
    open fun onRefreshRequested() {
        refreshContent()
    }

    open fun onStateChanged(state: Int) {
    }

    /**
     * Content opacity tracks the scrim at 1.3 times its value, capped at 1; for example, scrim 0.5
     * gives 0.65, and about 0.77 or more gives full opacity. The reversed value is not used here
     * and is only passed to overrides. contentContainer must have been found in onCreateView.
     */
    protected open fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float = min(1f - alpha, 1f)) {
        contentContainer!!.alpha = min(1.0f, alpha * 1.3f)
    }

    protected abstract fun getScreenContent(): FlowHelper.ScreenContent?

    // endregion

    // region Methods

    /**
     * A forrás méretéhez tartozó arány kiválasztása.
     */
    protected fun updateZoomLevel(sourceSize: Int) {
        // Sizes 0 to 3 map to 0.55, 4 to 5 to 0.65, and 6 or more to 0.75; for example, 5 falls in
        // the second range and gives 0.65, while a negative size matches no range and sets null.
        zoomLevel = listOf(
            (0 to 3) to 0.55f,
            (4 to 5) to 0.65f,
            (6 to Int.MAX_VALUE) to 0.75f
        ).firstOrNull { sourceSize in it.first.first..it.first.second }?.second
    }

    /**
     * Reloads the list and, once reloading reports back, stores onLoad and runs the load gate. A
     * later call replaces a task that has not run yet. Nothing happens if the fragment is not
     * added.
     */
    protected fun RouteListController.changeAllTo(preClean: Boolean = true, onLoad: Runnable) {
        if (!isAdded) {
            return
        }
        reloadItems(preClean) {
            pendingLoad = onLoad
            refreshContent()
        }
    }

    /**
     * Scrolls smoothly only when the first visible item is at or above jumpThan; for example, with
     * jumpThan 10 and item 25 at the top, the list jumps straight to the start and replays its
     * layout animation instead.
     */
    protected fun BaseRecyclerView.scrollBackToTop(jumpThan: Int) {
        val smooth = getFirstVisiblePosition() <= jumpThan
        scrollToStart(smooth)
        if (!smooth) {
            scheduleLayoutAnimation()
        }
    }

    /**
     * Passes three lambdas to the horizontal scroll view: the first reports whether the sheet is
     * settled, the second locks the vertical list and sheet dragging, and the third unlocks them.
     */
    protected fun setupHorizontalScroll(
        scrollView: BaseHorizontalScrollview,
        recycler: BaseRecyclerView
    ) {
        scrollView.setScrollCallbacks({
            viewModel.isSettled()
        }, {
            // The list is told which view intercepts touches and stops scrolling, so vertical and
            // horizontal gestures do not fight.
            recycler.setInterceptView(scrollView)
            recycler.setScrollable(false)
            viewModel.setDraggable(false, false)
        }, {
            recycler.clearInterceptView()
            recycler.setScrollable(true)
            viewModel.setDraggable(true, true)
        })
    }

    /**
     * Vissza gomb animáció elforgatás attribútum.
     */
    protected fun View.applyBackRotation(alpha: Float, target: Float = -90f) {
        // Rotation grows linearly with alpha; for example, alpha 0.5 with the default target gives
        // -45 degrees.
        rotation = target * alpha
    }

    protected fun applyFavoriteState(
        view: AppCompatImageView,
        isFavorited: Boolean,
        hapticFeedback: Boolean = false
    ) {
        // The chosen drawable id is also stored as the view tag, so getFavoriteState can read the
        // state back from the same ids.
        val icon = if (isFavorited) 2131230948 else 2131230946
        view.tag = icon
        view.setImageResource(icon)
        // Haptic feedback fires only when asked for and the new state is not favourited.
        if (hapticFeedback && !isFavorited) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }
    }

    /**
     * A kedvenc állapot kiolvasása az ikon tag-jéből, ismeretlen tag esetén null.
     */
    protected fun getFavoriteState(view: AppCompatImageView): Boolean? {
        // An untagged view gives null, and so does a tag holding any other value, such as a
        // different drawable id.
        val tag = view.tag ?: return null
        return when (tag) {
            2131230948 -> true
            2131230946 -> false
            else -> null
        }
    }

    protected fun showPlaceOnMap(place: Place) {
        // Moves the camera to the place, with the zoom fitted to its medium radius within the
        // nearby-places mode limits.
        runWhenHomeReady { map, animate ->
            val mode = OverlayLayer.NEARBY_PLACES
            val zoom = zoomFor(place.radiusMed_m, mode.minZoom, mode.maxZoom)
            map.setCameraTarget(place.latLng, zoom, refreshCamera = true, animateByDistance = animate)
        }
    }

    /**
     * Térkép zoom szint a sugár és a térkép méretei alapján, a megadott határok közé szorítva.
     */
    protected fun zoomFor(radius: Float, minZoomLevel: Float, maxZoomLevel: Float): Float? {
        // A radius of zero or less gives null, so the caller passes no zoom.
        if (radius <= 0f) {
            return null
        }
        val root = mapController.binding.root
        val width = root.width.toFloat()
        val height = root.height.toFloat()
        // The zoom is 16 minus log2 of radius times the smaller map side divided by 300000. For
        // example, a radius of 1000 on a map whose smaller side is 1080 px gives 3.6, log2 about
        // 1.85, and a zoom of about 14.15.
        val zoom = (16f - ln((radius * (if (width < height) width else height) / 300000f).toDouble()) / ln(2.0)).toFloat()
        // The result is clamped to the given range; for example, 14.15 with a maximum of 13
        // returns 13.
        if (zoom < minZoomLevel) {
            return minZoomLevel
        }
        if (zoom > maxZoomLevel) {
            return maxZoomLevel
        }
        return zoom
    }

    /**
     * A blokk lefuttatása, amint a térkép réteg betöltött vagy a lap beállt.
     */
    protected fun runWhenHomeReady(block: (MapFragment, Boolean) -> Unit) {
        val map = mapController
        // Any queued camera refresh, such as the one refreshContent schedules, is cancelled first
        // so it cannot replace the new target.
        map.cancelCameraRefresh()
        // Before the overlay helper has loaded, the block waits for it; afterwards it waits for
        // the sheet to settle. In both cases the animate flag is read when the block runs.
        if (!homeHelper.isLoaded()) {
            homeHelper.onLoaded {
                block(map, viewModel.isExpanded())
            }
        } else {
            viewModel.runWhenSettled {
                block(map, viewModel.isExpanded())
            }
        }
    }

    protected fun openRoute(
        route: Route,
        withLatLng: Pair<Double, Double>?,
        stopGroup: StopGroup?,
        place: Place?
    ) {
        FlowHelper.logClick(FlowHelper.ClickType.H_ONE_JARAT)
        // The route only opens when it has at least one direction in the database; otherwise an
        // info message is shown.
        val variants = GtfsDatabaseReader.getDirections(route.key, false)
        if (!variants.isNullOrEmpty()) {
            // The starting coordinate is the explicit one if given, then the stop group's centre,
            // then the place's coordinates, otherwise null.
            RouteConfig.Builder()
                .configure(route, stopGroup?.groupID, place?.id, withLatLng ?: stopGroup?.centerLatLng ?: place?.latLng)
                .start(presenter)
            return
        }
        showInfo(2132017569)
    }

    protected fun applyHeaderColor(headerColors: LinearLayout, colorRes: Int) {
        applyHeaderColors(headerColors, listOf(1f to resources.getColor(colorRes)))
    }

    /**
     * Vízszintes színsáv, minden pár egy súly és egy szín.
     */
    protected fun applyHeaderColors(headerColors: LinearLayout, percents: List<Pair<Float, Int>>) {
        // Old strips are removed first, so repeated calls replace the bar rather than adding to
        // it.
        headerColors.removeAllViews()
        headerColors.orientation = LinearLayout.HORIZONTAL
        // With weightSum 1 and zero-width children, each strip's weight is its share of the width;
        // for example, weights 0.25 and 0.75 split it one quarter to three quarters, and weights
        // summing to less than 1 leave a gap.
        headerColors.weightSum = 1.0f
        for (m in percents) {
            val colorView = View(headerColors.context).apply {
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, m.first)
                setBackgroundColor(m.second)
            }
            headerColors.addView(colorView)
        }
    }

    protected fun applyAgencyColors(
        headerColors: LinearLayout,
        agencies: List<Agency>
    ) {
        // Each agency gets an equal share; for example, four agencies get 0.25 each.
        val p = 1f / agencies.size
        val m = mutableListOf<Pair<Float, Int>>()
        agencies.forEach {
            m.add(p to Color.parseColor(it.color))
        }
        applyHeaderColors(headerColors, m)
    }

    /**
     * Járattípusonként a járatok arányával súlyozott színsáv.
     */
    protected fun applyRouteColors(
        headerColors: LinearLayout,
        routes: List<Route>,
        routeTypes: List<RouteType>
    ) {
        val m = mutableListOf<Pair<Float, Int>>()
        routeTypes.forEach {
            // The weight is the share of routes of this type; for example, 6 bus and 4 tram routes
            // out of 10 give 0.6 and 0.4. A listed type with no routes gets a zero-width strip.
            val percent = routes
                .count { n -> n.routeType == it }
                .toFloat() / routes.size

            val color = resources.getColor(it.colorRes)

            m.add(percent to color)
        }
        applyHeaderColors(headerColors, m)
    }

    /**
     * Legfeljebb négy szolgáltató logójának megjelenítése; a sor rejtve marad, ha nincs logó.
     */
    protected fun agencyRow(
        agencyKeyLink: AgencyCollection?,
        binder: IconBarBinding,
        centerMode: Boolean
    ) {
        // A null collection or an empty list hides the whole icon bar.
        val agencies = agencyKeyLink?.agencies()
        if (agencies.isNullOrEmpty()) {
            binder.root.isVisible = false
            return
        }
        // Sorting puts root entries first, so distinctBy keeps the root copy of a repeated id. The
        // stable sort by route count then keeps that order for ties.
        val f = agencies
            .sortedWith(compareBy { !it.isRoot })
            .distinctBy { it.id }
            .sortedWith(compareByDescending { it.routeCount })

        ViewAnimator.animateIn(
            views = arrayOf<View>(
                binder.imgDetail,
                binder.imgFavor,
                binder.imgMap,
                binder.imgRefresh,
            )
        )

        // Up to four agencies fill the four image slots in order; slots without an agency are
        // hidden or left empty according to centerMode.
        binder.imgDetail.bindAgencyLogo(centerMode, f.getOrNull(0))
        binder.imgFavor.bindAgencyLogo(centerMode, f.getOrNull(1))
        binder.imgMap.bindAgencyLogo(centerMode, f.getOrNull(2))
        binder.imgRefresh.bindAgencyLogo(centerMode, f.getOrNull(3))
        // A bound logo leaves its view clickable, while hideAgencyLogo clears it. Each pair's
        // container shows if either logo in it is bound, and the bar shows if either container
        // does.
        binder.llFavor.isVisible = binder.imgDetail.isClickable || binder.imgFavor.isClickable
        binder.llRefresh.isVisible = binder.imgMap.isClickable || binder.imgRefresh.isClickable
        binder.root.isVisible = binder.llFavor.isVisible || binder.llRefresh.isVisible
    }

    private fun AppCompatImageView.bindAgencyLogo(
        strict: Boolean,
        agency: Agency?
    ) {
        // The base64 logo comes from the agency resolved through AgencyKeyLink by this id, taking
        // the first result. The URL logo uses the given agency itself.
        val linkedAgency = listOfNotNull(agency?.id)
            .takeIf { it.isNotEmpty() }
            ?.let { AgencyKeyLink.resolve(it) }
            ?.firstOrNull()

        // If neither source yields a logo, the slot is cleared. Otherwise, tapping it opens that
        // agency's page; agency is non-null here because both loaders return false for null.
        if (!bindLogoFromBase64(linkedAgency) && !bindLogoFromUrl(agency)) {
            hideAgencyLogo(strict)
        } else {
            setOnClickListener {
                viewModel.open(payload = SheetViewModel.AgencyPayload(agency!!, getSelectedPlace()))
            }
            visibility = View.VISIBLE
        }
    }

    private fun AppCompatImageView.bindLogoFromBase64(
        agency: Agency?
    ): Boolean {
        try {
            val logo = agency?.icon_150
            // Both a non-null agency and a non-empty icon are required; otherwise it returns false
            // and the URL is tried.
            if (agency != null && !logo.isNullOrEmpty()) {
                val tag = agencyTagKey(agency, 1)
                // The tag, the agency id plus suffix 1, skips reloading when this view already
                // shows the same logo.
                if (tag != this.tag) {
                    // Text up to and including "base64," is dropped, which handles a data-URI
                    // prefix; without it, the whole string is decoded. Decode errors are caught
                    // and reported, and false is returned.
                    val logoBytes = Base64.decode(
                        logo.substringAfter("base64,"),
                        Base64.NO_WRAP
                    )
                    Glide.with(this)
                        .load(logoBytes)
                        .into(this)
                }
                this.tag = tag
                return true
            }
        } catch (e: Exception) {
            CrashReporter.report(e)
        }
        return false
    }

    private fun AppCompatImageView.bindLogoFromUrl(
        agency: Agency?
    ): Boolean {
        try {
            val url = agency?.faviconUrl
            if (agency != null && !url.isNullOrEmpty()) {
                // The tag uses suffix 2, so a URL logo never matches a base64 tag for the same
                // agency. Exceptions here are ignored and give false.
                val tag = agencyTagKey(agency, 2)
                if (tag != this.tag) {
                    Glide.with(this)
                        .load(url)
                        .into(this)
                    this.tag = tag
                }
                return true
            }
        } catch (_: Exception) {
        }
        return false
    }

    private fun AppCompatImageView.hideAgencyLogo(
        strict: Boolean
    ) {
        setImageDrawable(null)
        setOnClickListener(null)
        isClickable = false
        // In strict mode an empty slot is removed from the layout (GONE); otherwise it stays
        // visible but blank and keeps its space.
        isVisible = !strict
        // Clearing the tag makes the next bind load the image again.
        tag = null
    }

    /**
     * For example, agency id 7 with type 1 gives "7_1".
     */
    private fun agencyTagKey(agency: Agency, type: Int) = "${agency.id}_$type"

    protected fun applyAgencyLabel(
        textView: MaterialTextView,
        agencies: AgencyCollection,
        withLongName: Boolean = false
    ) {
        // A single agency shows its short or long name, and the bullet separator only matters for
        // lists of more than one. Any other size shows a formatted text with the count.
        textView.text =
            if (agencies.size == 1) {
                agencies.agencies().joinToString("  \u2022  ") {
                    if (withLongName) {
                        it.longName
                    } else {
                        it.name
                    }
                }
            } else {
                resources.getString(2132017661, "${agencies.size}")
            }
    }

    // endregion

    // region Lifecycle

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Layout sizes may change with the configuration, so the peek height is recomputed.
        updatePeekHeight()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = headerView!!
        // The peek height is recomputed once the header is about to draw, when it first has a
        // measured height.
        view.doOnPreDraw {
            updatePeekHeight()
        }
        // Debug builds show the concrete fragment class name on a long press of the header, unless
        // the header already handles long clicks.
        if (AppConfig.isDebug() && !view.isLongClickable) {
            view.setOnLongClickListener {
                showMessage(this::class.simpleName!!.toString())
                true
            }
        }

        // These views are optional; any whose id is not in the layout stays null, and the code
        // below checks for that.
        contentContainer = binding.root.findViewById(2131362027)
        scrollView = binding.root.findViewById(2131362407)
        recyclerView = binding.root.findViewById(2131362486)

        val actionBarSpaceView = binding.root.findViewById<View?>(2131361966)
        val fastScroller = binding.root.findViewById<FastScroller?>(2131362156)

        if (recyclerView != null) {
            // Item change animations are turned off for the list.
            recyclerView!!.itemAnimator = null

            if (actionBarSpaceView == null) {
                // Without a spacer view, the fast scroller is detached and attached to the list
                // straight away.
                fastScroller?.detach()
                fastScroller?.attachTo(recyclerView!!)
            } else {
                // A lista felső paddingje a fejléc magasságát követi.
                actionBarSpaceView.addOnLayoutChangeListener { _, i1, i2, i3, i4, i5, i6, i7, i8 ->
                    val newBounds = Rect(i1, i2, i3, i4)
                    val oldBounds = Rect(i5, i6, i7, i8)
                    // Only size changes matter; a move without a resize leaves the padding and
                    // fast scroller as they are.
                    if (newBounds.width() != oldBounds.width() || newBounds.height() != oldBounds.height()) {
                        val list = recyclerView!!
                        // The list's top padding follows the spacer's height, and the fast
                        // scroller is attached again so it matches the new padding.
                        list.setPadding(
                            list.paddingLeft,
                            actionBarSpaceView.height,
                            list.paddingRight,
                            list.paddingBottom
                        )
                        fastScroller?.detach()
                        fastScroller?.attachTo(recyclerView!!)
                    }
                }
            }
        }
        if (scrollView != null) {
            scrollView!!.tryScrollToTop()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        getScreenContent()?.let {
            FlowHelper.onScreenResumed(it)
        }

        // The current scrim alpha is applied at once, so the content does not wait for the next
        // change before it matches.
        onAlphaScrimChanged(presenter.binding.topView.alpha)

        // This page takes over the home fragment's alpha listener each time it resumes.
        homeFragment.setAlphaChangeListener(::onAlphaScrimChanged)

        updatePeekHeight()
    }

    override fun onStart() {
        super.onStart()
        viewPager.addCalculatedPageChangeListener(pageChangeListener)
    }

    override fun onPause() {
        // The screen pause is reported before the sheet view model is told and before super runs.
        getScreenContent()?.let { FlowHelper.onScreenPaused(it) }
        viewModel.onPagePaused()
        super.onPause()
    }

    override fun onStop() {
        // Removed here, matching the listener added in onStart.
        viewPager.removeCalculatedPageChangeListener(pageChangeListener)
        super.onStop()
    }

    // endregion

    /**
     * Eltelt idő mérése és kiírása.
     */
    class LoadTimer {
        /**
         * Time in milliseconds, started in init; start can be called again to reset the start
         * time.
         */
        private var startTime: Long = 0L
        private var endTime: Long = 0L
        private var elapsedMillis: Long = 0L

        init {
            start()
        }

        fun start() {
            startTime = System.currentTimeMillis()
        }

        fun stop(into: MaterialTextView?) {
            endTime = System.currentTimeMillis()
            // Elapsed time is the end minus the start; for example, 1000 and 1235 give 235, which
            // is shown as "235ms".
            elapsedMillis = endTime - startTime
            if (into != null) {
                postElapsed(into)
            }
        }

        /**
         * Returns the result of View.post, which is true when the update was queued; the text is
         * set later on the view's thread.
         */
        fun postElapsed(into: MaterialTextView): Boolean = into.post {
            into.text = "${elapsedMillis}ms"
        }
    }
}
