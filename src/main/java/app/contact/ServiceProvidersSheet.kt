/*
 * Shows a bottom sheet listing the agencies marked isRoot from the GTFS database, sorted by name,
 * in a fast-scroll route list, or an empty state when there are none. onCreateView builds the view
 * once, wires the header clicks and back handling, and then calls showAgencies. That call shows
 * the loading indicator, times the load with a LoadTimer whose result goes into the list title,
 * fills the list and header count, and hides the indicator again. The back callback is registered
 * for this fragment's lifecycle but only enabled between onResume and onPause.
 */
package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import animation.ViewAnimator
import app.data.GtfsDatabaseReader
import app.home.agency.AbstractAgencyFragment
import app.ui.binding.FastScrollBinding
import app.ui.routelist.RouteListController
import sheet.SheetViewModel
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.report.FlowHelper

class ServiceProvidersSheet : AbstractAgencyFragment<FastScrollBinding, SheetViewModel.AgencyPayload>() {
    override lateinit var binding: FastScrollBinding
    private lateinit var adapter: RouteListController
    private lateinit var timer: LoadTimer

    /**
     * Created disabled; onResume and onPause switch it on and off, so the sheet only intercepts
     * back presses while it is resumed.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                viewModel.canGoBack() -> viewModel.goBack()
                // A back press first steps back in the sheet's own history, then scrolls a list not
                // at its top back up, and only then closes every sheet.
                !binding.fastscrollRecyclerView.isAtTop() -> binding.fastscrollRecyclerView.scrollBackToTop(30)
                else -> viewModel.closeAll()
            }
        }
    }

    private fun showAgencies() {
        homeHelper.showLoading()
        timer = LoadTimer()
        timer.start()
        // Any null in the chain, from the database read or from agencies(), gives a null list,
        // which isNullOrEmpty below treats the same as an empty one.
        val agencies = GtfsDatabaseReader.getAllAgencyIds()
            ?.agencies()
            ?.filter { it.isRoot }
            ?.sortedWith(AgencyComparator())
        // Both branches stop the timer and hide the loading indicator started above, so the timer
        // must be created before either path runs.
        if (agencies.isNullOrEmpty()) {
            showEmptyState()
        } else {
            applyAgencyColors(binding.fastscrollListTitleIconActionBackgroundWrapper, agencies)
            binding.fastscrollRecyclerView.visibility = View.VISIBLE
            binding.fastscrollListTitleIconTextContainer.visibility = View.GONE
            // The list is replaced as a whole through changeAllTo rather than updated item by
            // item.
            adapter.changeAllTo { submitAgencies(agencies) }
            // The count is formatted into a string resource, so three root agencies pass "3".
            binding.fastscrollListTitleIconActionText.text = resources.getString(2132017723, agencies.size.toString())
            timer.stop(binding.fastscrollListTitleText)
            homeHelper.hideLoading()
        }
    }

    private fun submitAgencies(agencies: List<Agency>) {
        adapter.setItems(agencies)
    }

    /**
     * Called only from showAgencies after the timer is created; a fixed header colour stands in
     * for agency colours because there are none to apply.
     */
    private fun showEmptyState() {
        applyHeaderColor(binding.fastscrollListTitleIconActionBackgroundWrapper, 2131099724)
        binding.fastscrollListTitleIconActionText.text = resources.getString(2132017723, "0")
        binding.fastscrollRecyclerView.visibility = View.GONE
        binding.fastscrollListTitleIconTextContainer.visibility = View.VISIBLE
        timer.stop(binding.fastscrollListTitleText)
        homeHelper.hideLoading()
    }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.BS_H_SZOLGALTATOK
    }

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        // The title icon's rotation follows the scrim alpha, so it turns as the sheet opens or
        // closes.
        binding.fastscrollListTitleIcon.applyBackRotation(alpha)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A view that was already built skips inflation, listener wiring and the reload, and
        // returns the parent's view as is.
        if (isLoaded)
            return super.onCreateView(inflater, container, savedInstanceState)

        FastScrollBinding.inflate(inflater, container, false).apply {
            binding = this
            setBinding(this)
        }

        presenter.onBackPressedDispatcher.addCallback(this, backCallback)
        ViewAnimator.hideViews(views = arrayOf(binding.fastscrollListTitleIcon, binding.fastscrollTopTopTitleText))

        binding.fastscrollListTitleIconActionBackground.setOnClickListener { viewModel.openAction() }
        // Tapping the title icon runs the same three-step back logic as the system back button.
        binding.fastscrollListTitleIcon.setOnClickListener { backCallback.handleOnBackPressed() }
        binding.fastscrollTopTopTitleText.setOnClickListener { viewModel.openMap() }

        // The adapter must exist before showAgencies, because submitAgencies writes into it.
        adapter = RouteListController(binding.fastscrollRecyclerView, this)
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
        // A load is requested every time the fragment starts, not only on first creation.
        viewModel.requestLoad(true)
    }

    class AgencyComparator : Comparator<Agency> {
        override fun compare(a: Agency, b: Agency): Int {
            // compareValues orders by the names' natural order and places a null name before any
            // non-null one.
            return compareValues(a.name, b.name)
        }
    }
}
