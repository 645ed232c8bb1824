/*
 * Shows how much of the transit data covers the user's region, as a bottom sheet with a
 * percentage, a progress bar and expandable lists of places grouped by coverage level. Every
 * onResume calls loadCoverage, which reads the totals, then fetches per-place coverage in a
 * coroutine and returns to the main thread to rebuild the footer sections. Each section's list
 * fills at once if hasDataLoaded() is true; otherwise the fill is queued in pendingActions until
 * runPendingLoad. Back presses first scroll the expanded sheet to the top, then navigate back,
 * then close the sheet.
 */
package app.contact

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ads.BannerAdPresenter
import androidx.activity.OnBackPressedCallback
import animation.ViewAnimator
import app.data.GtfsDatabaseReader
import app.home.agency.AbstractAgencyFragment
import app.model.route.RegionConfig
import app.preferences.AppPreferences
import sheet.SheetViewModel
import app.ui.binding.ExpandableListBinding2
import app.ui.binding.ProfileAdBinding
import app.ui.routelist.RouteListController
import app.coroutine.CoroutineLauncher
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.PlaceCoverage
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.expandable.ExpandableLayout
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CoverageSheet : AbstractAgencyFragment<ProfileAdBinding, SheetViewModel.AgencyPayload>() {

    /**
     * Coverage buckets in descending threshold order; the grouping loop depends on this order to
     * pick the highest bucket a place reaches.
     */
    private enum class CoverageLevel(
        private val from: Int,
        private val title: Int,
        private val dynamicTitle: Boolean = true,
    ) {
        _100(100, R.string.gtfs_coverage_full, false),
        _80(80, R.string.gtfs_coverage_threshold),
        _50(50, R.string.gtfs_coverage_threshold),
        _25(25, R.string.gtfs_coverage_threshold),
        _1(1, R.string.gtfs_coverage_threshold),
        ;

        fun getThreshold() = from

        fun getTitleRes() = title

        fun isDynamicTitle() = dynamicTitle
    }

    /**
     * Starts disabled; onResume enables it and onPause disables it, so it only intercepts back
     * presses while this sheet is resumed.
     */
    private val backPressCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            val controller = viewModel
            if (controller.isExpanded() && !binding.scrollView.run { isAtTop }) {
                binding.scrollView.tryScrollToTop()
            } else if (controller.canNavigateBack()) {
                controller.navigateBack()
            } else {
                controller.closeSheet()
            }
        }
    }

    /**
     * Lazy because creating the presenter reads the binding. It must not be touched before
     * the binding is attached in onCreateView.
     */
    private val adHelper: Lazy<BannerAdPresenter> = lazy(::createAdHelper)
    /**
     * Section list loads that are waiting because hasDataLoaded() was false when the section was
     * built.
     */
    private val pendingActions: ArrayList<Runnable> = ArrayList()

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_H_COVERAGE

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.icon.applyBackRotation(alpha)
    }

    override fun runPendingLoad() {
        // Runs the queued loads in insertion order, then clears the list so no load runs twice.
        pendingActions.takeIf { it.isNotEmpty() }?.forEach { it.run() }
        pendingActions.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // On a repeat call the binding, listeners and ad are already set up, so only the base view
        // creation runs.
        if (isLoaded) return super.onCreateView(inflater, container, savedInstanceState)
        val binding = ProfileAdBinding.inflate(inflater, container, false)
        setBinding(binding)
        // Add back press listener
        presenter.onBackPressedDispatcher.addCallback(this, backPressCallback)
        ViewAnimator.applyTouchAnimation(
            arrayOf(
                binding.icon,
                binding.actionButton,
                binding.secondaryButton,
                binding.footerText
            )
        )
        // Listeners
        binding.frame.setOnClickListener { onToolbarClick(it) }
        binding.icon.setOnClickListener { onBackClick(it) }
        binding.actionButton.setOnClickListener(::onFirstActionClick)
        binding.secondaryButton.setOnClickListener(::onSecondActionClick)
        binding.footerText.setOnClickListener(::onThirdActionClick)
        // Ad
        adHelper.value.loadAd()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        backPressCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        backPressCallback.isEnabled = true

        // Runs on every resume, so the totals and sections are rebuilt each time the sheet comes
        // back.
        loadCoverage()
    }

    override fun onStart() {
        super.onStart()
        viewModel.updateSheetState(true)
    }

    private fun createAdHelper(): BannerAdPresenter {
        return BannerAdPresenter(this, binding.adView, R.string.ad_battery_bar_coverage)
    }

    private fun loadCoverage() {
        val coverage = GtfsDatabaseReader.totalCoverage?.roundToInt()
        val regionConfig = AppPreferences.getGtfsInfo().configID?.let { RegionConfig.findByConfigId(it) }
        // Both the rounded total and a matching region config are needed; if either is missing the
        // empty state below is shown instead.
        if (coverage != null && regionConfig != null) {
            // Outside national regions the coverage is shown as full
            val totalCoverage =
                if (regionConfig.isNational) coverage else 100
            val title =
                if (regionConfig.isNational) getString(R.string.gtfs_coverage_description) else getString(
                    R.string.gtfs_coverage_description_local,
                    regionConfig.title
                )

            binding.title.text = totalCoverage.toString()
            binding.progress.setValue(totalCoverage)
            binding.subtitle.text = title
            // Hidden here because it is only offered in the empty state, where it opens
            // showUpdates.
            binding.actionButton.setVisibility(android.view.View.GONE)

            CoroutineLauncher.launch {
                val placeCoverages = GtfsDatabaseReader.getPlaceCoverages()
                if (!placeCoverages.isNullOrEmpty()) {
                    // Pre-filled in enum order so the sections keep a descending order; buckets
                    // that stay empty are skipped when the views are built.
                    val sectioned = LinkedHashMap<CoverageLevel, ArrayList<PlaceCoverage>>().apply {
                        CoverageLevel.entries.forEach { this[it] = ArrayList() }
                    }
                    // Each place goes into the highest level it reaches
                    placeCoverages.forEach { placeCoverage ->
                        for (level in CoverageLevel.entries) {
                            // Example: a place at 63 fails 100 and 80, passes 50 and stops there.
                            // A place below 1 matches no level and appears in no section.
                            if (placeCoverage.coverage >= level.getThreshold()) {
                                sectioned[level]!!.add(placeCoverage)
                                break
                            }
                        }
                    }
                    // View changes must happen on the main thread, while the query runs wherever
                    // CoroutineLauncher places it.
                    withContext(Dispatchers.Main) { addCoverageSections(sectioned) }
                } else {
                    withContext(Dispatchers.Main) { onLoadComplete() }
                }
            }
        } else {
            binding.title.text = "0"
            binding.progress.setValue(0)
            binding.subtitle.setText(R.string.gtfs_coverage_description_empty)
            binding.actionButton.setVisibility(android.view.View.VISIBLE)
            onLoadComplete()
        }
    }

    private fun onLoadComplete() {
    }

    private fun onToolbarClick(v: android.view.View) {
        viewModel.toggleSheet()
    }

    private fun onBackClick(v: android.view.View) {
        backPressCallback.handleOnBackPressed()
    }

    private fun onFirstActionClick(v: android.view.View) {
        viewModel.showUpdates()
    }

    private fun onSecondActionClick(v: android.view.View) {
        viewModel.showFeedback()
    }

    private fun onThirdActionClick(v: android.view.View) {
        viewModel.showHowItWorks()
    }

    private fun addCoverageSections(data: LinkedHashMap<CoverageLevel, ArrayList<PlaceCoverage>>) {
        // Clears old sections and queued loads so a rebuild after another resume does not stack
        // duplicates or fill lists that were removed.
        binding.footer.removeAllViews()
        pendingActions.clear()

        // Shared by all sections from this one call; it holds the section that last finished
        // expanding.
        val previousExpansion = Ref.ObjectRef<ExpandableLayout?>()
        data.forEach { (level, items) ->
            if (items.isEmpty()) return@forEach
            // Dynamic titles get the threshold as text, for example "50%"; the full-coverage title
            // takes no argument.
            val title = if (level.isDynamicTitle()) {
                getString(
                    level.getTitleRes(), "${level.getThreshold()}%"
                )
            } else {
                getString(level.getTitleRes())
            }
            val topBinding = ExpandableListBinding2.inflate(
                layoutInflater, binding.footer, false
            )
            topBinding.expandable.changeExpansion(false, false)
            // Bold title followed by the item count at 75% size, for example the title plus " 12
            // db".
            topBinding.header.text = SpannableStringBuilder().apply {
                append(
                    title, StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                append(
                    " ${items.size} db",
                    RelativeSizeSpan(.75f),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            topBinding.content.setOnClickListener { v ->
                onSectionHeaderClick(topBinding, previousExpansion, v)
            }
            topBinding.expandable.setOnExpansionUpdateListener { expansion, state ->
                // Nested scrolling only while the section is expanded
                topBinding.recyclerView.setNestedScrollingEnabled(state == ExpandableLayout.ExpansionState.EXPANDED)
                // Rotate icon
                topBinding.image.setRotation(expansion * 90f)
                // Rotation follows expansion times 90, so a value of 0.5 shows the icon at 45
                // degrees.
                if (state == ExpandableLayout.ExpansionState.EXPANDED) {
                    // Scroll to view
                    binding.scrollView.scrollToView(topBinding.root)
                    // Maintain reference
                    previousExpansion.element = topBinding.expandable
                } else if (state == ExpandableLayout.ExpansionState.COLLAPSED && topBinding.expandable == previousExpansion.element) {
                    // Scroll inner list to start
                    topBinding.recyclerView.scrollToStart(false)
                    previousExpansion.element = null
                }
            }

            val controller = RouteListController(topBinding.recyclerView, this)
            val loadAction = Runnable { loadSectionItems(controller, items) }
            // Fills the list now if data is ready; otherwise the fill waits in pendingActions for
            // runPendingLoad.
            if (hasDataLoaded()) {
                loadAction.run()
            } else {
                pendingActions.add(loadAction)
            }

            topBinding.scroller.attachTo(topBinding.recyclerView)
            topBinding.recyclerView.run { setNestedScrollingEnabled(true) }
            binding.footer.addView(topBinding.root)
        }
    }

    private fun onSectionHeaderClick(
        topBinding: ExpandableListBinding2,
        previousExpansion: Ref.ObjectRef<ExpandableLayout?>,
        v: android.view.View
    ) {
        // Only when opening: the previously expanded section is told to collapse and this list
        // starts from its first item.
        if (topBinding.expandable.isCollapsed) {
            // Collapse the last one
            previousExpansion.element?.changeExpansion(false, true)
            // Have inner list reset to top
            topBinding.recyclerView.scrollToStart(false)
        }
        v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
        topBinding.expandable.toggle(true)
    }

    private fun loadSectionItems(
        controller: RouteListController,
        items: ArrayList<PlaceCoverage>
    ) {
        controller.setItems(items)
    }
}
