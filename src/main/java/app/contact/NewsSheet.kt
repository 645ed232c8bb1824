/*
 * Shows a paged news list in a sheet, filtered by category and place chips, and opens a tapped
 * article in a browser tab tinted with its agency's colour. A filter change goes through
 * scheduleLoad, a main-looper handler message, reloadNews, loadNews and runDelayed to
 * fetchNewsPage, and showNewsResponse then fills the list. The page counter and the categories and
 * places lists are shared: the chip adapters change them, and every request reads them. Each
 * delayed step and each network callback checks the fragment's state, so a result that arrives
 * after the sheet has paused is dropped.
 */
package app.contact

import sheet.SheetViewModel
import app.data.GtfsDatabaseReader
import app.home.agency.AbstractAgencyFragment
import app.maps.ActionLauncher
import app.maps.NetworkStatus
import app.modules.initialize
import app.model.route.NewsSource
import animation.ViewAnimator
import app.ui.binding.RouteScreenBinding
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import app.ui.adapter.CategoryAdapterListener
import app.adapter.NewsAdapter
import app.ui.adapter.SelectableAdapter
import hu.hd.jalterix.R
import hu.hd.jalterix.app.AppCore
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.RestApi
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.service.api.new2.api.request.NewsRequest
import hu.hd.jalterix.service.api.new2.api.response.NewsItemResponse
import hu.hd.jalterix.service.api.new2.api.response.NewsPlaceResponse
import hu.hd.jalterix.service.api.new2.api.response.NewsResponse
import hu.hd.jalterix.service.api.new2.api.response._base.PagingApiResponse
import hu.hd.jalterix.view.expandable.ExpandableLayout

class NewsSheet : AbstractAgencyFragment<RouteScreenBinding, SheetViewModel.AgencyPayload>() {

    companion object {
        /**
         * Used both to post and to remove the pending reload, so a newer scheduleLoad replaces one
         * that has not run yet.
         */
        private const val MSG_LOAD_NEWS_PAGE = 1
    }

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_HIREK

    /**
     * Last page number the server reported. 0 means nothing is loaded yet, and requests ask for
     * page + 1; after pageCurrent 2 the next load-more asks for page 3.
     */
    private var page = 0
    private val language = "hu"
    private val pageSize = 7

    /**
     * Selected news sources. The category adapter edits this list and fetchNewsPage sends it as
     * is, including when it is empty.
     */
    private val categories = ArrayList<NewsSource>()
    /**
     * Selected places. This is empty after a reset, so the first request sends no place IDs.
     */
    private val places = ArrayList<NewsPlaceResponse>()

