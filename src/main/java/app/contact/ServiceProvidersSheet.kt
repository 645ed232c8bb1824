package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import animation.ViewAnimator
import app.data.GtfsDatabaseReader
import app.home.agency.AbstractAgencyFragment
import app.map.overlay.LoadingIndicator
import app.ui.binding.FastScrollBinding
import app.ui.routelist.RouteListController
import sheet.SheetViewModel
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.report.FlowHelper

/**
 * Bottom sheet listing the root agencies, sorted by name, with a count and the time taken to load
 * them.
 */
class ServiceProvidersSheet : AbstractAgencyFragment<FastScrollBinding, SheetViewModel.AgencyPayload>() {
    private lateinit var binding: FastScrollBinding
    private lateinit var adapter: RouteListController
    private lateinit var timer: LoadTimer

    /**
     * Starts disabled so the sheet does not take back presses before onResume; onPause turns it
     * off again.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                viewModel.canGoBack() -> viewModel.goBack()
                // A back press first steps back in the sheet's own history, then runs loadItems on
                // a list not yet at its end, and only then closes every sheet.
                !binding.recycler.isAtEnd() -> loadItems(binding.recycler, 30)
                else -> viewModel.closeAll()
            }
        }
    }

    private fun showAgencies() {
        LoadingIndicator.show(homeHelper)
        timer = LoadTimer()
        timer.start()
        // A null result and an empty filtered list both lead to the empty state, so the loading
        // indicator is hidden on either path.
        val agencies = GtfsDatabaseReader.getAllAgencyIds()
            ?.filter { it.isRoot }
            ?.sortedWith(AgencyComparator())
        if (agencies.isNullOrEmpty()) {
            showEmptyState()
        } else {
            applyAgencyColors(binding.headerColors, agencies)
            binding.recycler.visibility = View.VISIBLE
            binding.noResult.visibility = View.GONE
            updateAdapter(adapter) { submitAgencies(agencies) }
            binding.textB.text = resources.getString(2132017723, agencies.size.toString())
            // The timer is stopped only after the list and count are in place, so the time shown
            // covers building them.
            timer.stop(binding.textA)
            LoadingIndicator.hide(homeHelper)
        }
    }

    private fun submitAgencies(agencies: List<Agency>) {
        adapter.setItems(agencies)
    }

    private fun showEmptyState() {
        applyHeaderColor(binding.headerColors, 2131099724)
        binding.textB.text = resources.getString(2132017723, "0")
        binding.recycler.visibility = View.GONE
        binding.noResult.visibility = View.VISIBLE
        timer.stop(binding.textA)
        LoadingIndicator.hide(homeHelper)
    }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.BS_H_SZOLGALTATOK
    }

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        fadeView(binding.back, alpha)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A view that is already loaded is reused as is; inflating again would replace the binding
        // and register a second back callback.
        if (isLoaded)
            return super.onCreateView(inflater, container, savedInstanceState)

        FastScrollBinding.inflate(inflater, container, false).apply {
            binding = this
            setBinding(this)
        }

        model.e().h(backCallback)
        ViewAnimator.hideViews(views = *arrayOf(binding.back, binding.textE))

        binding.frame.setOnClickListener { viewModel.openAction() }
        binding.back.setOnClickListener { backCallback.handleOnBackPressed() }
        binding.textE.setOnClickListener { viewModel.openMap() }

        adapter = RouteListController(binding.recycler, this)
        // Agencies are read straight away while the view is created, not when a payload arrives.
        showAgencies()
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
        viewModel.requestLoad(true)
    }

    /**
     * Orders agencies by name alone; compareValues sorts a null name before any other.
     */
    class AgencyComparator : Comparator<Agency> {
        override fun compare(a: Agency, b: Agency): Int {
            return compareValues(a.name, b.name)
        }
    }
}
