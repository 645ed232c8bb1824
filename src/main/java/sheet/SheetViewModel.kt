/*
 * Drives the map screen's bottom card: a BottomSheetBehavior set on cardRoot, and a ViewPager
 * whose pages mirror a list of entries used as a stack. Navigation goes through show, which either
 * reuses a top entry of the same class or trims above the current page and pushes a new entry.
 * Going back only moves the pager; trimming waits until the pager settles. Payloads reach pages
 * lazily, once their view exists. Work that needs a still sheet is queued and drained on
 * sheet-state and page-settled events. The stack and the resting state survive restarts through
 * the saved bundle.
 */
package sheet

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.contact.AboutUsSheet
import app.contact.AgencySheet
import app.contact.CoverageSheet
import app.contact.GtfsStatusFragment
import app.contact.HowItWorksSheet
import app.contact.MapFavoritesSheet
import app.contact.MapPlacesSheet
import app.contact.MapRoutesSheet
import app.contact.MapSearchSheet
import app.contact.NearbyRoutesSheet
import app.contact.NewsSheet
import app.contact.OwnerSheet
import app.contact.ServiceProvidersSheet
import app.contact.SettingsFragment
import app.contact.SettlementSheet
import app.contact.StopGroupSheet
import app.contact.TerkepContactSheet
import app.contact.TerkepHomeSheet
import app.contact.TerkepMegallokSheet
import app.agency.NullableIdSet
import app.home.agency.AbstractAgencyFragment
import app.map.MapFragment
import app.map.overlay.LoadingIndicator
import app.map.overlay.LocationHolder
import app.maps.NetworkStatus
import app.model.route.RouteType
import app.screen.intent.EmailFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import java.io.Serializable
import kotlin.reflect.KClass

/**
 * Az alsó lap vezérlője: a kártya (`cardRoot`) [BottomSheetBehavior] állapota és a benne lévő
 * lapozó (`viewPager`) oldalai. Minden oldal egy [AbstractAgencyFragment]; a megnyitott oldalak egy
 * veremben állnak, a lapozó mindig a verem tetejét mutatja, az alja a kezdőlap ([TerkepHomeSheet]).
 *
 * A megnyitás a vermet bővíti és a lapozót az új oldalra viszi; a vissza lépés a lapozót az előző
 * oldalra viszi, a felette lévő oldalak pedig akkor esnek ki, amikor a lapozó megállt. Az oldal a
 * payloadját ([AbstractAgencyFragment.onPayloadReceived]) akkor kapja meg, amikor elindult és kéri
 * ([requestLoad]).
 */
