/*
 * Shows one agency in a bottom sheet: its logo, names and colour, a contact list built from its
 * phone, web page, fare link and e-mail, and a favorite toggle. A received payload stores the
 * agency and optional place, then binds the header info, the contact items and the favorite state
 * in that order. After that it stops the load timer and hides the loading indicator. onCreateView
 * inflates the layout and wires the listeners, including the RouteListController that contact
 * binding later fills. The chips pass the agency and selected place to the view model to open
 * route, stop or settlement pages, and a back callback is enabled only between onResume and
 * onPause.
 */
package app.contact

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import app.agency.AgencyKeyLink
import app.favorites.FavoritesManager
import app.home.agency.AbstractAgencyFragment
import sheet.SheetViewModel
import app.crash.CrashReporter
import animation.ViewAnimator
import app.ui.binding.ChipLayoutBinding
import contact.ContactItem
import app.ui.items.HeaderItem
import animation.Item
import app.ui.routelist.RouteListController
import com.bumptech.glide.Glide
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.favorites.model.items.AgencyFavorite
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.report.FlowHelper

class AgencySheet :
    AbstractAgencyFragment<ChipLayoutBinding, SheetViewModel.AgencyPayload>() {

    private lateinit var timer: LoadTimer
    private lateinit var agency: Agency
    private var place: Place? = null
    private lateinit var adapter: RouteListController

    private fun bindAgencyInfo() {
        // The agency row is looked up by parentID, not id. first() throws if no row matches, so
        // the link table must contain the parent.
        val row = AgencyKeyLink.findAgencies(listOf(agency.parentID)).first()

        // The icon view is hidden whenever the logo is missing or fails to decode.
        binding.busAsChipCBScheduleRowIcon.isVisible = loadLogo(row.icon_500)
        binding.busAsChipCBScheduleRowValue.text = agency.name
        binding.value.text = agency.longName
        // The same colour string is parsed for both views. toColorInt throws on a string it cannot
        // parse.
        binding.busAsChipCBScheduleGroupRowC.setBackgroundColor(agency.color.toColorInt())
        binding.busAsChipCBScheduleGroupRowD.setBackgroundColor(agency.color.toColorInt())
    }

    // The logo is a base64 data URI; only the encoded part is decoded
    private fun loadLogo(icon: String?): Boolean {
        if (icon.isNullOrEmpty()) return false

        return try {
            // substringAfter returns the whole string when the marker is absent, so a bare base64
            // value is decoded as is. For example, "data:image/png;base64,XYZ" becomes "XYZ".
            val base64Data = icon.substringAfter("base64,")
            val imageBytes = Base64.decode(base64Data, Base64.NO_WRAP)

            Glide.with(binding.busAsChipCBScheduleRowIcon)
                .load(imageBytes)
                .into(binding.busAsChipCBScheduleRowIcon)

            true
        } catch (e: Exception) {
            CrashReporter.report(e)
            false
        }
    }

    private fun refreshFavorite() {
        // onResume also calls this, possibly before any payload has set the agency, so it returns
        // without querying until then.
        if (!::agency.isInitialized) return

        FavoritesManager.isFavorited(AgencyFavorite(agency.id)) { isFav ->
            applyFavoriteState(binding.busAsChipCBScheduleGroupRowB, isFav)
        }
    }

    private fun bindInfoItems() {
        val items = mutableListOf<Item>()
        // Counts only contact entries; the header added below is not included in the number shown.
        var count = 0

        fun add(item: Item) {
            items.add(item)
            count++
        }

        agency.phone?.takeIf { it.isNotEmpty() }?.let {
            add(ContactItem(agency, it, R.string.phone, R.drawable.call))
        }

        agency.url?.takeIf { it.isNotEmpty() }?.let {
            add(ContactItem(agency, it, R.string.webpage, R.drawable.url))
        }

        // Whether the fare row appears depends on resolveFareUrl. The resolved value is passed as
        // the last argument, while the displayed text comes from agency.fareUrl.
        val fareUrl = agency.resolveFareUrl()
        fareUrl?.let {
            add(ContactItem(agency, agency.fareUrl!!, R.string.ticket_price, R.drawable.input, true, fareUrl))
        }

        agency.email?.takeIf { it.isNotEmpty() }?.let {
            add(ContactItem(agency, it, R.string.email, R.drawable.edit))
        }

        // The header is inserted at index 0 only when there is at least one contact, so an agency
        // with no contact data shows an empty list. For example, phone plus e-mail gives three
        // list items and a count of 2.
        if (items.isNotEmpty()) {
            items.add(0, HeaderItem(null, null, R.string.contact))
        }

        adapter.changeAllTo {
            adapter.setItems(items)
        }

        binding.busAsChipCBScheduleGroupRowE.text = resources.getString(R.string.results_, count.toString())
    }

    private fun openSettlements() {
        viewModel.showSettlements(payload = SheetViewModel.PagingParams(agency))
    }

    private fun openRoutes() {
        viewModel.showRoutes(payload = SheetViewModel.RoutesPayload(getSelectedPlace(), agency))
    }

    private fun openStops() {
        viewModel.showStops(payload = SheetViewModel.StopsPayload(getSelectedPlace(), agency))
    }

    private fun doNothing() {}

    override fun onPayloadReceived(payload: SheetViewModel.AgencyPayload) {
        timer = LoadTimer()

        agency = payload.agency
        place = payload.place

        bindAgencyInfo()
        bindInfoItems()
        refreshFavorite()

        // The timer was created at the start of onPayloadReceived, so it covers the three binding
        // steps above.
        timer.stop(binding.busAsChipCBScheduleGroupRowA)
        homeHelper.hideLoading()
    }

    private fun applyFavoriteResult(desiredState: Boolean, success: Boolean) {
        // On failure the displayed state is left unchanged and only clicking is restored. On
        // success, haptic feedback is requested only when the favorite was removed.
        if (!success) {
            showError(R.string.something_went_wrong_please_try_again)
            binding.busAsChipCBScheduleGroupRowB.isClickable = true
        } else {
            applyFavoriteState(binding.busAsChipCBScheduleGroupRowB, desiredState, hapticFeedback = !desiredState)
            binding.busAsChipCBScheduleGroupRowB.isClickable = true
        }
    }

    private fun toggleFavorite() {
        // Clicking is disabled until the add or remove callback arrives, so a second tap cannot
        // start a second toggle. Every path below re-enables it.
        binding.busAsChipCBScheduleGroupRowB.isClickable = false

        // A null state means the current favorite status is unknown, so no toggle is attempted.
        val isFav = getFavoriteState(binding.busAsChipCBScheduleGroupRowB)

        if (!::agency.isInitialized || isFav == null) {
            binding.busAsChipCBScheduleGroupRowB.isClickable = true
            return
        }

        val desiredState = !isFav
        val agencyFavorite = AgencyFavorite(agency.id)

        if (!isFav)
            FavoritesManager.add(agencyFavorite) { applyFavoriteResult(desiredState, it) }
        else
            FavoritesManager.remove(agencyFavorite) { applyFavoriteResult(desiredState, it) }
    }

    /**
     * The callback starts disabled and is toggled in onResume and onPause, so only the resumed
     * sheet consumes back presses. The order is: pop an inner page, then scroll the list to the
     * top, and only then close the sheet.
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (viewModel.hasBackStack())
                viewModel.popPage()
            else if (!binding.busAsChipStatusRecyclerView.isAtTop())
                binding.busAsChipStatusRecyclerView.scrollBackToTop(30)
            else
                viewModel.closeSheet()

        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.BS_H_SZOLGALTATO
    }

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.busAsChipCBIcon.applyBackRotation(alpha)
    }

    override fun getSelectedPlace(): Place? = place

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the view is already loaded, inflation and all listener wiring below are skipped, so
        // listeners are not attached twice.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        setBinding(ChipLayoutBinding.inflate(inflater, container, false))

        presenter.onBackPressedDispatcher.addCallback(this, backPressCallback)

        ViewAnimator.fadeIn(
            views = arrayOf(
                binding.busAsChipCBIcon, binding.busAsChipCBScheduleGroupRowB,
                binding.busAsChipCBScheduleGroupRowChip1, binding.busAsChipCBScheduleRowStopNameChip, binding.customChip,
                binding.busAsChipCBScheduleRowTerminusNameChip, binding.busAsChipCB
            )
        )

        binding.busAsChipCBScheduleGroupRowC.setOnClickListener { viewModel.dismiss() }
        // The icon reuses the back-press logic, so tapping it behaves exactly like the system back
        // button.
        binding.busAsChipCBIcon.setOnClickListener { backPressCallback.handleOnBackPressed() }
        binding.busAsChipCBScheduleGroupRowB.setOnClickListener { toggleFavorite() }

        // bindInfoItems writes into this adapter, so it must exist before a payload is bound.
        adapter = RouteListController(binding.busAsChipStatusRecyclerView, this)

        setupHorizontalScroll(binding.scrollView, binding.busAsChipStatusRecyclerView)

        binding.busAsChipCBScheduleGroupRowChip1.setOnClickListener {
            FlowHelper.logClick(FlowHelper.ClickType.H_AGENCY_JARATOK)
            openRoutes()
        }

        binding.busAsChipCBScheduleRowStopNameChip.setOnClickListener {
            FlowHelper.logClick(FlowHelper.ClickType.H_AGENCY_MEGALLOK)
            openStops()
        }

        binding.customChip.setOnClickListener {
            FlowHelper.logClick(FlowHelper.ClickType.H_AGENCY_TELEPULESEK)
            openSettlements()
        }

        binding.busAsChipCBScheduleRowTerminusNameChip.setOnClickListener { doNothing() }

        binding.busAsChipCB.setOnClickListener {
            // Rebuilds the contact list and its count from the current agency.
            bindInfoItems()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        backPressCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        backPressCallback.isEnabled = true

        // Re-reads the favorite status each time the sheet resumes, since it may have changed
        // while paused.
        refreshFavorite()
    }

    override fun onStart() {
        super.onStart()
        viewModel.setPageActive(true)
    }
}
