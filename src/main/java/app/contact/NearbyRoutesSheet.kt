/*
 * Shows the routes near a place for a single route type in a bottom sheet. A payload starts a load
 * timer and hands the route type and id set to bindRoutes. bindRoutes styles the panel from the
 * route type, resolves the agencies of the listed routes, fills the list under a fixed header and
 * shows the count and agency row. It then stops the timer and hides loading. Back handling follows
 * the same pop, scroll-to-top, close order as the other sheets, and the callback is enabled only
 * while the fragment is resumed.
 */
package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.agency.AgencyKeyLink
import app.agency.NullableIdSet
import app.home.agency.AbstractAgencyFragment
import sheet.SheetViewModel
import app.model.route.RouteType
import animation.ViewAnimator
import app.ui.binding.DetailPanelBinding
import app.ui.items.HeaderItem
import app.ui.routelist.RouteListController
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper

class NearbyRoutesSheet :
    AbstractAgencyFragment<DetailPanelBinding, SheetViewModel.NearbyPayload>() {

    private lateinit var adapter: RouteListController
    private lateinit var timer: LoadTimer

    private fun bindRoutes(routeType: RouteType, source: NullableIdSet) {
        val routes = source.asRouteList()
        // Agencies are resolved from every route's agencyID, so one agency serving several routes
        // is passed once per route. result feeds both the label and the agency row.
        val result = AgencyKeyLink.fromIds(routes.map { it.agencyID })

        binding.frame.setBackgroundResource(routeType.colorRes)
        binding.fastScroller.setBubbleColor(routeType.color2)
        binding.iconB.setImageResource(routeType.iconRes)
        binding.textB.setText(routeType.typeNameRes)

        applyAgencyLabel(binding.agencyCount, result)
        updateZoomLevel(routes.size)

        // The header is always present, even with no routes, so the list holds routes.size + 1
        // items. For example, 3 routes give 4 items and a shown count of 3.
        val items = buildList {
            add(HeaderItem(null, null, R.string.nearby_))
            addAll(routes)
        }

        adapter.changeAllTo {
            adapter.setItems(items)
        }

        binding.textView.text = resources.getString(
            R.string.results_,
            routes.size.toString()
        )
        agencyRow(result, binding.agencies, false)
        // Stopping the timer after all views are bound makes it cover the full binding pass.
        timer.stop(binding.subtitle)
        homeHelper.hideLoading()
    }

    /**
     * Starts disabled; onResume and onPause switch it so only the visible sheet consumes back
     * presses.
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (viewModel.hasBackStack())
                viewModel.popPage()
            else if (!binding.recycler.isAtTop())
                binding.recycler.scrollBackToTop(40)
            else
                viewModel.closeSheet()
        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.BS_H_KOZELI_JARATOK
    }

    override fun onPayloadReceived(payload: SheetViewModel.NearbyPayload) {
        timer = LoadTimer()

        bindRoutes(payload.routeType, payload.source)
    }

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.back.applyBackRotation(alpha)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // An already loaded view skips inflation and wiring, so the adapter and listeners are
        // created only once.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)

        setBinding(DetailPanelBinding.inflate(inflater, container, false))

        presenter.onBackPressedDispatcher.addCallback(this, backPressCallback)

        ViewAnimator.animateClick(binding.back)

        binding.frame.setOnClickListener { viewModel.dismiss() }
        binding.back.setOnClickListener { backPressCallback.handleOnBackPressed() }

        // bindRoutes fills this adapter, so it must exist before a payload is bound.
        adapter = RouteListController(binding.recycler, this)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        backPressCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        backPressCallback.isEnabled = true
    }

    override fun onStart() {
        super.onStart()
        viewModel.setPageActive(true)
    }
}
