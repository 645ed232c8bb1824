/*
 * Shows the transit lines from the cached GTFS data in a pull-to-refresh list with fast scrolling,
 * a search filter and a card for errors and empty states. A load starts in onResume when the
 * adapter is empty, on a swipe refresh, or when GtfsMemoryLoader reports a change. loadLines then
 * does one of three things: shows the missing-database card, asks the loader to load its index
 * (whose change callback calls loadLines again), or builds items with LinesAdapter.Builder and
 * hands them to showLines. The adapter's update and filter callbacks then switch between the list
 * and one of several cards. Scroll listeners keep the swipe refresh and the back-press callback in
 * step with whether the list is at its top, and subscriptions made in onStart are dropped in
 * onStop.
 */
package hu.hd.jalterix.app.fragment.main.index.pages

import eu.davidea.flexibleadapter.FlexibleAdapter
import ads.BannerAdPresenter
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.GtfsDatabaseManager
import app.ui.binding.CollapsingToolbarScreenBinding
import app.ui.binding.RefreshListBinding
import app.device.DensityConverter
import eu.davidea.fastscroller.FastScroller
import format.TimeFormatter
import app.fragment.SnackbarFragment
import app.gtfs.GtfsMemoryLoader
import app.helper.SearchHeaderInputHelper
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.DatabaseCheckerActivity
import hu.hd.jalterix.app.activity.main.LinesActivity
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.appbar.CustomAppBarLayout
import app.items.AbstractItem
import app.lines.LinesAdapter
import app.notifier.RouteTypeSelectorNotifier
import app.model.route.RouteType
import java.util.Locale

