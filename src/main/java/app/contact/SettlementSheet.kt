/*
 * Shows a sheet for one place, listing the agencies that serve it and offering favorite,
 * departures, stops and map actions. When a payload arrives, the place is stored, a LoadTimer
 * starts, and loadData queries agencies on a coroutine, then switches to the main thread to color
 * the header and content and fill the route list. The timer stops and loading is hidden only after
 * the list is filled. Favorite toggling disables the icon until FavoritesManager reports back. The
 * back callback is enabled only between onResume and onPause.
 */
package app.contact

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import animation.ViewAnimator
import app.coroutine.CoroutineLauncher
import app.data.GtfsDatabaseReader
import app.favorites.FavoritesManager
import app.home.agency.AbstractAgencyFragment
import animation.Item
import app.ui.items.HeaderItem
import sheet.SheetViewModel
import app.ui.binding.StopDetailBinding
import app.ui.routelist.RouteListController
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.favorites.model.items.PlaceFavorite
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.report.FlowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettlementSheet : AbstractAgencyFragment<StopDetailBinding, SheetViewModel.SettlementArgs>() {

    private lateinit var place: Place
    private lateinit var adapter: RouteListController
    private lateinit var timer: LoadTimer
    /**
     * Back is handled in three stages: step back in the view model if it can, otherwise scroll the
     * list to the top, and only when already at the top, refresh.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (viewModel.canGoBack()) {
                viewModel.goBack()
            } else if (!binding.recyclerView.isAtTop()) {
                binding.recyclerView.scrollBackToTop(30)
            } else {
                viewModel.refresh()
            }
        }
    }

    /**
     * Requires place to be set and adapter to be created, since the coroutine reads both.
     */
    private fun loadData() {
        binding.infoText.text = place.name
        CoroutineLauncher.launch {
            // The lookup is keyed by the parent place ID and may return null, in which case
            // agencies and placeData are also null.
            val placeWithAgency = GtfsDatabaseReader.getAgencyIdsByParentPlace(place.parentPlaceID)

            val agencies = placeWithAgency?.agencies()
            // Agency of this place or of its parent place
            val placeData = agencies?.firstOrNull {
                it.placeID == place.id || it.placeID == place.parentPlaceID
            }

            withContext(Dispatchers.Main) {
                // With no agencies, the header gets a single accent color at weight 1f instead of
                // agency colors.
                if (!agencies.isNullOrEmpty()) {
                    applyAgencyColors(binding.stopListLayout, agencies)
                } else {
                    applyHeaderColors(binding.stopListLayout, listOf(1f to resources.getColor(R.color.accent)))
                }
                // Falls back to the accent color when no agency matches this place or its parent.
                val color = if (placeData != null) Color.parseColor(placeData.color) else resources.getColor(R.color.accent)
                binding.contentFrame.setBackgroundColor(color)
            }
            // The header is placed first, so three agencies produce a list of four items.
            val items = if (!agencies.isNullOrEmpty()) {
                listOf(HeaderItem(null, null, R.string.agencies)) + agencies
            } else {
                null
            }

            withContext(Dispatchers.Main) {
                // items is non-empty exactly when agencies is non-empty, so an empty result always
                // clears the list.
                if (!items.isNullOrEmpty()) {
                    adapter.changeAllTo(false) {
                        updateAdapter(items)
                    }
                } else {
                    adapter.clearItems()
                }
                // The count shows 0 when the lookup returned null.
                binding.emptyText.text = getString(R.string.agencies_empty, (agencies?.size ?: 0).toString())
                timer.stop(binding.titleText)
                homeHelper.hideLoading()
            }
        }
    }

    private fun updateAdapter(items: List<Item>) {
        adapter.setItems(items)
    }

    private fun loadFavoriteState() {
        // Favorite state can be requested before any payload has set place, so it returns early in
        // that case.
        if (!::place.isInitialized) return
        val data = PlaceFavorite(place.id)
        FavoritesManager.isFavorited(data) { isFavorite: Boolean ->
            applyFavoriteState(binding.favoriteIcon, isFavorite)
        }
    }

    private fun openDepartures() {
        viewModel.showDepartures(SheetViewModel.DeparturesArgs(place))
    }

    private fun openStops() {
        viewModel.showStops(SheetViewModel.StopsArgs(place))
    }

    private fun toggleFavorite() {
        // Clicks are blocked from here until onFavoriteToggled runs, which prevents a second add
        // or remove while one is still in progress.
        binding.favoriteIcon.isClickable = false
        val favoriteablePlace = getFavoriteState(binding.favoriteIcon)
        // An unknown icon state or missing place aborts the toggle, and clicks are enabled again.
        if (!::place.isInitialized || favoriteablePlace == null) {
            binding.favoriteIcon.isClickable = true
            return
        }
        // This is the target state. For example, if the icon currently reads false, the place is
        // added and the target is true.
        val isFavorite = !favoriteablePlace
        val data = PlaceFavorite(place.id)
        if (!favoriteablePlace) {
            FavoritesManager.add(data) { success: Boolean -> onFavoriteToggled(isFavorite, success) }
        } else {
            FavoritesManager.remove(data) { success: Boolean -> onFavoriteToggled(isFavorite, success) }
        }
    }

    /**
     * Both outcomes enable clicks again. The icon changes only on success, so a failure leaves the
     * previous state shown.
     */
    private fun onFavoriteToggled(isFavorite: Boolean, success: Boolean){
        if (success) {
            applyFavoriteState(binding.favoriteIcon, isFavorite, !isFavorite)
            binding.favoriteIcon.isClickable = true
        } else {
            showError(R.string.error)
            binding.favoriteIcon.isClickable = true
        }
    }

    override fun getScreenContent() = FlowHelper.ScreenContent.BS_H_TELEPULES

    override fun onPayloadReceived(payload: SheetViewModel.SettlementArgs) {
        // The timer must exist before loadData runs because loadData stops it. place must be set
        // before both loads read it.
        timer = LoadTimer()
        place = payload.place
        loadData()
        loadFavoriteState()
    }

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.logoImage.applyBackRotation(alpha)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // An already loaded sheet keeps its existing binding, listeners and back callback rather
        // than inflating again.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        setBinding(StopDetailBinding.inflate(inflater, container, false))
        // Registering with this fragment as lifecycle owner ties the callback's registration to
        // the fragment's lifecycle.
        presenter.onBackPressedDispatcher.addCallback(this, backCallback)
        ViewAnimator.applyAlpha(
            binding.logoImage,
            binding.favoriteIcon,
            binding.filterChip,
            binding.sortChip,
            binding.routeChip
        )
        binding.contentFrame.setOnClickListener { viewModel.onContentClicked() }
        // Tapping the logo follows the same three-stage back logic as the system back button.
        binding.logoImage.setOnClickListener { backCallback.handleOnBackPressed() }
        binding.favoriteIcon.setOnClickListener { toggleFavorite() }
        adapter = RouteListController(binding.recyclerView, this)
        setupHorizontalScroll(binding.scrollView, binding.recyclerView)
        binding.filterChip.setOnClickListener {
            FlowHelper.logClick(FlowHelper.ClickType.H_TELEPULES_JARATOK)
            openDepartures()
        }
        binding.sortChip.setOnClickListener {
            FlowHelper.logClick(FlowHelper.ClickType.H_TELEPULES_MEGALLOK)
            openStops()
        }
        binding.routeChip.setOnClickListener {
            FlowHelper.logClick(FlowHelper.ClickType.H_TELEPULES_TERKEPEN)
            showPlaceOnMap(place)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        // Disabled while paused, so back presses go to other handlers when this sheet is not
        // resumed.
        backCallback.isEnabled = false
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = true
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first one.
        viewModel.load(true)
    }

    /**
     * Valid only after onPayloadReceived has set place.
     */
    override fun getSelectedPlace(): Place {
        return place
    }
}