class SheetViewModel(
    private val fragment: MapFragment,
    savedInstanceState: Bundle?,
    private val callback: BottomSheetCallback,
    private val sheetHeightProvider: () -> Int
) {

    // region Types

    /**
     * Egy oldal a veremben: az osztálya, az azonosítója (a lapozó fragment címkéje ebből készül) és
     * a payloadja, amelyet az oldal még nem kapott meg, amíg [delivered] hamis.
     */
    private class Entry(
        val page: KClass<out AbstractAgencyFragment<*, *>>,
        val id: Long,
        var payload: Payload?,
        var delivered: Boolean = false
    ) {
        /**
         * Set when the pager instantiates the page and null until then; getItemPosition and
         * deliverPayloads match pages by this reference.
         */
        var fragment: AbstractAgencyFragment<*, *>? = null
    }

    /**
     * Az alsó lap állapotváltozásainak figyelője ([MapFragment]).
     */
    interface BottomSheetCallback {
        /** A kereső eszköztár, amelyen a keresés nyílik és zárul. */
        val loadingIndicator: LoadingIndicator

        /**
         * @param slideOffset a lap helyzete, 0 összecsukva, 1 kinyitva
         * @param visibleHeight a lap látható magassága alulról mérve
         */
        fun onSlide(slideOffset: Float, visibleHeight: Int)

        /**
         * Called for every sheet state, moving or stable, before the current page hears of it.
         */
        fun onStateChanged(bottomSheet: SheetViewModel, newState: Int)

        /**
         * Called by setModifyLock when notify is true, and by updateState.
         */
        fun onModifyLockChanged(hasModifyLock: Boolean)

        /**
         * Called from onPageSettled, paired with onPageHidden for the page shown before;
         * onPagePaused also calls onPageHidden.
         */
        fun onPageShown(page: AbstractAgencyFragment<*, *>)

        fun onPageHidden(page: AbstractAgencyFragment<*, *>)

        /**
         * Reached through openLocation.
         */
        fun onLocationRequested()
    }

    /**
     * Egy oldalnak átadott adat. A mezők közül az oldal azokat olvassa, amelyek rá vonatkoznak.
     */
    open class Payload(
        open val place: Place? = null,
        open val agency: Agency? = null,
        open val routeLinks: NullableIdSet? = null,
        open val stopKeys: List<Int>? = null
    ) : Serializable

    /** Egy szolgáltató ([AgencySheet]), a kiválasztott településsel. */
    class AgencyPayload(override val agency: Agency, override val place: Place? = null) : Payload()

    /** Egy település ([SettlementSheet]). */
    open class SettlementArgs(override val place: Place) : Payload()

    /** Egy település, a lista soraiból megnyitva ([SettlementSheet]). */
    class PlacePayload(place: Place) : SettlementArgs(place)

    /** Települések listája, egy szolgáltatóé vagy mind ([MapPlacesSheet]). */
    class PagingParams(override val agency: Agency? = null) : Payload()

    /** Egy szolgáltató járatai, egy településen belül is ([MapRoutesSheet]). */
    class RoutesPayload(override val place: Place?, override val agency: Agency) : Payload()

    /** Egy település járatai ([MapRoutesSheet]). */
    class DeparturesArgs(override val place: Place) : Payload()

    /** Egy szolgáltató megállói, egy településen belül is ([TerkepMegallokSheet]). */
    class StopsPayload(override val place: Place?, override val agency: Agency) : Payload()

    /** Egy település megállói ([TerkepMegallokSheet]). */
    class StopsArgs(override val place: Place) : Payload()

    /** Egy megállócsoport ([StopGroupSheet]). */
    class StopGroupPayload(val source: StopGroupWithStops) : Payload()

    /** Egy járattípus járatai a térkép körül ([NearbyRoutesSheet]). */
    open class NearbyPayload(val routeType: RouteType, val source: NullableIdSet) : Payload(routeLinks = source)

    /** A térkép járattípus csoportjának adata ([showRoutes]). */
    class ViewModel(routeType: RouteType, routeIds: NullableIdSet) : NearbyPayload(routeType, routeIds)

    /** A keresés szűrője: ezekre a járatokra szűkít ([MapSearchSheet]). */
    class RouteSelection(val routes: NullableIdSet? = null) : Payload(routeLinks = routes)

    /** Az adat nélküli oldalak payloadja. */
    class State : Payload()

    // endregion

    // region Properties

    private val viewPager get() = fragment.binding.viewPager

    /** The sheet's behaviour, set on the card here. */
    private val behavior = BottomSheetBehavior<View>().also {
        (fragment.binding.cardRoot.layoutParams as CoordinatorLayout.LayoutParams).behavior = it
    }

    /**
     * The page stack, bottom first. Index 0 is the home page, and pager positions index straight
     * into this list.
     */
    private val entries = ArrayList<Entry>()

    /**
     * FragmentPagerAdapter tags fragments by entry id. Because ids are never reused, a new entry
     * at a reused position gets a fresh fragment rather than the old one.
     */
    private var nextId = 0L

    /** Az utoljára megjelent oldal ([BottomSheetCallback.onPageShown]). */
    private var shownPage: AbstractAgencyFragment<*, *>? = null

    /**
     * A lap utolsó nyugalmi állapota. Kezdetben félig kinyitva: ez a térkép böngészésének állapota
     * (a kártya fölött látszik a térkép, amelynek megállása betölti a kamera körüli rétegeket és
     * menti a kamerát).
     */
    private var stableState = BottomSheetBehavior.STATE_HALF_EXPANDED

    /** A lap megállása után futó feladatok ([runWhenSettled]). */
    private val settledTasks = ArrayList<() -> Unit>()

    /** A keresés szűrője a következő keresési oldalhoz ([openSearch]). */
    private var searchFilter: RouteSelection? = null

    /**
     * The caller's choice; applyDraggable combines it with modifyLock and touchBlocked.
     */
    private var draggable = true

    /**
     * Set while the map is being touched.
     */
    private var touchBlocked = false

    /**
     * Módosítási zár: amíg fennáll, a lap nem húzható, az oldal nem hagyható el a kereső
     * eszköztárral, és a térkép mozgása nem írja át a kijelölést.
     */
    var modifyLock = false
        /**
         * Changed only through setModifyLock, which also reapplies draggability.
         */
        private set

    val isModifyLocked: Boolean
        get() = modifyLock

    /** A lap magassága összecsukva. */
    val collapsedHeight: Int
        get() = behavior.peekHeight

    /** A lap látható magassága félig kinyitva, a nyugalmi állapotában. */
    val expandedHeight: Int
        get() = (sheetHeightProvider() * behavior.halfExpandedRatio).toInt()

    /** A jelenlegi oldal osztálya. */
    val activeClassRef: KClass<out AbstractAgencyFragment<*, *>>?
        get() = currentEntry()?.page

    /**
     * A lap nyugalomban van (összecsukva is): a térkép mozgatása ekkor betölti a környékét, és a
     * térkép érintése zárolja a lapot.
     */
    val isSheetExpanded: Boolean
        get() = isStable(behavior.state)

    /**
     * Open means fully or half expanded; collapsed and hidden do not count.
     */
    val isSheetOpen: Boolean
        get() = isExpanded()

    /** Fut-e betöltés (a kereső eszköztár töltésjelzője látszik). */
    val isBusy: Boolean
        get() = !fragment.mapOverlay.isLoaded()

    // endregion

    // region Pager

    private val adapter = object : FragmentPagerAdapter(
        fragment.childFragmentManager,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        /** A veremből kiesett oldalak, a következő frissítés végén eltávolítva. */
        private val removed = ArrayList<Fragment>()

        // The pager always has exactly as many pages as the stack has entries.
        override fun getCount(): Int = entries.size

        // Pages are built through their no-argument constructor; their data arrives later as a
        // payload, not as fragment arguments.
        override fun getItem(position: Int): Fragment =
            entries[position].page.java.getDeclaredConstructor().newInstance()

        // Stable ids taken from Entry.id keep each page's fragment under its own tag even when
        // positions shift.
        override fun getItemId(position: Int): Long = entries[position].id

        // An instance still on the stack keeps its index. A trimmed one gets POSITION_NONE, which
        // makes the pager destroy it on notifyDataSetChanged.
        override fun getItemPosition(obj: Any): Int =
            entries.indexOfFirst { it.fragment === obj }.takeIf { it >= 0 } ?: PagerAdapter.POSITION_NONE

        // The base call may return a fragment the fragment manager already holds, so the entry's
        // reference is refreshed every time.
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also {
                entries[position].fragment = it as AbstractAgencyFragment<*, *>
            }

        // The base class only detaches the fragment. Fragments no longer on any entry are queued
        // here so they can be removed for good.
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            super.destroyItem(container, position, obj)
            if (entries.none { it.fragment === obj }) {
                removed.add(obj as Fragment)
            }
        }

        // The removal runs in its own transaction after the base class has committed. Committing
        // now, with state loss allowed, lets it run even after state has been saved.
        override fun finishUpdate(container: ViewGroup) {
            super.finishUpdate(container)
            if (removed.isNotEmpty()) {
                val transaction = fragment.childFragmentManager.beginTransaction()
                removed.forEach { transaction.remove(it) }
                removed.clear()
                transaction.commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * The entry under the pager's current position, or null when that position lies outside the
     * stack.
     */
    private fun currentEntry(): Entry? = entries.getOrNull(viewPager.currentItem)

    private fun currentPage(): AbstractAgencyFragment<*, *>? = currentEntry()?.fragment

    /**
     * Az új oldal a verem tetejére kerül, a lapozó odalép és a lap kinyílik. Ha a jelenlegi oldal
     * ugyanilyen osztályú, az új payloadot kapja meg, és a lap megállása után betölti.
     */
    private fun show(
        page: KClass<out AbstractAgencyFragment<*, *>>,
        payload: Payload?,
        onBefore: (() -> Unit)? = null,
        onAfter: (() -> Unit)? = null
    ) {
        // onBefore runs before the stack changes, so it still sees the old current page.
        onBefore?.invoke()
        val current = currentEntry()
        // When the same class is on top, the page is reused and the pager stays put. Only its
        // payload is swapped and marked undelivered.
        if (current != null && current.page == page) {
            current.payload = payload
            current.delivered = false
            deliverPayloads()
        } else {
            // Entries above the current position, left over from going back, are dropped first so
            // the new page sits right above the current one. For example, with [home, A, B] and
            // the pager on A, showing C leaves [home, A, C].
            trimAbove(viewPager.currentItem)
            entries.add(Entry(page, nextId++, payload))
            adapter.notifyDataSetChanged()
            // An animated scroll; onPageSettled runs once the pager comes to rest on the new top.
            viewPager.setCurrentItem(entries.size - 1, true)
        }
        // Every navigation fully expands the sheet, whatever state it was in.
        setExpanded(true, true)
        // The page shown again loads its new payload once the sheet rests, as a page change has it do.
        if (current?.page == page) runWhenSettled { refresh() }
        // onAfter waits until both the sheet and the pager are still, and runs at once if nothing
        // is moving.
        onAfter?.let { runWhenSettled(it) }
    }

    /** A megadott pozíció feletti oldalak kiesnek a veremből. */
    private fun trimAbove(position: Int) {
        // Nothing to clear when the position is already the top; with size 3 and position 2 the
        // stack is left alone.
        if (entries.size > position + 1) {
            entries.subList(position + 1, entries.size).clear()
            adapter.notifyDataSetChanged()
        }
    }

    /** Az elindult oldalak megkapják a még át nem adott payloadjukat. */
    @Suppress("UNCHECKED_CAST")
    private fun deliverPayloads() {
        // Walks the whole stack, not just the current page, so pages created off-screen also get
        // their data.
        for (entry in entries) {
            // Entries without a fragment yet are skipped and keep their payload for a later call.
            val page = entry.fragment as AbstractAgencyFragment<*, Payload>? ?: continue
            val payload = entry.payload
            // A page counts as ready only when it is attached and has a view. delivered is set
            // even for a null payload, so the entry is not checked again.
            if (!entry.delivered && page.isAdded && page.view != null) {
                entry.delivered = true
                if (payload != null) {
                    page.onPayloadReceived(payload)
                }
            }
        }
    }

    /** A lapozó megállt: a felette lévő oldalak kiesnek, a jelenlegi oldal megjelent. */
    private fun onPageSettled() {
        // Trimming here, not in goBack, lets the backward animation finish with the old page still
        // in place.
        trimAbove(viewPager.currentItem)
        val page = currentPage()
        // Shown and hidden callbacks fire only on a real page change, so repeated settles on the
        // same page report nothing.
        if (page !== shownPage) {
            shownPage?.let { callback.onPageHidden(it) }
            shownPage = page
            page?.let {
                callback.onPageShown(it)
                it.onSheetShown()
            }
        }
        // Tasks queued while the pager moved get their chance now.
        runSettledTasks()
    }

    // endregion

    // region Navigation

    fun showHome() = show(TerkepHomeSheet::class, null)

    fun showSettings() = show(SettingsFragment::class, null)

    fun openSettings() = showSettings()

    fun showUpdates() = show(GtfsStatusFragment::class, null)

    /** A gyökér szolgáltatók listája. */
    fun showAgency() = show(ServiceProvidersSheet::class, null)

    fun open(payload: AgencyPayload) = show(AgencySheet::class, payload)

    fun showCoverage() = show(CoverageSheet::class, null)

    /** Az adatbázis részletei: a települések lefedettsége. */
    fun openDetails() = showCoverage()

    fun showFeedback() = show(TerkepContactSheet::class, null)

    fun openContact() = showFeedback()

    fun showHowItWorks() = show(HowItWorksSheet::class, null)

    fun showNews() = show(NewsSheet::class, null)

    fun showAboutUs() = show(AboutUsSheet::class, null)

    /** A tulajdonos oldala (hosszú nyomás a márka ikonján). */
    fun stopLongPress() = show(OwnerSheet::class, null)

    fun showPlaces(pagingParams: PagingParams) = show(MapPlacesSheet::class, pagingParams)

    fun showSettlements(payload: PagingParams) = showPlaces(payload)

    fun showRoutes(payload: RoutesPayload) = show(MapRoutesSheet::class, payload)

    fun showDepartures(args: DeparturesArgs) = show(MapRoutesSheet::class, args)

    /** A kijelölt település vagy a térkép körüli járatok listája. */
    fun openRoutes() {
        // The payload is built from the shared location holder at call time, so the routes page
        // gets the current place and selection.
        val holder = LocationHolder.orCreate
        show(MapRoutesSheet::class, Payload(place = holder.place, routeLinks = holder.stopSelection))
    }

    /** Egy járattípus járatai a térkép körül. */
    fun showRoutes(onBefore: () -> Unit, routeBundle: ViewModel) =
        show(NearbyRoutesSheet::class, routeBundle, onBefore)

    /** A kedvenc megállók, települések és járatok menetrendjei. */
    fun openTimetable() = show(MapFavoritesSheet::class, null)

    /** @param payload [StopsPayload] vagy [StopsArgs] */
    fun showStops(payload: Payload) = show(TerkepMegallokSheet::class, payload)

    /**
     * onBefore runs before the stack changes, and onAfter runs once the sheet and pager have
     * settled.
     */
    fun showStopGroup(onBefore: () -> Unit, onAfter: (() -> Unit)?, payload: StopGroupPayload) =
        show(StopGroupSheet::class, payload, onBefore, onAfter)

    fun showSettlement(onBefore: () -> Unit, onAfter: (() -> Unit)?, payload: SettlementArgs) =
        show(SettlementSheet::class, payload, onBefore, onAfter)

    fun navigate(onBefore: () -> Unit, payload: PlacePayload) = showSettlement(onBefore, null, payload)

    /** A szolgáltató választó: a gyökér szolgáltatók listája a jelenlegi oldal felett. */
    fun openAgencySelection() = showAgency()

    /**
     * True only when the providers list is the current page, not merely somewhere in the stack.
     */
    fun isAgencySelectionOpen(): Boolean = isCurrentPage(ServiceProvidersSheet::class)

    fun closeAgencySelection() {
        // One step back; if the list sits at position 0, goBack falls through to close and the
        // sheet collapses.
        if (isAgencySelectionOpen()) goBack()
    }

    /** Az e-mail küldés lapja a kapcsolati címmel. */
    fun sendEmail() {
        // Opens a separate sheet dialog outside the pager stack.
        EmailFragment.newInstance(fragment.getString(R.string.contact_us_email))
            .showSheet(fragment.childFragmentManager)
    }

    // endregion

    // region Search

    /**
     * A kereső eszköztár keresés módba vált; a keresési oldal ([showResults]) a szűrőt kapja.
     */
    fun openSearch(filter: RouteSelection = RouteSelection()) {
        // The filter is kept until showResults takes it. If the toolbar is already in search mode,
        // the page opens now; otherwise only the toolbar switches mode.
        searchFilter = filter
        val indicator = callback.loadingIndicator
        if (indicator.isSearchPage()) {
            showResults()
        } else {
            indicator.switchMode(LoadingIndicator.SearchMode.SEARCH)
        }
    }

    /**
     * Opens search with an empty filter.
     */
    fun openFilter() = openSearch()

    fun isSearchOpen(): Boolean = callback.loadingIndicator.isSearchPage()

    fun dismissSearch() = callback.loadingIndicator.switchToMainPage(null)

    /** A keresési oldal megnyitása a kereső eszköztár keresés módjához. */
    fun showResults() {
        // The filter is taken once and cleared, so a later showResults without openSearch passes
        // null.
        val filter = searchFilter
        searchFilter = null
        show(MapSearchSheet::class, filter)
    }

    /** A keresési oldal elhagyása a kereső eszköztár bezárásakor, utána [onAfter]. */
    fun hideResults(onAfter: () -> Unit) {
        // Goes back only when search is on top; onAfter is queued either way and runs once the
        // sheet and pager are still.
        if (isCurrentPage(MapSearchSheet::class)) {
            goBack()
        }
        runWhenSettled(onAfter)
    }

    /** A beküldött keresés frissíti a keresési oldalt. */
    fun refreshSearch() {
        // A submitted search refreshes nothing unless the search page is current.
        if (isCurrentPage(MapSearchSheet::class)) {
            refresh()
        }
    }

    fun openLocation() = callback.onLocationRequested()

    /** A lap összecsukódik és a térkép a tárolt középpontjára áll. */
    fun resetMapView() {
        // Collapses and moves the camera at once, without waiting for the sheet to settle.
        collapse()
        fragment.presenter.getListPage().animateCameraTo()
    }

    // endregion

    // region Back stack

    fun canGoBack(): Boolean = viewPager.currentItem > 0

    /**
     * hasPreviousPage, hasBackStack and canNavigateBack all mean that the pager is above the home
     * page.
     */
    fun hasPreviousPage() = canGoBack()

    fun hasBackStack() = canGoBack()

    fun canNavigateBack() = canGoBack()

    /** Egy oldallal vissza; az első oldalon az oldal bezárása ([close]). */
    fun goBack() {
        // Only the pager moves here; the pages above it are dropped in onPageSettled.
        if (canGoBack()) {
            viewPager.setCurrentItem(viewPager.currentItem - 1, true)
        } else {
            close()
        }
    }

    fun popPage() = goBack()

    fun navigateBack() = goBack()

    /**
     * Az oldal bezárása: vissza a kezdőlapra (a verem alja), a kezdőlapon a lap összecsukódik.
     */
    fun close() {
        // On the home page this collapses the sheet. Elsewhere it jumps the pager to home, and the
        // pages above are trimmed once it settles.
        if (viewPager.currentItem == 0) {
            collapse()
        } else {
            viewPager.setCurrentItem(0, true)
        }
    }

    fun closePage() = close()

    fun closeSheet() = close()

    fun closeAll() = close()

    fun closeScreen() = close()

    // endregion

    // region Sheet state

    /** A lap nyitva van, teljesen vagy félig. */
    fun isExpanded(): Boolean = behavior.state == BottomSheetBehavior.STATE_EXPANDED || isHalfExpanded()

    fun isHalfExpanded(): Boolean = behavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED

    fun hasOpenDetail() = isExpanded()

    fun hasScrolledContent() = isExpanded()

    /** A lap nyugalomban van és a lapozó sem mozog. */
    fun isSettled(): Boolean = isStable(behavior.state) && viewPager.isIdle

    /**
     * Hidden also counts as stable, so a hidden sheet is treated as at rest.
     */
    private fun isStable(state: Int) = state == BottomSheetBehavior.STATE_EXPANDED ||
            state == BottomSheetBehavior.STATE_COLLAPSED ||
            state == BottomSheetBehavior.STATE_HALF_EXPANDED ||
            state == BottomSheetBehavior.STATE_HIDDEN

    fun isLocked(): Boolean = modifyLock

    /** Egy összecsukott lap zárja nem tartja vissza a kereső eszköztárat. */
    fun isLockReleasable(): Boolean = modifyLock && behavior.state == BottomSheetBehavior.STATE_COLLAPSED

    fun isOnline(): Boolean = NetworkStatus.isNetworkConnected()

    /** A térkép körül vannak-e járatok. */
    fun hasRoutes(): Boolean = !LocationHolder.orCreate.stopSelection.isNullOrEmpty()

    /** A lap a kezdőlaptól eltérő oldalt mutat. */
    fun hasContent(): Boolean = !isHomePageActive()

    /**
     * Compares only the page class, never the payload.
     */
    fun isCurrentPage(page: KClass<*>): Boolean = currentEntry()?.page == page

    fun isHomePageActive(): Boolean = isCurrentPage(TerkepHomeSheet::class)

    /** A lap és a kezdő állapota közötti távolság. */
    fun getSlideRange(): Float = (expandedHeight - collapsedHeight).toFloat()

    /**
     * Targets only fully expanded or collapsed. Asking for the current state does nothing, and the
     * non-animated path still notifies listeners through onSheetStateChanged.
     */
    fun setExpanded(expanded: Boolean, animate: Boolean = true) {
        val state = if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        if (behavior.state == state) return
        if (animate) {
            behavior.state = state
        } else {
            // Without animation the state is applied at once and reported as if it had settled.
            behavior.state = state
            onSheetStateChanged(state)
        }
    }

    fun expand() = setExpanded(true)

    fun expandSheet() = expand()

    fun collapse() = setExpanded(false)

    fun dismiss() = collapse()

    fun openMap() = collapse()

    /** Egy oldal a saját lenyíló részéről szól (a hírek szűrői); az az oldal dolga, a lap ott marad, ahol van. */
    fun setCollapsed(collapsed: Boolean) = Unit

    /**
     * Half-expanded counts as expanded, so toggling from half-expanded collapses the sheet.
     */
    fun toggleSheet() = setExpanded(!isExpanded())

    fun openAction() = toggleSheet()

    fun showHeaderDetails() = toggleSheet()

    fun onContentClicked() = toggleSheet()

    fun setPeekHeight(height: Int, animate: Boolean) = behavior.setPeekHeight(height, animate)

    /**
     * @param settle igaz esetén a két állapot között hagyott lap visszaáll az utolsó nyugalmi
     * állapotába
     */
    fun setDraggable(draggable: Boolean, settle: Boolean) {
        // Settling restores stableState, the last resting state seen; a sheet let go mid-drag
        // after a half-expanded rest goes back to half-expanded.
        this.draggable = draggable
        applyDraggable()
        if (settle && !isStable(behavior.state)) {
            behavior.state = stableState
        }
    }

    /**
     * @param notify igaz esetén a figyelő is értesül (érintés blokkoló)
     */
    fun setModifyLock(locked: Boolean, notify: Boolean) {
        modifyLock = locked
        applyDraggable()
        // Without notify, the lock changes draggability silently.
        if (notify) {
            callback.onModifyLockChanged(locked)
        }
    }

    /** A dolgozó oldal zárja a lapot, amíg nem interaktív. */
    fun setInteractive(interactive: Boolean) = setModifyLock(!interactive, true)

    /** A térkép érintése alatt a lap nem húzható. */
    fun setTouchBlocked(blocked: Boolean) {
        touchBlocked = blocked
        applyDraggable()
    }

    /**
     * The sheet drags only when all three allow it; the caller's choice, the modify lock or a map
     * touch can each block it.
     */
    private fun applyDraggable() {
        behavior.isDraggable = draggable && !modifyLock && !touchBlocked
    }

    /** A lap állapotának újraközlése a jelenlegi oldallal és a figyelővel. */
    fun updateState() {
        // Tells the current page and the listener the present state and lock without waiting for a
        // change.
        currentPage()?.onStateChanged(behavior.state)
        callback.onModifyLockChanged(modifyLock)
    }

    /**
     * Egy elindult oldal hívja (onStart): megkapja a még át nem adott payloadját.
     * @param notify igaz esetén az állapot a jelenlegi oldallal is közlődik
     */
    fun updateSheetState(notify: Boolean) {
        // Called when a page starts and has its view, so pending payloads can be delivered now.
        applyDraggable()
        deliverPayloads()
        if (notify) updateState()
    }

    /** A feladat a lap és a lapozó megállása után fut, ha már nyugalomban van, azonnal. */
    fun runWhenSettled(block: () -> Unit) {
        // Runs at once when both the sheet and the pager are still; otherwise the task is queued
        // in call order.
        if (isSettled()) {
            block()
        } else {
            settledTasks.add(block)
        }
    }

    fun confirmThen(block: () -> Unit) = runWhenSettled(block)

    fun requestFilterToggle(toggle: () -> Unit) = runWhenSettled(toggle)

    private fun runSettledTasks() {
        // Nothing runs while the sheet or pager still moves; the next state or page event tries
        // again.
        if (!isSettled()) return
        // The queue is copied and cleared before the tasks run, so tasks added during the run do
        // not change the list being iterated.
        val tasks = settledTasks.toList()
        settledTasks.clear()
        tasks.forEach { it() }
    }

    /**
     * Only stable states are remembered, so configuration changes and setDraggable always return
     * to a resting state, never to a dragging one.
     */
    private fun onSheetStateChanged(newState: Int) {
        if (isStable(newState)) {
            stableState = newState
        }
        // The listener hears first, then the current page, then queued tasks run.
        callback.onStateChanged(this, newState)
        currentPage()?.onStateChanged(newState)
        runSettledTasks()
    }

    // endregion

    // region Loading

    /**
     * Az elindult oldalak megkapják a még át nem adott payloadjukat (az oldalak az onStart-ban
     * kérik).
     * @param fetchAgencies igaz esetén a jelenlegi oldal tartalma is frissül
     */
    fun requestLoad(fetchAgencies: Boolean) {
        // Pending payloads go out first, whether or not a refresh follows.
        deliverPayloads()
        if (fetchAgencies) {
            // The refresh reaches only the current page and only once its view exists.
            currentPage()?.takeIf { it.isAdded && it.view != null }?.onRefreshRequested()
        }
    }

    fun load(reload: Boolean) = requestLoad(reload)

    fun loadAll(reload: Boolean) = requestLoad(reload)

    fun loadPage(reload: Boolean) = requestLoad(reload)

    fun setPageActive(active: Boolean) = requestLoad(active)

    /**
     * A jelenlegi oldal frissítése.
     * @param render igaz esetén a lap állapota is újraközlődik
     */
    fun refresh(render: Boolean = false) {
        // Pending payloads are delivered first, so the refreshed page already has its latest data.
        deliverPayloads()
        currentPage()?.takeIf { it.isAdded && it.view != null }?.onRefreshRequested()
        if (render) updateState()
    }

    fun reload() = refresh()

    fun refreshSheet() = refresh()

    /** A betöltés jelzőjének levétele. */
    fun cancelLoading() = fragment.mapOverlay.hideLoading()

    // endregion

    // region Lifecycle

    fun onConfigurationChanged(newConfig: Configuration) {
        // Reapplies the last resting state after a layout change.
        behavior.state = stableState
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Saves the stack as three parallel lists read back by the same index: class names, ids
        // and payloads.
        outState.putStringArrayList(STATE_PAGES, ArrayList(entries.map { it.page.java.name }))
        outState.putLongArray(STATE_IDS, entries.map { it.id }.toLongArray())
        // Payloads go through Java serialization, so every field of a payload subclass must be
        // serializable too.
        outState.putSerializable(STATE_PAYLOADS, ArrayList(entries.map { it.payload }))
        outState.putInt(STATE_SHEET, stableState)
    }

    /** A szüneteltetett oldal eltűnt; a következő megállásnál a jelenlegi jelenik meg. */
    fun onPagePaused() {
        // Clearing shownPage makes the next onPageSettled report the current page as shown again.
        shownPage?.let { callback.onPageHidden(it) }
        shownPage = null
    }

    // endregion

    init {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        if (savedInstanceState?.containsKey(STATE_PAGES) == true) {
            // The delivered flag is not saved, so restored payloads are handed to their pages
            // again.
            val pages = savedInstanceState.getStringArrayList(STATE_PAGES)!!
            val ids = savedInstanceState.getLongArray(STATE_IDS)!!
            val payloads = savedInstanceState.getSerializable(STATE_PAYLOADS) as ArrayList<Payload?>
            pages.forEachIndexed { i, name ->
                val page = Class.forName(name).kotlin as KClass<out AbstractAgencyFragment<*, *>>
                entries.add(Entry(page, ids[i], payloads[i]))
            }
            // Ids continue past the largest restored one, so new entries never clash with restored
            // fragment tags; ids 0, 1 and 4 give nextId 5.
            nextId = (ids.maxOrNull() ?: -1L) + 1
            // Falls back to collapsed if the saved sheet state is missing.
            stableState = savedInstanceState.getInt(STATE_SHEET, BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            // A fresh start always has the home page at the bottom of the stack.
            entries.add(Entry(TerkepHomeSheet::class, nextId++, null))
            // The notification opens the screen on a page given by createArguments.
            val start = fragment.activity?.intent?.getStringExtra(EXTRA_PAGE)
            if (start != null) {
                @Suppress("UNCHECKED_CAST")
                val page = Class.forName(start).kotlin as KClass<out AbstractAgencyFragment<*, *>>
                // Naming the home page adds no entry, but the sheet still opens fully expanded.
                if (page != TerkepHomeSheet::class) {
                    entries.add(Entry(page, nextId++, null))
                }
                stableState = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Every behaviour state goes through onSheetStateChanged.
            override fun onStateChanged(bottomSheet: View, newState: Int) = onSheetStateChanged(newState)

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                val parent = bottomSheet.parent as View
                // The visible height runs from the parent's bottom to the sheet's top; a 2000 px
                // parent with the sheet top at 1400 gives 600.
                callback.onSlide(slideOffset, parent.height - bottomSheet.top)
            }
        })
        // Without fitting to its contents the behaviour has a half-expanded state.
        behavior.isFitToContents = false
        // Fully open, the card stops under the search bar, which is drawn over it, and ends at the
        // bottom of the screen.
        val barBottom = fragment.topInset() + fragment.resources.run {
            getDimensionPixelSize(R.dimen.main_height) + getDimensionPixelSize(R.dimen.info_bar_height)
        }
        // The same distance serves as the expanded offset and as the card's bottom margin.
        behavior.expandedOffset = barBottom
        (fragment.binding.cardRoot.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = barBottom
        // Starts in stableState: half-expanded on a plain start, expanded when the intent names a
        // page, and the saved state after a restore.
        behavior.state = stableState

        // Swiping is off, so only this class moves the pager.
        viewPager.setPagingEnabled(false)
        viewPager.adapter = adapter
        // Opens on the top of the stack without animation, for example on the page named by the
        // launch intent.
        viewPager.setCurrentItem(entries.size - 1, false)
        // Each settled pager position runs onPageSettled, which trims the stack, reports the shown
        // page and drains queued tasks.
        viewPager.addCalculatedPageChangeListener(object : hu.hd.jalterix.view.viewpager.BaseViewPager.OnPageCalculatedListener {
            override fun onPageCalculated() = onPageSettled()
        })
    }

    companion object {
        /**
         * Key of the launch extra that holds the class name of the start page.
         */
        private const val EXTRA_PAGE = "sheet.SheetViewModel.PAGE"
        /**
         * Keys for saved state; onSaveInstanceState and init must use the same ones.
         */
        private const val STATE_PAGES = "sheet.SheetViewModel.PAGES"
        private const val STATE_IDS = "sheet.SheetViewModel.IDS"
        private const val STATE_PAYLOADS = "sheet.SheetViewModel.PAYLOADS"
        private const val STATE_SHEET = "sheet.SheetViewModel.SHEET"

        /**
         * A HomeActivity indító extrái, amelyekkel az alsó lap a megadott oldalon nyílik meg.
         */
        fun createArguments(page: KClass<out AbstractAgencyFragment<*, *>>): Bundle =
            Bundle().apply { putString(EXTRA_PAGE, page.java.name) }
    }
}