class LinesFragment : SnackbarFragment<LinesActivity, RefreshListBinding>(),
    GtfsMemoryLoader.ChangeListener,
    RouteTypeSelectorNotifier.RouteTypeSelectorListener,
    SearchHeaderInputHelper.Listener, FlexibleAdapter.OnUpdateListener, FlexibleAdapter.OnFilterListener {

    /**
     * As a getter, each access builds a new presenter; it is read once, in onCreateView, to load
     * the ad.
     */
    private val adAdapter: BannerAdPresenter get() = BannerAdPresenter(this, binding.adView, R.string.app_banner_lines)
    private val linesAdapter: LinesAdapter by lazy { LinesAdapter() }
    /**
     * The cast throws unless the hosting activity's binding is a CollapsingToolbarScreenBinding.
     */
    private val baseAppbarLayout: CustomAppBarLayout get() = (presenter.binding as CollapsingToolbarScreenBinding).appBar
    private val filterController: SearchHeaderInputHelper get() = presenter.headerInputHelper
    /**
     * The cast throws unless the recycler view has a LinearLayoutManager.
     */
    private val layoutManager: LinearLayoutManager get() = binding.recyclerView.layoutManager as LinearLayoutManager

    /**
     * Picks the second argument of setRefreshing in showLines: 0 for the first result, 1500
     * afterwards.
     */
    private var initialLoad = true

    // -------------------- Composed classes

    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            baseAppbarLayout.setExpanded(true, true)
            binding.recyclerView.smoothScrollToPosition(0)
        }
    }

    /**
     * While the fast scroller moves up, swipe refresh is disabled unless a refresh is already
     * running; otherwise it is re-enabled only once the list is at its top.
     */
    private val fastScrollListener = FastScroller.OnScrollStateChangeListener { isScrollingUp: Boolean ->
        if (isScrollingUp) {
            if (!binding.swipeLayout.isRefreshing)
                binding.swipeLayout.setEnabled(false)
        } else if (isListAtTop()) {
            binding.swipeLayout.setEnabled(true)
        }
    }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only settled scrolls update the back callback, which avoids toggling it mid-fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
                backPressedCallback.isEnabled = !isListAtTop()
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Small or upward moves that end at the top re-enable swipe refresh; for example, dy =
            // -10 with the first item visible enables it, while dy = 40 does not.
            if (dy <= 2 && isListAtTop())
                binding.swipeLayout.setEnabled(true)

            backPressedCallback.isEnabled = !isListAtTop()
        }
    }

    // -------------------- UI functions + helpers

    override fun onQuerySubmitted(query: String?) {
        applySearch(query)
    }

    // The list counts as being at the top while the error card is shown
    private fun isListAtTop(): Boolean {
        if (isErrorVisible()) return true
        // An empty list gives NO_POSITION, which also counts as being at the top.
        val position = layoutManager.findFirstVisibleItemPosition()
        return position == RecyclerView.NO_POSITION || position == 0
    }

    private fun showLines(result: List<AbstractItem<*>>?, onNoData: () -> Unit) {
        // Results can arrive from the loader after the fragment left its activity, so they are
        // dropped then.
        if (!isAdded || isDetached) return
        binding.swipeLayout.setRefreshing(false, if (initialLoad) 0 else 1500)

        if (result.isNullOrEmpty()) {
            // Detaching first keeps the adapter's empty and filter callbacks out of the no-data
            // path, so the card chosen by onNoData stays.
            linesAdapter.removeListener(this)

            linesAdapter.clear()
            onNoData()
        } else {
            linesAdapter.addListener(this)

            // FlexibleAdapter replaces the whole data set here, with animation turned off.
            linesAdapter.updateDataSet(result, false)
            // A duration of 0 swaps the card for the list at once.
            showContent(0)
        }

        initialLoad = false
    }

    /**
     * Fills the card; a null text shows as "-". With handleVisiblity false only the fields are
     * rewritten, which is how hideError resets the card without touching visibility.
     */
    private fun showError(icon: Drawable?, title: String?, subTitle: String?, message: String?, onClick: View.OnClickListener?, handleVisiblity: Boolean) {
        if (!isAdded || isDetached) return
        val binding = binding.includedBinding

        // --- UI
        binding.icon.setImageDrawable(icon)
        binding.footer.setText(title ?: "-")
        binding.subtitle.setText(subTitle ?: "-")
        binding.title.setText(message ?: "-")

        // Clickability, focus and the badge all follow whether a click handler was given.
        binding.container.setOnClickListener(onClick)
        binding.container.setClickable(onClick != null)
        binding.container.setFocusable(onClick != null)
        binding.badge.setVisibility(if (onClick != null) View.VISIBLE else View.GONE)

        val converter = DensityConverter
        val paddingLeft = converter.dpToPxInt(50)
        val paddingTop = converter.dpToPxInt(25)
        val paddingRight = converter.dpToPxInt(50)
        val paddingBottom = converter.dpToPxInt(35)
        // A clickable card gets 45dp of bottom padding instead of 35dp.
        val paddingExtendedBottom = if (onClick != null) converter.dpToPxInt(45) else paddingBottom
        binding.title.setPadding(paddingLeft, paddingTop, paddingRight, paddingExtendedBottom)

        // --- Logic
        if (handleVisiblity) hideContent()
    }

    /**
     * Resolves resource ids; a null id becomes a null argument, so that field shows "-". The card
     * is always made visible.
     */
    private fun showErrorResources(icon: Int?, title: Int?, subTitle: Int?, message: Int?, onClick: View.OnClickListener?) {
        if (!isAdded || isDetached) return

        showError(
                if (icon != null) resources.getDrawable(icon) else null,
                if (title != null) resources.getString(title) else null,
                if (subTitle != null) resources.getString(subTitle) else null,
                if (message != null) resources.getString(message) else null,
                onClick,
                true
        )
    }

    private fun onMissingDatabase() {
        // Clicking this card opens the database checker.
        showErrorResources(R.drawable.error_code_26_without_underline_full, R.string.errorNoGtfsTitle, R.string.errorNoGtfsMore, R.string.errorNoGtfsRetry) { v: View -> openDatabaseChecker(v) }
    }

    private fun openDatabaseChecker(view: View) {
        val intent = Intent(presenter, DatabaseCheckerActivity::class.java)
        // The extras mark the checker as started by hand.
        intent.putExtras(DatabaseCheckerActivity.createManualStartExtras())
        startActivity(intent)
    }

    private fun onNoLoadedData() {
        // No click handler, so this card offers no retry.
        showErrorResources(R.drawable.error_code_26_without_underline_full, R.string.idLines, null, R.string.mainLinesGone, null)
    }

    private fun retryLoad(view: View) {
        // Shows the refresh spinner and a snackbar before forcing a reload.
        showDatabaseSnackbar()
        loadLines(true)
    }

    /**
     * Fades alpha between 0 and 1; a view being shown is made VISIBLE when the fade starts, and a
     * hidden one becomes INVISIBLE when it ends, so it keeps its layout space.
     */
    private fun animateView(view: View, enable: Boolean, duration: Int) {
        view.animate()
                .alpha(if (enable) 1f else 0f)
                .setDuration(duration.toLong())
                .withStartAction { if (enable) view.visibility = View.VISIBLE }
                .withEndAction { if (!enable) view.visibility = View.INVISIBLE }
                .start()
    }

    private fun showContent(duration: Int = 150) {
        hideErrorCard(duration)
        showDataRoot(duration)
        // Runs at once, not after the fade, and also removes the card's click handler.
        hideError()
    }

    private fun hideContent(duration: Int = 150) {
        // Unlike showContent, this leaves the card's fields as the caller set them.
        hideDataRoot(duration)
        showErrorCard(duration)
    }

    private fun showDatabaseSnackbar() {
        binding.swipeLayout.setRefreshing(true, 0)
        // The snackbar text depends on whether a search filter is active.
        if (filterController.hasFilter()) {
            val snackbar = showInfo(R.string.resultTryAgain)
        } else {
            val snackbar = showInfo(R.string.resultTryAgainNoFilter)
        }
    }

    private fun hideError() {
        showError(null, null, null, null, null, false)
    }

    private fun clearSearch() {
        applySearch("")
    }

    private fun applySearch(query: String?) {
        // The query is normalized and lowercased with the default locale before being set;
        // filterItems then applies it, and the result arrives in onUpdateFilterView.
        linesAdapter.setFilter(TimeFormatter.normalize(query).lowercase(Locale.getDefault()))
        linesAdapter.filterItems()
        binding.swipeLayout.setRefreshing(false, 750)
    }

    fun hideDataRoot(duration: Int) {
        // toolbarLayout is the view that holds the list, so fading it hides the data.
        animateView(binding.toolbarLayout, false, duration)
    }

    fun hideErrorCard(duration: Int) {
        animateView(binding.includedBinding.root, false, duration)
    }

    fun isErrorVisible(): Boolean {
        // Only VISIBLE counts; a card faded out ends INVISIBLE and so reads as hidden.
        return binding.includedBinding.root.visibility == View.VISIBLE
    }

    fun showDataRoot(duration: Int) {
        animateView(binding.toolbarLayout, true, duration)
    }

    fun showErrorCard(duration: Int) {
        animateView(binding.includedBinding.root, true, duration)
    }

    /**
     * An empty data set shows the unexpected-error card with retry. Zero items left after
     * filtering shows the plain empty state instead, as handled in onUpdateFilterView.
     */
    override fun onUpdateEmptyView(size: Int) {
        if (size > 0) showContent() else showEmptyStateWithRetry()
    }

    protected fun showEmptyState() {
        showErrorResources(R.drawable.browser_ic_orig, R.string.linesEmptyTitle, null, R.string.lines_error_all, null)
    }

    protected fun showEmptyStateWithRetry() {
        showErrorResources(R.drawable.error_code_28_without_underline_full, R.string.errorUnexpectedTitle, null, R.string.listTryAgain) { v: View -> retryLoad(v) }
    }

    override fun onUpdateFilterView(count: Int) {
        // Zero matches shows the plain empty state, which has no retry action.
        if (count > 0) showContent() else showEmptyState()
    }

    override fun onInputStateChanged(isUsed: Boolean) {
        // Leaving the search input clears the filter, so the full list returns.
        if (!isUsed)
            clearSearch()
    }

    override fun onChange() {
        // Also closes the loop started by loadAllSilently in loadLines, because the loader reports
        // its finished load here.
        loadLines(true)
    }

    private fun loadLines(force: Boolean) {
        // Only isAdded is checked, since this also runs from loader callbacks.
        if (!isAdded) return
        binding.swipeLayout.setRefreshing(true, 0)

        if (!GtfsDatabaseManager.hasCachedGtfs())
            showLines(null, ::onMissingDatabase)
        else {
            val loader = GtfsMemoryLoader

            // An index not loaded yet is loaded first; its change notification builds the list.
            if (!loader.isReady) {
                loader.loadAllSilently()
            } else {
                // force is passed through unchanged, and an empty build result leads to the
                // no-loaded-data card.
                LinesAdapter.Builder.buildBy(
                        force,
                        loader.store
                ) { lines: List<AbstractItem<*>>? -> showLines(lines, ::onNoLoadedData) }
            }
        }
    }

    override fun onRouteTypeSelected(type: RouteType) {
        // A route type chosen elsewhere expands the matching group in the list.
        linesAdapter.expandToType(type)
    }

    // -------------------- Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding must be set first, since every later step reads it.
        setBinding(RefreshListBinding.inflate(inflater, container, false))

        binding.swipeLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorDarkSecondaryBluish,
                R.color.colorRed
        )
        binding.swipeLayout.setOnRefreshListener { loadLines(true) }

        binding.recyclerView.setAdapter(linesAdapter)
        // Runs after the adapter is attached to the recycler view.
        linesAdapter.expandItemsAtStartUp()
        linesAdapter.setFastScroller(binding.fastScroller)
        binding.fastScroller.addOnScrollStateChangeListener(fastScrollListener)
        binding.recyclerView.addOnScrollListener(scrollListener)
        adAdapter.loadAd()

        if (savedInstanceState != null) {
            // Restored after setup, so the adapter state saved in onSaveInstanceState is applied
            // to a fully configured adapter.
            linesAdapter.onRestoreInstanceState(savedInstanceState)
        }

        // Added on each view creation and kept disabled until scrolling or onResume enables it.
        backPressedDispatcher.addCallback(backPressedCallback)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        // Disabled while paused, then recomputed in onResume from the list position.
        backPressedCallback.isEnabled = false
        FlowHelper.onScreenPaused(FlowHelper.ScreenContent.PF_INDEX_LINES)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        FlowHelper.onScreenResumed(FlowHelper.ScreenContent.PF_INDEX_LINES)

        // Loads without force, and only when nothing is shown yet, so returning to the screen
        // keeps the current list.
        if (linesAdapter.isEmpty())
            loadLines(false)

        backPressedCallback.isEnabled = !isListAtTop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The adapter's state goes into the same bundle that onCreateView restores from.
        linesAdapter.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Each subscription here is matched by an unsubscribe in onStop, so callbacks arrive only
        // while the fragment is started.
        GtfsMemoryLoader.subscribe(this)
        RouteTypeSelectorNotifier.getInstance().subscribe(this)
        filterController.subscribe(this)
    }

    override fun onStop() {
        RouteTypeSelectorNotifier.getInstance().unsubscribe(this)
        GtfsMemoryLoader.unsubscribe(this)
        filterController.unsubscribe(this)
        super.onStop()
    }
}
