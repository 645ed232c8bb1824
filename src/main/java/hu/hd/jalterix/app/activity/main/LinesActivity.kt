/*
 * Shows the main screen: a collapsing app bar layout whose list holds one item per route type read
 * from the GTFS database, with a lines fragment placed in the container. onCreate wires the
 * binding, adds the fragment, applies colors, queues database worker checks, requests notification
 * permission and starts the flow. Route types reload in the background on every resume and on each
 * GtfsMemoryLoader change, and that listener is only registered between onStart and onStop. A back
 * press callback needs a second press to close the screen.
 */
package hu.hd.jalterix.app.activity.main

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import app.ui.base.BaseAppBarFragment
import com.google.android.material.snackbar.Snackbar
import app.coroutine.CoroutineLauncher
import app.data.GtfsDatabaseReader
import app.ui.binding.CollapsingToolbarScreenBinding
import app.details.AppInfoSheet
import app.gtfs.GtfsMemoryLoader
import app.helper.SearchHeaderInputHelper
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.report.FlowHelper
import sdk.provider.PermissionHelper
import hu.hd.jalterix.R
import hu.hd.jalterix.app.fragment.main.index.pages.LinesFragment
import app.model.route.RouteType
import app.routetype.RouteTypeItem
import app.routetype.RouteTypeItemFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LinesActivity:
    BaseAppBarFragment<CollapsingToolbarScreenBinding>(),
    GtfsMemoryLoader.ChangeListener {

    /**
     * Assigned at the end of onCreate, so reading it earlier throws because it is lateinit.
     */
    lateinit var headerInputHelper: SearchHeaderInputHelper

    /**
     * Reads route type ids off the main thread, maps each to a RouteType, orders them by
     * sortOrder, and only touches the RecyclerView after switching to the main dispatcher.
     */
    private fun loadRouteTypes() = CoroutineLauncher.instance.launchInBackground {

        var routeTypes = GtfsDatabaseReader
            .getRouteTypes()
            ?.map{ RouteType.getByTypeId(it) }
            ?.sortedWith(ProviderNameComparator())

        // A null result from the reader leaves a single OTHERS entry instead of an empty list.
        if (routeTypes == null) {
            routeTypes = listOf(RouteType.OTHERS)
        }

        val items = routeTypes.map { RouteTypeItem(it) }

        withContext(Dispatchers.Main) {
            // Reuses the adapter already attached, or builds a new one when none is set yet.
            var adapter = binding.recyclerView.adapter as RouteTypeItemFactory?
                ?: RouteTypeItemFactory()

            // Items are replaced only when the count differs: holding 3 and reading 4 clears and
            // refills, while holding 4 and reading 4 keeps what is shown.
            if (adapter.getItemCount() != items.size) {
                adapter.clear()
                adapter.addItems(0, items)
            }

            // Only a newly built adapter needs attaching, since an existing one is already in
            // place.
            if (binding.recyclerView.adapter == null) {
                binding.recyclerView.adapter = adapter
            }
        }
    }

    override fun getScreenContent() = FlowHelper.ScreenContent.PA_INDEX_LINES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // backPressCallback is a property initializer, so it already exists here although it is
        // declared further down.
        onBackPressedDispatcher.addCallback(backPressCallback)

        val mView = CollapsingToolbarScreenBinding.inflate(layoutInflater)

        setBinding(mView)
        setContentView(binding.root)

        // The lines list is the page this screen shows under its route type chips.
        if (savedInstanceState == null) {
            // When restored, the fragment manager brings back the old fragment, so adding it only
            // on first creation avoids a duplicate.
            supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, LinesFragment()).commit()
        }

        initViews()

        setPrimaryColor(2131099830)
        setSecondaryColor(2131099712)

        GtfsDatabaseWorker
            .DailyScheduler
            .instance
            .enqueueAll(false)

        // Queues a check-only run one second from now that is neither user-triggered nor forced.
        GtfsDatabaseWorker
            .WorkScheduler
            .instance
            .scheduleCheckOnly(
                isUserTrigger = false,
                force = false,
                forceForeground = true,
                transparentOnNothing = true,
                Pair(1L, TimeUnit.SECONDS)
            )

        PermissionHelper.getRequester().request(this, PermissionHelper.PermissionType.POST_NOTIFICATIONS)

        FlowHelper.instance.startFlow()

        headerInputHelper = SearchHeaderInputHelper(this, binding.bannerLayout)
    }

    override fun initAppBar() {
        super.initAppBar()
        binding.primaryImage.setOnClickListener(this::showMoreOptions)
    }

    fun showMoreOptions(view: View) {
        AppInfoSheet().show(supportFragmentManager, "AppInfoDialog")
    }

    override fun onChange() { loadRouteTypes() }

    override fun onResume() {
        super.onResume()
        loadRouteTypes()
    }

    override fun onStart() {
        super.onStart()
        // Paired with removal in onStop so onChange reloads only while the screen is started.
        GtfsMemoryLoader.addListeners(this)
    }

    override fun onStop() {
        GtfsMemoryLoader.removeListeners(this)
        super.onStop()
    }

    override fun hasBackButton() = false

    // A second back press within two seconds closes the screen
    private val backPressCallback = object : OnBackPressedCallback(true) {
        // Starting at -1 makes the first press always take the message branch.
        private var lastBackPressTime: Long = -1

        override fun handleOnBackPressed() {
            // For example, a press at 10000 ms stores that time, a second at 11500 is below 12000
            // and finishes, but one at 12500 shows the message again.
            if (System.currentTimeMillis() < lastBackPressTime + 2000) {
                finish()
            } else {
                lastBackPressTime = System.currentTimeMillis()
                (showMessageRes(R.string.back_press_minimize) as Snackbar).setAction(R.string.back_press_minimize_close) {
                    finish()
                }
            }
        }
    }
}
