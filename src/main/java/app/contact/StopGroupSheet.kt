/*
 * Shows a bottom sheet for one stop group: its title, its agency colours and the routes that serve
 * it, or an empty state when no related routes exist. Content arrives through onPayloadReceived,
 * which keeps the group and its first stop's name, renders the sheet, and then asks
 * FavoritesManager whether the group is a favourite. The action icon toggles that favourite
 * asynchronously and stays unclickable until the manager reports back. The view is built once in
 * onCreateView and filled only when a payload is received; back handling works as in the other
 * agency sheets.
 */
package app.contact

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import animation.ViewAnimator
import app.favorites.FavoritesManager
import app.home.agency.AbstractAgencyFragment
import animation.Item
import app.ui.items.HeaderItem
import app.map.overlay.LocationHolder
import app.agency.AgencyKeyLink
import app.ui.binding.FragmentStopsBinding
import app.ui.routelist.RouteListController
import sheet.SheetViewModel
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.jalterix.modul.report.FlowHelper

class StopGroupSheet : AbstractAgencyFragment<FragmentStopsBinding, SheetViewModel.StopGroupPayload>() {
    override lateinit var binding: FragmentStopsBinding
    private lateinit var adapter: RouteListController
    private lateinit var timer: LoadTimer
    /**
     * Set only in onPayloadReceived; the favourite methods check isInitialized, but
     * getSelectedStopGroup reads it directly and throws UninitializedPropertyAccessException
     * before a payload has arrived.
     */
    private lateinit var stopGroup: StopGroup
    private lateinit var stopGroupName: String

    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                viewModel.canGoBack() -> viewModel.goBack()
                !binding.recyclerView.isAtTop() -> binding.recyclerView.scrollBackToTop(30)
                else -> viewModel.closeAll()
            }
        }
    }

    private fun showStopGroup(source: StopGroupWithStops) {
        val group = source.stopGroup
        // Expects at least one stop; first() throws NoSuchElementException on an empty list.
        val firstStop = source.stops.first()

        val relatedRoutes = group.relatedRoutes
        // A null or empty related-route list clears any earlier items and falls through to the
        // empty layout instead.
        if (relatedRoutes.isNullOrEmpty()) {
            adapter.clearItems()
            showEmptyStopGroup(source)
            return
        }
        val routes = relatedRoutes.asRouteList()
        val routeTypes = routes.map { it.routeType }.distinct()
        val agencies = AgencyKeyLink.fromIds(routes.map { it.agencyID })

        updateZoomLevel(routes.size)

        // The header takes the first agency's colour; Color.parseColor throws
        // IllegalArgumentException if that string cannot be parsed.
        binding.frame.setBackgroundColor(Color.parseColor(agencies.agencies().first().color))

        val labels = routeTypes.map { getString(it.stopNaturalNameRes) }.distinct()
        // When all route types give the same label, that label is shown; for example two types
        // that both resolve to the same natural name give one label, while two different labels
        // give the generic resource instead.
        val categoryLabel = if (labels.size == 1) labels.first() else getString(2132018370)

        applyRouteColors(binding.listPanel, routes, routeTypes)
        agencyRow(agencies, binding.header, false)

        // The place name is left out when the map is zoomed in on the stop's own place
        val location = LocationHolder.orCreate
        val place = location.place
        val distance = location.zoomLevel ?: -1f
        // The zoom level falls back to -1 when unknown, so an unknown zoom never counts as being at
        // the current place.
        val isCurrentPlace = firstStop.placeParent == place && distance >= 15f
        // For stop "Main Square" in place "Oldtown", with the place name not in the stop name and
        // the map not zoomed to 15 or more on Oldtown, the title becomes "Oldtown, Main Square".
        val title = if (!firstStop.placeNameIsInStopName() && !isCurrentPlace)
            "${firstStop.place.name}, ${firstStop.stopName}" else firstStop.stopName
        binding.statusText.text = title
        binding.emptyText.text = categoryLabel
        binding.footerText.text = resources.getString(2132017723, routes.size.toString())
        binding.countText.text = firstStop.place.name

        // A header row is placed before the routes, so the list holds routes.size + 1 items while
        // the footer counts only the routes.
        val items = mutableListOf<Item>(HeaderItem(null, null, 2132018408))
        items.addAll(routes)
        adapter.changeAllTo { adapter.setItems(items) }
        binding.footerText.text = resources.getString(2132017723, routes.size.toString())
        timer.stop(binding.titleText)
        homeHelper.hideLoading()
    }

    /**
     * Without routes, the agency colours and agency row come from the group's own agencies list
     * instead of from route agencies.
     */
    private fun showEmptyStopGroup(source: StopGroupWithStops) {
        val group = source.stopGroup
        val firstStop = source.stops.first()
        val agencies = group.agencies!!

        binding.frame.setBackgroundColor(Color.parseColor(agencies.agencies().first().color))

        // Zero is passed as the route count, matching the "0" in the footer.
        updateZoomLevel(0)

        applyAgencyColors(binding.listPanel, agencies.agencies())
        agencyRow(agencies, binding.header, false)

        // The place name is left out when the map is zoomed in on the stop's own place
        val location = LocationHolder.orCreate
        val place = location.place
        val distance = location.zoomLevel ?: -1f
        val isCurrentPlace = firstStop.placeParent == place && distance >= 15f
        val title = if (!firstStop.placeNameIsInStopName() && !isCurrentPlace)
            "${firstStop.place.name}, ${firstStop.stopName}" else firstStop.stopName
        binding.statusText.text = title
        binding.emptyText.setText(2132018370)
        binding.footerText.text = resources.getString(2132017723, "0")
        binding.countText.text = firstStop.place.name

        timer.stop(binding.titleText)
        homeHelper.hideLoading()
    }

    private fun loadFavoriteState() {
        if (!::stopGroup.isInitialized) return
        val groupId = stopGroup.groupID
        val favorite = StopGroupFavorite(groupId)

        // The answer comes back through a callback, and the icon is updated only when it arrives.
        FavoritesManager.isFavorited(favorite) { isFavorited ->
            updateFavoriteIcon(isFavorited)
        }
    }

    private fun updateFavoriteIcon(isFavorited: Boolean) {
        applyFavoriteState(binding.actionIcon, isFavorited)
    }

    private fun toggleFavorite() {
        // Clicks are blocked so a second tap cannot start a second toggle; every path below turns
        // clicking back on.
        binding.actionIcon.isClickable = false

        // A null state, meaning the icon's favourite state is not yet known, leaves the favourite
        // unchanged and only re-enables the icon.
        val wasFavorited = getFavoriteState(binding.actionIcon)

        if (::stopGroup.isInitialized && wasFavorited != null) {
            val targetState = !wasFavorited
            val groupId = stopGroup.groupID
            val favorite = StopGroupFavorite(groupId)

            if (wasFavorited) {
                FavoritesManager.remove(favorite) { success -> applyFavoriteResult(targetState, success) }
            } else {
                FavoritesManager.add(favorite) { success -> applyFavoriteResult(targetState, success) }
            }
        } else {
            binding.actionIcon.isClickable = true
        }
    }

    private fun applyFavoriteResult(targetState: Boolean, success: Boolean) {
        if (success) {
            // Haptic feedback is given only when the favourite was removed, since targetState is
            // then false.
            applyFavoriteState(binding.actionIcon, targetState, hapticFeedback = !targetState)
            binding.actionIcon.isClickable = true
        } else {
            // On failure the icon keeps its previous state and an error is shown.
            showError(2132018589)
            binding.actionIcon.isClickable = true
        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.BS_H_MEGALLO_CSOPORT
    }

    override fun getSelectedStopGroup(): Pair<StopGroup, String> {
        return stopGroup to stopGroupName
    }

    /**
     * The order matters: the timer must exist before showStopGroup stops it, and stopGroup must be
     * set before loadFavoriteState checks it.
     */
    override fun onPayloadReceived(payload: SheetViewModel.StopGroupPayload) {
        timer = LoadTimer()
        stopGroup = payload.source.stopGroup
        stopGroupName = payload.source.stops.first().stopName
        showStopGroup(payload.source)
        loadFavoriteState()
    }

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.headerIcon.applyBackRotation(alpha)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A view that was already built is reused without inflating it again or rewiring its
        // listeners.
        if (isLoaded)
            return super.onCreateView(inflater, container, savedInstanceState)

        FragmentStopsBinding.inflate(inflater, container, false).apply {
            binding = this
            setBinding(this)
        }

        presenter.onBackPressedDispatcher.addCallback(this, backCallback)
        ViewAnimator.hideViews(views = arrayOf(binding.headerIcon, binding.actionIcon))

        binding.frame.setOnClickListener { viewModel.openAction() }
        binding.headerIcon.setOnClickListener { backCallback.handleOnBackPressed() }
        binding.actionIcon.setOnClickListener { toggleFavorite() }

        // The adapter is created here but stays empty until onPayloadReceived calls showStopGroup.
        adapter = RouteListController(binding.recyclerView, this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        backCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = true
    }

    override fun onStart() {
        super.onStart()
        // A load is requested on every start; the group's content then arrives through
        // onPayloadReceived.
        viewModel.requestLoad(true)
    }
}
