/*
 * Shows the root agencies from the GTFS database as pages of a ViewPager, each page a list of that
 * agency's routes, with the toolbar title following the selected page. populatePager builds the
 * pages when listeners are set up and again whenever the registered download listener reports
 * onPause2. That listener is attached only between onStart and onStop. The back key moves through
 * pages through stepBack before it finishes the activity. The floating button's bottom margin is
 * recomputed on layout mode changes so that it clears a visible navigation bar.
 */
package hu.hd.jalterix.app.activity

import eu.davidea.flexibleadapter.FlexibleAdapter as ItemListAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.binding.MainScreenBinding
import app.data.GtfsDatabaseReader
import app.device.DensityConverter
import app.settings2.ExtendedDownloadListener
import events.ConnectionEvents
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.service.api.new2.api.ApiError
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView
import items.Adapters
import app.ui.base2.BaseActivity2

class AgencyActivity : BaseActivity2<MainScreenBinding>() {

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.PA_AGENCY
    }

    public override fun isHomeScreen(): Boolean {
        return false
    }

    override fun onLayoutModeChanged(isInMultiWindowModeOrPipMode: Boolean, hasNavigationBar: Boolean) {
        // The navigation bar height is added only when a bar exists and the window is neither
        // multi-window nor picture-in-picture. Otherwise only the fixed 15dp bottom margin
        // applies; the 20dp start margin is the same in both branches.
        if (hasNavigationBar && !isInMultiWindowModeOrPipMode) {
            val view = fab
            val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            val densityConverter = DensityConverter
            marginLayoutParams.setMargins(
                densityConverter.dpToPxInt(20),
                0,
                0,
                navigationBarHeight + densityConverter.dpToPxInt(15)
            )
            view.layoutParams = marginLayoutParams
        } else {
            val view = fab
            val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            val densityConverter = DensityConverter
            marginLayoutParams.setMargins(
                densityConverter.dpToPxInt(20),
                0,
                0,
                densityConverter.dpToPxInt(15)
            )
            view.layoutParams = marginLayoutParams
        }
    }

    public override fun setupListeners() {
        super.setupListeners()
        populatePager()
        binding.fab.setOnClickListener { view -> onRefreshClick(view) }
    }

    /**
     * A nested, not inner, class, so it takes the activity explicitly and calls the companion's
     * updateTitle with the list it was built with.
     */
    class PageChangeListener(
        private val list: List<Agency>,
        private val activity: AgencyActivity
    ) : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            updateTitle(list, activity, position)
        }
    }

    private var pageChangeListener: PageChangeListener? = null

    private fun populatePager() {
        // Only root agencies are shown, sorted by name. A null reader result or an empty list
        // leaves the current adapter and listener as they were.
        val agencies = GtfsDatabaseReader.getAllAgencyIds()
            ?.agencies()
            ?.filter { it.isRoot }
            ?.sortedBy { it.name }

        if (agencies.isNullOrEmpty()) return

        // With several agencies each page takes 90% of the pager width, so a strip of the next
        // page stays visible; a single agency fills the whole width.
        val pagerWidth = if (agencies.size > 1) {
            0.9f
        } else {
            1.0f
        }

        binding.viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = agencies.size

            override fun isViewFromObject(view: View, other: Any): Boolean = view.equals(other)

            // The page object is the RecyclerView itself. This is why isViewFromObject compares
            // the view with the object, and why destroyItem can cast the object back to a View and
            // remove it.
            override fun instantiateItem(container: View, position: Int): Any {
                return BaseRecyclerView(container.context).apply {
                    layoutManager = LinearLayoutManager(this@AgencyActivity)
                    setNestedScrollingEnabled(true)
                    clipToPadding = false
                    val padding = DensityConverter.dpToPxInt(10)
                    setPadding(padding, padding, padding, padding)
                    overScrollMode = View.OVER_SCROLL_NEVER
                    // Each page gets its own adapter, filled from the routes of the agency at that
                    // position.
                    adapter = ItemListAdapter(Adapters.getAgencyRoutes(agencies[position]))
                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    (container as ViewGroup).addView(this)
                }
            }

            override fun destroyItem(container: View, position: Int, other: Any) {
                (container as ViewGroup).removeView(other as View)
            }

            override fun getPageWidth(position: Int): Float = pagerWidth
        }
        // Each call replaces the listener from the previous call, so page changes only use the
        // current list.
        pageChangeListener?.let { binding.viewPager.removeOnPageChangeListener(it) }
        pageChangeListener = PageChangeListener(agencies, this).also { binding.viewPager.addOnPageChangeListener(it) }
        // Sets the title at once, because the page listener fires only on later page changes.
        updateTitle(agencies, this, binding.viewPager.currentItem)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBinding(MainScreenBinding.inflate(layoutInflater))
        setContentView(binding.root)
        onBackPressedDispatcher.addCallback {
            // On any page but the first, back goes to stepBack on the pager; only the first page
            // finishes the activity.
            if (binding.viewPager.currentItem != 0) {
                binding.viewPager.stepBack(true)
            } else {
                finish()
            }
        }
    }

    private fun onRefreshClick(view: View) {
        onFabClicked()
    }

    public override fun onStart() {
        super.onStart()
        // Pairs with removal in onStop, so download events can rebuild the pager only while the
        // activity is started.
        ConnectionEvents.addListeners(listener)
    }

    public override fun onStop() {
        ConnectionEvents.removeListeners(listener)
        super.onStop()
    }

    /**
     * onPause2 is the only callback that does anything: it rebuilds the pager from the database.
     */
    private var listener: ExtendedDownloadListener = object : ExtendedDownloadListener {
        override fun onStart2() {}

        override fun onReady(autoDownload: Boolean) {}

        override fun onProgress(percent: Int, contentLength: Long) {}

        override fun onIdle() {}

        override fun onPause2() {
            populatePager()
        }

        override fun onResume2() {}

        override fun onError2(error: ApiError, autoDownload: Boolean) {}

        override fun onComplete() {}

        override fun onCancel() {}

        override fun onVersionChecked(available: Boolean, autoDownload: Boolean, created: String) {}

        override fun onConnectionError(error: ApiError) {}

        override fun onApiError(error: ApiError) {}
    }

    companion object {
        private fun updateTitle(list: List<Agency>, activity: AgencyActivity, position: Int) {
            val agency = list[position]
            // An unnamed agency gets the generic detail title on the toolbar and the standard
            // label below it. A named one shows its name on the toolbar, and the detail title
            // string moves to the label.
            if (agency.name.isNullOrEmpty()) {
                activity.toolbar.setTitle(activity.resources.getString(R.string.screen_title_agency_detail))
                activity.binding.title.setText(R.string.screen_agency_standard_label)
            } else {
                activity.toolbar.setTitle(agency.name)
                activity.binding.title.setText(R.string.screen_title_agency_detail)
            }
        }
    }
}
