/*
 * Lists the places of an agency in an expandable bottom sheet page and loads them when the sheet
 * receives its paging payload. onPayloadReceived calls loadPlaces, which shows a loading
 * indicator, starts a timer and queries the database in a coroutine through a fallback chain. It
 * then switches to the main thread to fill the list or show the empty state. The adapter is
 * created in onCreateView and must exist before a payload is loaded. Back presses pop to the
 * previous page first, then scroll the list to the top, then close the sheet.
 */
package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.data.GtfsDatabaseReader
import app.home.agency.AbstractAgencyFragment
import app.coroutine.CoroutineLauncher
import animation.ViewAnimator
import app.ui.binding.RouteListBinding
import app.ui.routelist.RouteListController
import sheet.SheetViewModel
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.report.FlowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MapPlacesSheet : AbstractAgencyFragment<RouteListBinding, SheetViewModel.PagingParams>() {

    private lateinit var adapter: RouteListController
    private lateinit var timer: AbstractAgencyFragment.LoadTimer

    private fun loadPlaces(agency: Agency?) {
        homeHelper.showLoading()
        // Each load gets a fresh timer, and both the filled path and the empty path stop it and
        // hide the loading indicator, matching the showLoading call above.
        timer = AbstractAgencyFragment.LoadTimer()
        timer.start()
        CoroutineLauncher.launch {
            // The agency's own places first, then those of its parent, then every place
            val places = placesByAgencyId(agency, GtfsDatabaseReader)
                ?: placesByParent(agency, GtfsDatabaseReader)
                ?: allPlaces(GtfsDatabaseReader)
            // If the fragment was detached while the query ran, the views are left untouched.
            if (!isAdded) return@launch
            withContext(Dispatchers.Main) {
                // With no agency, the status shows a fixed string instead of a name.
                binding.statusText.text = agency?.name ?: getString(R.string.telepulesek_zoom)
                if (!places.isNullOrEmpty()) {
                    binding.recyclerView.visibility = View.VISIBLE
                    binding.emptyLayout.visibility = View.GONE
                    adapter.changeAllTo { setAdapterItems(places) }
                    // The count is passed as text: for example, 12 places fill the string with
                    // "12".
                    binding.subtitleText.text = resources.getString(R.string.telepulesek, places.size.toString())
                    timer.stop(binding.titleText)
                    homeHelper.hideLoading()
                } else {
                    showEmptyState()
                }
            }
        }
    }

    private fun allPlaces(gtfsDatabaseReader: GtfsDatabaseReader): List<Place>? =
        gtfsDatabaseReader.findPlaces(null, includePlaceRegions = false, withFrequency = true, null)

    /**
     * A null agency yields null here, so the chain moves on to the next source.
     */
    private fun placesByParent(agency: Agency?, gtfsDatabaseReader: GtfsDatabaseReader): List<Place>? =
        agency?.let { placesForAgency(gtfsDatabaseReader, it.parentID) }

    private fun placesByAgencyId(agency: Agency?, gtfsDatabaseReader: GtfsDatabaseReader): List<Place>? =
        agency?.let { placesForAgency(gtfsDatabaseReader, it.id) }

    /**
     * Returns null when the agency has no parent place ids, so the caller falls back. Otherwise it
     * queries getPlaces with true and, if that gives nothing, again with false. Only null moves
     * the caller's chain on, so an empty list from the second query ends the chain and leads to
     * the empty state.
     */
    private fun placesForAgency(gtfsDatabaseReader: GtfsDatabaseReader, agencyId: Int): List<Place>? {
        val placeIds = gtfsDatabaseReader.getParentPlaceIdsByAgencyId(agencyId)
        if (placeIds.isNullOrEmpty()) return null

        val places = gtfsDatabaseReader.getPlaces(placeIds, null, true)
        if (!places.isNullOrEmpty()) return places

        return gtfsDatabaseReader.getPlaces(placeIds, null, false)
    }

    private fun setAdapterItems(places: List<Place>) {
        adapter.setItems(places)
    }

    private fun showEmptyState() {
        applyHeaderColor(binding.listLayout, R.color.base6)
        binding.subtitleText.text = resources.getString(R.string.telepulesek, "0")
        binding.recyclerView.visibility = View.GONE
        binding.emptyLayout.visibility = View.VISIBLE
        timer.stop(binding.titleText)
        homeHelper.hideLoading()
    }

    private fun onHeaderClick(v: View) = viewModel.toggleSheet()
    private fun onBackClick(v: View) = backCallback.handleOnBackPressed()
    private fun onContactClick(v: View) = viewModel.openContact()

    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                viewModel.hasPreviousPage() -> viewModel.popPage()
                // The list is scrolled up only when there is no previous page; once it is at the
                // top, back closes the sheet.
                !binding.recyclerView.isAtTop() -> binding.recyclerView.scrollBackToTop(30)
                else -> viewModel.closePage()
            }
        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_TELEPULESEK

    override fun isExpandable(): Boolean = true

    override fun onPayloadReceived(payload: SheetViewModel.PagingParams) {
        // A null agency in the payload skips both agency lookups and lists every place.
        loadPlaces(payload.agency)
    }

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.avatarImage.applyBackRotation(alpha)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        setBinding(RouteListBinding.inflate(inflater, container, false))
        presenter.onBackPressedDispatcher.addCallback(this, backCallback)

        ViewAnimator.setInitialAlpha(views = arrayOf(binding.avatarImage, binding.noteText))
        binding.contentFrame.setOnClickListener(this::onHeaderClick)
        binding.avatarImage.setOnClickListener(this::onBackClick)
        binding.noteText.setOnClickListener(this::onContactClick)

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
        viewModel.loadPage(true)
    }
}