    /**
     * Every message goes through the handleMessage extension below, which runs its Runnable only
     * while the fragment is resumed.
     */
    private val handler = Handler(Looper.getMainLooper()) { it.handleMessage() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are set up only when isLoaded is false.
        if (!isLoaded) {
            setBinding(RouteScreenBinding.inflate(inflater, container, false))
            // The callback starts disabled, and onResume/onPause turn it on and off, so back
            // presses reach this sheet only while it is resumed.
            presenter.onBackPressedDispatcher.addCallback(this, backCallback)

            ViewAnimator.fadeIn(views = arrayOf(binding.arrowImage, binding.closeButton, binding.actionButton))

            binding.container.setOnClickListener { onCloseClicked() }
            binding.arrowImage.setOnClickListener { onFilterButtonClicked() }
            binding.closeButton.setOnClickListener { onBackClicked() }
            binding.actionButton.setOnClickListener { onLoadMoreClicked() }

            setupFlexRecycler(binding.primaryList)
            setupFlexRecycler(binding.secondaryList)

            binding.secondaryList.initialize()
            binding.listView.setFling(0.75f)
            binding.scrollView.setNestedScrollingEnabled(false)
            binding.expandableLayout.setExpanded(false)
            binding.expandableLayout.setOnExpansionUpdateListener(object : ExpandableLayout.OnExpansionUpdateListener {
                override fun onExpansionUpdate(expansionFraction: Float, state: ExpandableLayout.ExpansionState) {
                    // Fraction 0 leaves the button in place. Fraction 1 pushes it down by its own
                    // height plus its bottom margin.
                    binding.actionButton.translationY = expansionFraction * bottomOffset()
                    binding.titleText.alpha = 1f - expansionFraction
                    // At full expansion the list fades to about 0.39 (1 - 1/1.65), not to zero.
                    binding.listView.alpha = 1f - expansionFraction / 1.65f
                    // Nested scrolling stays off while fully collapsed and turns on as soon as any
                    // expansion starts.
                    binding.scrollView.setNestedScrollingEnabled(expansionFraction > 0f)
                    binding.separatorTop.alpha = expansionFraction
                    binding.separatorBottom.alpha = expansionFraction
                    viewModel.setCollapsed(state == ExpandableLayout.ExpansionState.COLLAPSED)
                }

                // Height of the load-more button including its bottom margin
                private fun bottomOffset(): Float =
                    (binding.actionButton.height + ((binding.actionButton.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)).toFloat()
            })

            // Loads the first page with the default categories and no delay.
            resetCategories()
        }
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
        viewModel.setCollapsed(true)
    }

    override fun onAlphaScrimChanged(alphaValue: Float, reversedAlpha: Float) {
        super.onAlphaScrimChanged(alphaValue, reversedAlpha)
        // Rotates the close button with the scrim alpha, up to 90 degrees.
        binding.closeButton.applyBackRotation(alphaValue, 90f)
    }

    // Nothing to observe on this sheet
    private fun initObservers() {}

    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // Order matters: an open sheet closes first, then a collapsed layout expands, then a
            // scrolled list returns to the top, and only then does the sheet refresh.
            when {
                viewModel.isSheetOpen -> viewModel.close()
                binding.expandableLayout.isCollapsed -> binding.expandableLayout.setExpanded(true)
                binding.listView.isAtTop().not() -> binding.listView.scrollBackToTop(20)
                else -> viewModel.refresh()
            }
        }
    }

    /**
     * Null until the first successful response attaches a NewsAdapter.
     */
    private val newsAdapter: NewsAdapter? get() = binding.listView.adapter as NewsAdapter?

    private fun onCloseClicked() {
        viewModel.dismiss()
    }

    private fun resetCategories() {
        categories.clear()
        categories.addAll(listOf(NewsSource.MENETBRAND, NewsSource.GENERAL_NEWS, NewsSource.TIMETABLE_NEWS))
        places.clear()
        setupCategoryAdapter()
        // Cancels any pending reload and reloads at once from page 0.
        scheduleLoad(0, 0)
    }

    private fun onFilterButtonClicked() {
        onFilterClicked()
    }

    private fun onBackClicked() {
        backCallback.handleOnBackPressed()
    }

    private fun onLoadMoreClicked() {
        FlowHelper.logClick(FlowHelper.ClickType.H_NEWS_LOAD_MORE)
        // The page is not reset here, so the request asks for page + 1 and the results are
        // appended.
        loadNews(0)
    }

    private fun reloadNews(downloadDelay: Int) {
        // Restarting from page 0 with an empty adapter makes the next response the list's first
        // page.
        page = 0
        newsAdapter?.clear()
        loadNews(downloadDelay)
    }

    private fun onFilterClicked() {
        // The panel toggles only when neither chip list reports isEmpty().
        if (binding.primaryList.isEmpty().not()
            && binding.secondaryList.isEmpty().not()
        ) {
            if (viewModel.isSheetOpen) {
                // While the sheet is open, the toggle is handed to the view model as a callback
                // instead of running now.
                viewModel.requestFilterToggle(::toggleFilterPanel)
            } else {
                toggleFilterPanel()
            }
        }
    }

    private fun toggleFilterPanel() {
        // Logs "opened" when the layout is partially expanded and "closed" otherwise, then toggles
        // with animation.
        val action = if (binding.expandableLayout.isPartiallyExpanded) {
            FlowHelper.ActionType.H_NEWS_FILTER_OPENED
        } else {
            FlowHelper.ActionType.H_NEWS_FILTER_CLOSED
        }
        FlowHelper.logAction(action)
        binding.expandableLayout.toggle(true)
    }

    private fun setupCategoryAdapter() {
        FlowHelper.logAction(FlowHelper.ActionType.H_NEWS_CATEGORIES_CHANGED)
        // A new adapter is built on each call. It reads selection live from categories, so it
        // needs no copy of its own.
        binding.primaryList.adapter = object : CategoryAdapterListener() {
            override fun isCategorySelected(category: NewsSource) = categories.contains(category)

            override fun onCategoryClicked(category: NewsSource) {
                if (categories.contains(category)) {
                    categories.remove(category)
                } else {
                    categories.add(category)
                }
                // Every item is refreshed, because a long click can change the selection of all of
                // them.
                notifyItemRangeChanged(0, itemCount)
                // The 250 ms delay plus removeMessages merge quick taps into one reload. Two taps
                // 100 ms apart cause a single reload 250 ms after the second.
                scheduleLoad(250, 0)
            }

            override fun onCategoryLongClicked(category: NewsSource) {
                // Long click leaves only this category selected.
                categories.clear()
                categories.add(category)
                notifyItemRangeChanged(0, itemCount)
                scheduleLoad(0, 0)
            }
        }
    }

    private fun loadNews(startDelay: Int) {
        // When offline, no request is made; the header is shown and the footer hidden instead.
        if (NetworkStatus.isNetworkConnected) {
            homeHelper.showLoading()
            // Stays unclickable until the success or error callback turns it back on.
            binding.actionButton.isClickable = false
            runDelayed(startDelay, ::loadNewsPage)
        } else {
            binding.header.visibility = View.VISIBLE
            binding.footer.visibility = View.GONE
        }
    }

    // Runs the block after the delay, but only if the sheet is still shown
    private inline fun runDelayed(delay: Int, crossinline block: () -> Unit) {
        // The check runs when the delay ends, not when the block is posted.
        binding.listView.postDelayed({
            if (isResumed && isAdded) {
                block()
            }
        }, delay.toLong())
    }

    private fun scheduleLoad(startDelay: Int, downloadDelay: Int) {
        handler.removeMessages(MSG_LOAD_NEWS_PAGE)
        handler.sendMessageDelayed(
            Message.obtain(handler, MSG_LOAD_NEWS_PAGE, Runnable { reloadNews(downloadDelay) }),
            startDelay.toLong()
        )
    }

    private fun Message.handleMessage(): Boolean {
        if (isResumed) {
            (obj as Runnable).run()
        }
        // Returning true marks the message handled, even when the Runnable was skipped.
        return true
    }

    private fun fetchNewsPage(onLoaded: (PagingApiResponse<NewsResponse>) -> Unit) {
        RestApi.getNews(
            NewsRequest(page + 1, pageSize, null, categories.map { it.apiName }, places.map { it.placeID }, language),
            object : RestApi.ResponseCallback<PagingApiResponse<NewsResponse>> {
                override fun onSuccess(response: PagingApiResponse<NewsResponse>, fromCache: Boolean) {
                    // A response that arrives after the fragment is paused or removed is ignored,
                    // and the button's clickability is left as it is.
                    if (isAdded && isResumed) {
                        onLoaded(response)
                        binding.actionButton.isClickable = true
                    }
                }

                override fun onError(error: ApiError) {
                    if (isAdded && isResumed) {
                        error.show(this@NewsSheet)
                        binding.actionButton.isClickable = true
                        homeHelper.hideLoading()
                    }
                }
            },
        )
    }

    private fun loadNewsPage() {
        fetchNewsPage { response ->
            showNewsResponse(response)
        }
    }

    private fun showNewsResponse(response: PagingApiResponse<NewsResponse>) {
        // Reuses the attached adapter or creates one. The new one is attached only if listView has
        // none yet.
        val adapter = newsAdapter ?: NewsAdapter(::onPopupShowing, ::openArticle)
        binding.header.visibility = View.GONE
        binding.footer.visibility = View.VISIBLE

        if (binding.listView.adapter == null) {
            binding.listView.adapter = adapter
        }

        val responseNewsList = response.data?.news?.run {
            // distinctBy keeps the first item of each feedGroupID.
            if (AppCore.shouldDeduplicate()) distinctBy { it.feedGroupID } else this
        }

        // A null or empty page clears the list, shows the subtitle, hides load-more, collapses the
        // layout and hides the loading indicator.
        if (responseNewsList.isNullOrEmpty()) {
            newsAdapter?.clear()
            binding.subtitleText.visibility = View.VISIBLE
            binding.actionButton.visibility = View.INVISIBLE
            binding.expandableLayout.collapse(true)
            binding.subtitleText.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            homeHelper.hideLoading()
            binding.fastScroller.visibility = View.GONE
        } else {
            responseNewsList.mapNotNull { it.agencyID }
                .apply {
                    // Agency IDs of the new items are handed to loadAgencies, with null IDs
                    // skipped.
                    GtfsDatabaseReader.loadAgencies(this, true)
                }

            binding.subtitleText.visibility = View.GONE
            val itemsAdded = adapter.appendItems(responseNewsList)
            // appendItems returns a count; 0 starts the layout animation instead of a scroll.
            if (itemsAdded == 0) {
                binding.listView.scheduleLayoutAnimation()
            }
            // A null pageNext marks the last page. The button is made invisible instead of
            // gone, so the layout keeps its space.
            binding.actionButton.visibility = if (response.pageNext == null) View.INVISIBLE else View.VISIBLE
            binding.expandableLayout.setExpanded(true)
            // Taken from the server, so the next load-more asks for pageCurrent + 1.
            page = response.pageCurrent
            if (binding.secondaryList.adapter == null) {
                // The place chips are built once, one second after the first non-empty page, from
                // that page's places.
                runDelayed(1000) { applyPlacesFromResponse(response) }
            }
            if (itemsAdded > 0) {
                // After items are added, the list scrolls to the last item 500 ms later and then
                // hides the loading indicator. Otherwise the indicator is hidden at once.
                runDelayed(500) { scrollToLastItem(adapter) }
            } else {
                homeHelper.hideLoading()
            }

            // The fast scroller is only shown for long lists
            binding.fastScroller.visibility = if (adapter.itemCount < 20) View.GONE else View.VISIBLE
        }
    }

    private fun applyPlacesFromResponse(placesResponse: PagingApiResponse<NewsResponse>) {
        setupPlacesAdapter(placesResponse.data?.places.orEmpty())
    }

    private fun scrollToLastItem(adapter: NewsAdapter) {
        binding.listView.smoothScrollToPosition(adapter.itemCount - 1)
        homeHelper.hideLoading()
    }

    private fun setupPlacesAdapter(list: List<NewsPlaceResponse>) {
        // Returns early if an adapter is already set, so later responses never replace the place
        // chips.
        binding.secondaryList.adapter?.let { return }
        FlowHelper.logAction(FlowHelper.ActionType.H_NEWS_PLACES_CHANGED)
        binding.secondaryList.adapter = PlaceAdapter(list)
    }

    @Suppress("DEPRECATION")
    private fun openArticle(article: NewsItemResponse) {
        // Any exception from the agency lookup becomes null, and the colour then falls back to
        // colorAccent.
        val agency: Agency? = try {
            article.agencyID?.let { GtfsDatabaseReader.getAgency(it, false) }
        } catch (e: Exception) {
            null
        }
        val color = agency?.color
            ?.let { Color.parseColor(it) }
            ?: resources.getColor(R.color.colorAccent)

        // The toolbar and the secondary toolbar get the same colour.
        CustomTabColorSchemeParams.Builder()
            .setToolbarColor(color)
            .setSecondaryToolbarColor(color)
            .build()
            .also { intent ->
                FlowHelper.logClick(FlowHelper.ClickType.H_NEWS_ARTICLE_READ)
                ActionLauncher.openUrl(presenter, article.buildLinkWithUtmSource(), intent)
            }
    }

    @Suppress("DEPRECATION")
    private fun setupFlexRecycler(view: RecyclerView) {
        val flexLayoutManager = FlexboxLayoutManager(requireContext()).apply {
            // In the flexbox library these values are WRAP, ROW, FLEX_START and FLEX_START.
            flexWrap = 1
            flexDirection = 0
            justifyContent = 0
            alignItems = 0
        }
        view.layoutManager = flexLayoutManager

        val decoration = FlexboxItemDecoration(view.context).apply {
            setOrientation(FlexboxItemDecoration.HORIZONTAL)
            setDrawable(view.resources.getDrawable(R.drawable.container_divider_spacer))
        }
        // Adding the decoration only when none exists stops repeated setup from stacking spacers.
        if (view.itemDecorationCount == 0) {
            view.addItemDecoration(decoration)
        }
    }

    /**
     * Inner class, so it reads and edits the sheet's places list directly.
     */
    private inner class PlaceAdapter(list: List<NewsPlaceResponse>) : SelectableAdapter(list) {
        override fun isPlaceSelected(place: NewsPlaceResponse) = places.contains(place)

        override fun onPlaceClicked(place: NewsPlaceResponse) {
            if (places.contains(place)) {
                places.remove(place)
            } else {
                places.add(place)
            }
            // Reloads one second after the last place tap. The fetch then starts 250 ms after the
            // list is cleared.
            scheduleLoad(1000, 250)
        }
    }
}
