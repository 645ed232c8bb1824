/*
 * Runs text searches through GtfsSearchManager and shows the results as a sectioned list inside an
 * expandable sheet. Typed text arrives through SearchListener, which either resets the sheet or
 * starts a search. The search manager reports back to onSearchResult, and loadResults builds the
 * list items on a background dispatcher before handing them to the adapter on the main thread. The
 * fields selectedPlace and isGlobalSearch are shared: they limit the search to a place's parent
 * and choose the empty-state message. onCreateView must run first, because it initialises the
 * lateinit adapter and keresoManager that the listener and showNoResults use.
 */
package app.contact

import app.ui.routelist.RouteListController
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import animation.Item
import app.ui.binding.ExpandableListBinding
import app.home.agency.AbstractAgencyFragment
import app.gtfs.GtfsSearchManager
import app.gtfs.GtfsSearchManager.SearchResponse
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.report.FlowHelper
import app.ui.items.HeaderItem
import items.PlaceListItem
import items.HeightItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.map.overlay.LocationHolder
import app.map.overlay.LoadingIndicator
import app.search.SearchQuery
import animation.ViewAnimator
import sheet.SheetViewModel

class MapSearchSheet : AbstractAgencyFragment<ExpandableListBinding, SheetViewModel.AgencyPayload>() {
    /**
     * Created disabled; it is enabled only between onResume and onPause, so it takes back presses
     * only while the sheet is resumed.
     */
    private val backPressCallback = BackPressCallback()
    private inner class BackPressCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // Checked in priority order: an open search is closed first, then a scrolled list
            // returns to the top, and only then is the home mode reset.
            when {
                viewModel.isSearchOpen() -> viewModel.dismissSearch()
                !binding.recycler.isAtTop() -> binding.recycler.scrollBackToTop(40)
                else -> homeHelper.setModeDefaults()
            }
        }
    }

    private val searchListener = SearchListener()
    private inner class SearchListener : LoadingIndicator.SearchListener {
        private fun cancelSearch() {
            homeHelper.hideKeyboard()
        }

        override fun onSearchTextChanged(searchText: String?, type: LoadingIndicator.SearchMode) {
            // Whitespace-only text counts as empty because of trim, so "  " clears the results,
            // count and timer instead of searching.
            if (searchText == null || searchText.trim().isEmpty()) {
                showNoResults()
                homeHelper.hideLoading()
                showResultCount(0)
                showElapsedTime(0L)
                return
            }

            val query = SearchQuery.of(searchText)
            // When neither branch matches, nothing happens and the results already shown stay on
            // screen.
            when {
                // Hidden trigger phrase instead of a normal search
                query.covers(SearchQuery.of("minta elek")) -> viewModel.confirmThen { cancelSearch() }
                keresoManager.needsNewSearch(query) -> {
                    homeHelper.showLoading()
                    // The search is scoped to the selected place's parent, or unscoped when
                    // selectedPlace is null; showLoading here is paired with hideLoading in
                    // onSearchResult.
                    keresoManager.search(searchText, selectedPlace?.parentPlaceID, 0)
                }
            }
        }
    }

    private lateinit var adapter: RouteListController

    private lateinit var keresoManager: GtfsSearchManager

    /**
     * Posted to the view because loadResults calls this from Dispatchers.Default, and the text
     * must be set on the UI thread.
     */
    private fun showElapsedTime(elapsedMs: Long) = binding.titleText.post {
        binding.titleText.text = "${elapsedMs}ms"
    }

    private fun showResultCount(count: Int) = binding.textView.post {
        binding.textView.text = resources.getString(R.string.list_toolbar_search_results, count.toString())
    }

    private var isGlobalSearch = false
    /**
     * Passed to GtfsSearchManager as a callback in onCreateView. loadResults only launches a job,
     * so loading is hidden before the list is actually filled.
     */
    private fun onSearchResult(result: SearchResponse) {
        if (result.isEmpty) showNoResults() else loadResults(result)
        // Paired with showLoading, which is called when the search starts.
        homeHelper.hideLoading()
    }

    /**
     * Resets the adapter, cancels any pending search and shows the empty panel; it needs
     * keresoManager to be initialised already.
     */
    private fun showNoResults() {
        adapter.setFilter(null)
        adapter.clearItems()
        keresoManager.cancelPending()
        binding.result.visibility = View.GONE
        binding.noItems.visibility = View.VISIBLE
        if (isGlobalSearch) {
            // Relies on isGlobalSearch being true only while selectedPlace is set; onCreateView
            // and onGlobalSearchClick always change the two together.
            val place = selectedPlace!!
            val placeName = place.name
            val message = resources.getString(R.string.stop_group_log_global_no_results, placeName)
            // The place name is found inside the formatted message so that exactly that span of
            // characters can be made bold.
            val start = message.indexOf(placeName)
            val textView: TextView = binding.textB
            textView.text = SpannableStringBuilder(message).apply {
                setSpan(StyleSpan(Typeface.BOLD), start, placeName.length + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.orGlobal.isVisible = true
        } else {
            binding.textB.setText(R.string.stop_group_log_no_results)
            binding.orGlobal.isVisible = false
        }
    }

    private var selectedPlace: Place? = null
    override fun onPlaceSelected(place: Place) = showPlaceOnMap(place)

    override fun getSelectedPlace(): Place? = selectedPlace

    override val searchState: SearchQuery? get() = keresoManager.getLastQuery()
    override fun getScreenContent() = FlowHelper.ScreenContent.BS_H_KERESO

    override fun isExpandable() = true

    override fun onAlphaScrimChanged(alphaScrim: Float, reversed: Float) {
        super.onAlphaScrimChanged(alphaScrim, reversed)
        binding.back.applyBackRotation(alphaScrim)
    }

    /**
     * When isLoaded is true, the one-time setup below is skipped and the existing binding and
     * fields are kept.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, args: Bundle?): View? = when {
        isLoaded -> super.onCreateView(inflater, container, args)
        else -> {
            setBinding(ExpandableListBinding.inflate(inflater, container, false))
            requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
            keresoManager = GtfsSearchManager(::onSearchResult)
            ViewAnimator.hideViews(views = arrayOf(binding.back, binding.orGlobal))
            binding.frame.setOnClickListener { viewModel.openLocation() }
            binding.back.setOnClickListener { backPressCallback.handleOnBackPressed() }
            binding.orGlobal.setOnClickListener { onGlobalSearchClick(it) }
            adapter = RouteListController(binding.recycler, this)
            val lh = LocationHolder.orCreate
            // A zoomed place on the map makes the search scoped to that place from the start.
            isGlobalSearch = lh.isPlaceZoomed
            val place = lh.place
            selectedPlace = if (isGlobalSearch) place else null
            showNoResults()
            super.onCreateView(inflater, container, args)
        }
    }

    /**
     * Builds the item list away from the main thread, then switches to Main only to change the
     * adapter and views.
     */
    private fun loadResults(result: SearchResponse): Job = lifecycleScope.launch(Dispatchers.Default) {
        showElapsedTime(result.elapsedTime)
        val matchingShortName = result.routesByShortName
        val matchingLongName = result.routesByLongName
        val matchingAgencies = result.agencies
        val matchingPlaces = result.places
        val matchingStopGroups = result.stops
        val perfectMatches: Boolean
        result.run {
            // True if any of the five result categories has at least one perfect match; a null
            // category counts as empty.
            perfectMatches = !matchingAgencies?.perfectItems.isNullOrEmpty() ||
                !matchingPlaces?.perfectItems.isNullOrEmpty() ||
                !matchingStopGroups?.getPerfectGroups().isNullOrEmpty() ||
                !matchingShortName?.perfectItems.isNullOrEmpty() ||
                !matchingLongName?.perfectItems.isNullOrEmpty()
        }
        val partialMatches: Boolean
        result.run {
            partialMatches = !matchingAgencies?.nonPerfectItems.isNullOrEmpty() ||
                !matchingPlaces?.nonPerfectItems.isNullOrEmpty() ||
                !matchingStopGroups?.groups.isNullOrEmpty() ||
                !matchingShortName?.nonPerfectItems.isNullOrEmpty() ||
                !matchingLongName?.nonPerfectItems.isNullOrEmpty()
        }
        // Partial route matches are tracked separately to decide whether the partial section needs
        // its routes subheader.
        val partialRoutes: Boolean
        val shortPartial = result.run { !matchingShortName?.nonPerfectItems.isNullOrEmpty() }
        val longPartial = result.run { !matchingLongName?.nonPerfectItems.isNullOrEmpty() }
        partialRoutes = shortPartial || longPartial
        val resultList = ArrayList<Item>()
        var resultCount = 0

        // Only real results are counted; headers, spacers and place rows are added to resultList
        // directly. For example, a header plus 2 agencies and 3 routes gives a list of 6 items but
        // a count of 5.
        fun addResults(items: List<Item>) {
            resultList.addAll(items)
            resultCount += items.size
        }

        if (perfectMatches) {
            resultList.add(HeaderItem(R.drawable.ic_exact_match, R.color.md_green_700, R.string.list_header_perfect_matches))
            result.run {
                val agencies = matchingAgencies?.perfectItems?.map { it.agency }
                if (agencies != null) addResults(agencies)
                val places = matchingPlaces?.perfectItems?.map { it.place }
                if (places != null) addResults(places)
                matchingStopGroups?.getPerfectGroups()?.run {
                    forEach { search ->
                        addResults(search.stopGroup)
                    }
                }
                val matchingByShortName = matchingShortName?.perfectItems?.map { it.route }
                if (matchingByShortName != null) addResults(matchingByShortName)
                val matchingByLongName = matchingLongName?.perfectItems?.map { it.route }
                if (matchingByLongName != null) addResults(matchingByLongName)
            }
        }
        if (partialMatches) {
            if (perfectMatches) {
                // The spacer appears only when both sections are shown, to separate them.
                resultList.add(HeightItem(25))
            }
            resultList.add(HeaderItem(R.drawable.ic_partial_match, R.color.md_deep_orange_500, R.string.list_header_partial_matches))
            result.run {
                val agencies = matchingAgencies?.nonPerfectItems?.map { it.agency }
                if (agencies != null) addResults(agencies)
                val places = matchingPlaces?.nonPerfectItems?.map { it.place }
                if (places != null) addResults(places)
                // Parent-place rows are added only when there is more than one stop group; with a
                // single group, its stops follow the header directly.
                val resultsSize = matchingStopGroups?.groups?.size ?: 0
                matchingStopGroups?.groups?.run {
                    forEach { search ->
                        if (resultsSize > 1) resultList.add(PlaceListItem(search.placeParent))
                        addResults(search.stopGroup)
                    }
                }
                // The routes subheader is added only when stop groups come before the partial
                // routes, so that the two kinds are told apart.
                if (partialRoutes && resultsSize > 0) {
                    resultList.add(HeightItem(25))
                    resultList.add(HeaderItem(null, null, R.string.global_search_routes_title))
                }
                val matchingShort = matchingShortName?.nonPerfectItems?.map { it.route }
                if (matchingShort != null) addResults(matchingShort)
                val matchingLong = matchingLongName?.nonPerfectItems?.map { it.route }
                if (matchingLong != null) addResults(matchingLong)
            }
        }

        // The filter is set to the query text before the items are handed to the adapter.
        fun updateAdapter() = adapter.run {
            setFilter(result.query.text)
            setItems(resultList)
        }

        withContext(Dispatchers.Main) {
            // The new items are applied through the Runnable given to changeAllTo, and the panels
            // are then switched from the empty view to the results.
            adapter.changeAllTo(false, Runnable { updateAdapter() })
            showResultCount(resultCount)
            binding.noItems.visibility = View.GONE
            binding.result.visibility = View.VISIBLE
        }
    }

    /**
     * Clears the place scope and the global flag together, so that showNoResults shows the plain
     * message and hides this button.
     */
    private fun onGlobalSearchClick(view: View) {
        FlowHelper.logAction(FlowHelper.ActionType.H_SEARCH_GLOBAL_MODE_REQUESTED)
        selectedPlace = null
        isGlobalSearch = false
        showNoResults()
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        homeHelper.showKeyboard()
    }

    override fun onStart() {
        super.onStart()
        // The sheet is expanded each time it starts.
        viewModel.setExpanded(true)
    }

    override fun onResume() {
        super.onResume()
        backPressCallback.isEnabled = true
        // The search listener is attached only while the sheet is resumed, so text typed while it
        // is paused starts no searches.
        homeHelper.addListener(searchListener)
    }

    override fun onPause() {
        // Undoes onResume in reverse order before the superclass pauses.
        homeHelper.removeListener(searchListener)
        backPressCallback.isEnabled = false
        super.onPause()
    }
}
