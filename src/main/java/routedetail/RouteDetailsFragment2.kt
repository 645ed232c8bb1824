package routedetail

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.departures.DeparturesTableAdapter
import app.map2.Timetable
import app.model.holder.DetailHolder
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import app.timetable.StopTime
import app.ui.binding.RouteTableBinding
import config.RouteConfig
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import routedetails.BaseRouteDetailsFragment
import java.util.Locale

/**
 * Fragment class to display route details in table form
 */
class RouteDetailsFragment2 : BaseRouteDetailsFragment<RouteTableBinding>() {
    private lateinit var adapter: DeparturesTableAdapter
    private lateinit var workThread: HandlerThread
    private lateinit var workHandler: Handler
    private var uiHandler: Handler? = null

    /**
     * Sets the header texts according to the request, the response and the current adapter state
     *
     * @see RouteDetailsFragment2.updateTableData
     *
     * @param config RouteConfig the departure request config
     * @param detailHolder DetailHolder  the departure response
     */
    private fun showDepartureHeader(config: RouteConfig, detailHolder: DetailHolder, firstShownDepartureHour: Int?, hasEarlierLaterPart: Boolean) {
        // A flagged response selects the "future" titles. Each branch then picks the outbound or
        // return variant.
        if (detailHolder.isFlagged) {
            if ((config.selectedDirection.directionId == 0)) {
                binding.textDepartures.setTextResourceDelayed(R.string.label_routedetails_title_future, 75)
            } else {
                binding.textDepartures.setTextResourceDelayed(R.string.label_routedetails_title_future_return, 75)
            }
        } else if ((config.selectedDirection.directionId == 0)) {
            binding.textDepartures.setTextResourceDelayed(R.string.label_routedetails_title, 75)
        } else {
            binding.textDepartures.setTextResourceDelayed(R.string.label_routedetails_title_return, 75)
        }

        val headerEarlierAddition:String =
            if (firstShownDepartureHour != null) {
                        // An hour of 0 is not shown as "0 hour". It falls back to the selection
                        // label, or to nothing.
                        if (firstShownDepartureHour != 0) {
                            firstShownDepartureHour.toString() + " " + resources.getString(R.string.string_hour_suffix) + " " + resources.getString(R.string.label_first)
                        } else {
                            val schSel = detailHolder.detail
                            if (schSel != null && schSel.hasSelection()) {
                                resources.getString(R.string.label_routedetails_sch_selected)
                            } else {
                                ""
                            }
                        }
            } else {
                ""
            }

        if (config.isToday()) {
            if (hasEarlierLaterPart) {
                binding.textMags.setTextResourceDelayed(R.string.label_routedetails_header_full, 75)
            } else {
                val earlierTodayTitle = resources.getString(R.string.label_rd_header_today_earlier)
                // Today without an earlier/later split shows the earlier-today title plus the
                // lowercased addition, e.g. "<title> 5 <suffix> <first>".
                binding.textMags.animateTextDelayed(earlierTodayTitle + " " + headerEarlierAddition.lowercase(Locale.ROOT), 75)
            }
        } else {
            // An empty addition leaves the date text alone with no trailing space.
            binding.textMags.animateTextDelayed(config.simpleDate + if ("" == headerEarlierAddition) "" else " " + headerEarlierAddition.lowercase(Locale.ROOT), 75)
        }
    }

    /**
     * Accessor for the title resource of the Ui
     */
    override fun getTitleResId(): Int = R.string.menu_route_details_table


    override fun getFabImageResId(): Int = R.drawable.ic_fast_rewind_white_24dp

    /**
     * Accessor for the page index.
     */
    override val pageIndex: Int
        get() = 1

    override fun onGpsStateChanged(enabled: Boolean) {}


    override val screenContent: FlowHelper.ScreenContent
        get() = FlowHelper.ScreenContent.PF_ROUTE_DETAILS_TABLE

    /**
     * Expands the app bar and posts an update of the app bar view.
     */
    override fun expandAppBar() {
        super.expandAppBar();
        binding.appBar.post{binding.appBar.requestLayout()}
    }

    override fun onLocationChanged(location: Location) {}

    override fun onFabClicked(): Boolean {
        FlowHelper.trackClick(FlowHelper.ClickType.RD_JUMP_TO_CURENT_POSITION)
        MoreOptionsNotifier.instance.requireOptionSingle(RouteDetailsAction.ROUTE_DETAILS_MAIN_JUMP_TO_OWN_POSITION, null)
        return true
    }


    override fun onDepartureSelected(request: RouteConfig, departureResponse: DetailHolder, nextDeparture: StopTime?, fromService: Boolean) {
        // Ignored while the fragment is detached or once the provider is killed.
        if (isAdded && !requestManager.isKilled) {
                updateFabIcon()
                if (departureResponse.hasReference) {
                    val error = departureResponse.reference!!
                    showMessageWithResources(
                        R.string.error_name_route_details,
                        R.drawable.ic_action_cloud_error,
                        error.errorRes,
                        View.OnClickListener { requestManager.refresh(true) }
                    )

                } else if (departureResponse.isFlagged) {
                    // A flagged response is expected to carry a detail. The !! throws if it is
                    // null.
                    val timetable: Timetable = departureResponse.detail!!
                    loadDepartures(request, timetable)
                } else if (nextDeparture != null && nextDeparture.isRequestForFuture) {
                    val text = nextDeparture.formatStatus(request.selectedDirection.directionId == 0)
                    // A departure leaving now gets no click action. Otherwise a click loads that
                    // departure's date.
                    val clickListener = if (!nextDeparture.isDepartingNow) {
                            View.OnClickListener { requestManager.startDateSelection(nextDeparture.getDate()) }
                    } else {
                        null
                    }

                    showMessage(R.string.error_name_route_details, R.drawable.ic_action_cloud_error, text, clickListener)
                } else {
                    showMessageWithResources()
                }
        }
    }

    /**
     * Method to fill the table with data.
     *
     * If the adapter already exists a new Updater is sent to the work thread
     * If the adapter does not exist yet, a new Builder is sent to the work thread
     *
     * @param request RouteConfig the config for the request
     * @param data Timetable the departure data for the table
     */
    @Synchronized fun loadDepartures(request: RouteConfig, data: Timetable) {
        // An empty timetable shows the default error view instead of a table.
        if (data.isEmpty()) {
            showMessageWithResources()
        } else {
            binding.imageState.setImageResource(R.drawable.ic_route_subway)

            // Drops queued builds and updates that have not started yet, so an older request
            // cannot replace the table after this newer one.
            workHandler.removeMessages(HANDLE_BUILDER_UI_UPDATE)
            workHandler.removeMessages(HANDLE_BUILDER)

            // The table tag holds date plus route id, which tells whether this load shows a
            // different day or route than the one before.
            val previousDate = binding.table.tag
            val currentDate = request.date.toInt() + request.route.id
            binding.table.tag = currentDate

            // The field is assigned only after the UI thread has attached a built adapter. Until
            // then a full Builder is used, even if a build is in flight.
            if (binding.table.adapter != null && ::adapter.isInitialized) {
                val builder = DeparturesTableAdapter.UiBuilder(request, requestManager.providerId, adapter)
                builder.setItems(data)
                builder.withServiceDates(requestManager.requireConfig().route.serviceDates)
                builder.withColorPrimary(presenter.themeColor)
                // Updates to an existing table are applied without animation.
                builder.animate(false)

                // Edge flags are reset only when the date or route changed. Refreshing the same
                // one keeps them.
                if (currentDate != previousDate) {
                    builder.resetEdgeFlags()
                }

                val message = Message.obtain(workHandler, HANDLE_BUILDER_UI_UPDATE, builder)
                // send the updater to the work thread
                workHandler.sendMessage(message)
            } else {
                val builder = DeparturesTableAdapter.Builder(request, requestManager.providerId)
                builder.withAllDeparture(data)
                builder.withServiceDates(requestManager.requireConfig().route.serviceDates)
                builder.withColorPrimary(presenter.themeColor)

                val message = Message.obtain(workHandler, HANDLE_BUILDER, builder)
                // send the builder to the work thread
                workHandler.sendMessage(message)
            }
            // The table is shown right away, while the adapter is still being built or updated on
            // the work thread.
            hideErrorView()
            showTable()
        }
    }

    /**
     * Displays the error view with the given message text
     *
     * @see showMessageWithResources
     *
     * @param title  int resource id of the title text
     * @param icon   int resource id of the image
     * @param text   String  text message
     * @param clickDelegate View.OnClickListener    onClickListener for the "Try again" button
     */
    private fun showMessage(title: Int, icon: Int, text: String?, clickDelegate: View.OnClickListener?) {
        // -1 as the title or icon means "use the default".
        binding.textDepartures.setTextResource(if (title == -1) R.string.message_title_information else title)
        binding.textMags.animateTextDelayed("-", 75)
        binding.imageState.setImageResource(if (icon == -1) R.drawable.ic_content_view_list else icon)
        // Null or empty text falls back to the generic unknown-error message.
        if (text != null && "" != text && text.isNotEmpty()) {
            binding.textMessage.text = text
        } else {
            binding.textMessage.setText(R.string.string_unknown_error)
        }
        // The error area is clickable, and the retry button visible, only when there is a
        // listener.
        binding.error.isClickable = clickDelegate != null
        binding.error.isFocusable = clickDelegate != null
        binding.error.setOnClickListener(clickDelegate)
        binding.buttonRetry.setOnClickListener(clickDelegate)
        binding.buttonRetry.setVisibility(if (clickDelegate == null) View.GONE else View.VISIBLE)
        hideTable()
        showErrorView()
    }

    /**
     * Sets the error view to display the message from the given resource ids
     *
     * @see showMessage
     *
     * @param title  int the title message resource id
     * @param icon   int the icon resource id
     * @param messageRes int the resource id of the fault message
     * @param clickDelegate View.OnClickListener the click listener for the try again button
     */
    private fun showMessageWithResources(title: Int = R.string.navigation_title_planner,
                                         icon: Int = R.drawable.ic_content_view_list,
                                         messageRes: Int = R.string.string_unknown_error,
                                         clickDelegate: View.OnClickListener? = View.OnClickListener { requestManager.refresh(true) }) {
        showMessage(title, icon, resources.getString(messageRes), clickDelegate)
    }

    /**
     * Updates the data displayed by the table header
     *
     * @see showDepartureHeader
     *
     * @param adapter RouteDeparturesTableAdapter the adapter containing the requested data
     */
    private fun updateTableData(adapter: DeparturesTableAdapter) {
        // Without an unlocked, stored result the header keeps its current text.
        if (!requestManager.isKilled && requestManager.hasResult()) {
            val config = requestManager.requireConfig()
            val headerData = requestManager.requireResult()

            showDepartureHeader(
                config,
                headerData,
                adapter.getFirstHour(),
                adapter.hasEarlierAndLaterParts()
            )
        }

    }

    /**
     * Hides the error view
     *
     * @see setViewEnabled
     * @see showErrorView
     *
     * @param animate boolean flag to animate the transition
     */
    private fun hideErrorView(animate: Boolean = false) {
        setViewEnabled(binding.error, false, animate)
    }

    /**
     * Hides the progress Ui element
     *
     * @see setViewEnabled
     * @see showProgress
     */
    private fun hideProgress(withAnimation: Boolean) {
        setViewEnabled(binding.progressFab, false, withAnimation)
    }

    /**
     * Hides the table view
     *
     * @see setViewEnabled
     * @see showTable
     *
     * @param animate boolean flag to animate the transition
     */
    private fun hideTable(animate: Boolean = false) {
        setViewEnabled(binding.table, false, animate)
    }

    /**
     * Displays the error view
     *
     * @see setViewEnabled
     * @see hideErrorView
     * @param animate boolean flag to animate the transition
     */
    private fun showErrorView(animate: Boolean = false) {
        setViewEnabled(binding.error, true, animate)
    }

    /**
     * Shows the progress Ui element
     *
     * @see setViewEnabled
     * @see hideProgress
     *
     * @param animate boolean flag to animate the transition
     */
    private fun showProgress(animate: Boolean) {
        setViewEnabled(binding.progressFab, true, animate)
    }

    /**
     * Shows the table view
     *
     * @see setViewEnabled
     * @see hideTable
     *
     * @param animate boolean flag to animate the transition
     */
    private fun showTable(animate: Boolean = false) {
        setViewEnabled(binding.table, true, animate)
    }

    override fun onDestroy() {
        // workThread is assigned in onCreateView, so it may not exist if no view was ever created.
        if (::workThread.isInitialized) {
            workThread.quit()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (::adapter.isInitialized) {
            // The adapter writes its state into the bundle before the base class saves its own.
            adapter.onSaveInstanceState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setFabEnabled(enable: Boolean) {
        if (enable) showProgress(true) else hideProgress(true)
    }

    override fun onRequestFinished() {
        // Hiding is delayed by 450 ms so the progress indicator does not disappear the instant the
        // request ends.
        binding.progressFab.postDelayed({
            hideProgress(true)
        }, 400 + 50L)
    }

    /**
     * Creates and returns the view hierarchy associated with the fragment.
     *
     * It will create two handlers, one of them to handle the non-UI work, the other for handling
     * the UI work like updating view contents.
     *
     * @param inflater           LayoutInflater       the inflater helping with inflating the Ui
     * @param container          ViewGroup           the parent container
     * @param savedInstanceState Bundle      the bundle that contains the saved state
     *
     * @return View the created view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val table = RouteTableBinding.inflate(inflater, container, false)

        setBinding(table)

        // Each created view gets its own work thread. Table building runs here, off the main
        // thread.
        if (::workThread.isInitialized) {
            workThread.quit()
        }
        workThread = HandlerThread("Table view work thread")
        workThread.start()
        workHandler = Handler(workThread.looper, WorkMessageCallback())
        // The UI handler runs on the main looper, because the adapter may only be attached and
        // changed there.
        uiHandler = Handler(Looper.getMainLooper(), UiMessageCallback())
        super.onCreateView(inflater, container, savedInstanceState)

        savedInstanceState?.let {
            // State is restored only into an adapter that already exists, e.g. one kept from an
            // earlier view.
            if (::adapter.isInitialized) {
                adapter.onRestoreInstanceState(it)
            }
        }

        return binding.root
    }

    /**
     * Implements the non-UI work behavior of the fragment
     *
     * This consists of creating the RouteDeparturesTableAdapter object. If the adapter
     * already was created, only a new Updater has to be prepared to update the UI.
     */
    private inner class WorkMessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // isAdded() is to check if the fragment is not detached from the activity
            if (!isAdded) {
                return false
            }

            when (msg.what) {
                // BUILDER is for creating the table from scratch
                HANDLE_BUILDER -> {
                    val builder = msg.obj as DeparturesTableAdapter.Builder
                    // create the table and the adapter
                    val departureTableAdapter = builder.build()

                    // Drops any undelivered earlier build, so only the newest adapter gets
                    // attached.
                    uiHandler!!.removeMessages(HANDLE_BUILDER)
                    uiHandler!!.sendMessage(Message.obtain(uiHandler, HANDLE_BUILDER, departureTableAdapter))
                }

                //UI_BUILDER is for updating the UI with existing elements
                HANDLE_BUILDER_UI_UPDATE     -> {
                    val builder = msg.obj as DeparturesTableAdapter.UiBuilder
                    // prepare the update of the existing adapter
                    builder.buildResult()

                    // Only the latest prepared update stays queued for the UI thread.
                    uiHandler!!.removeMessages(HANDLE_BUILDER_UI_UPDATE)
                    uiHandler!!.sendMessage(Message.obtain(uiHandler, HANDLE_BUILDER_UI_UPDATE, builder))
                }
                else -> return false
            }
            return true
        }
    }

    /**
     * Implements the UI update behavior of the fragment
     *
     * This consists of two parts. First is the table view construction. In this phase the data
     * from the departure response and the settings is displayed.
     *
     * Second the assignment of listeners.
     */
    private inner class UiMessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // isAdded() is to check if the fragment is not detached from the activity
            if (!isAdded) {
                return false
            }

            when (msg.what) {
                // BUILDER arrives from the work thread. Means the table must be built here.
                HANDLE_BUILDER -> {
                    // The adapter with the data of the departures
                    val adapter = msg.obj as DeparturesTableAdapter
                    // Building the table view
                    binding.table.setAdapter(adapter)

                    // The header is filled once from the new adapter. Later changes arrive through
                    // the observer.
                    updateTableData(adapter)

                    // Setting the listener to keep the header data up to date based from table data
                    adapter.registerAdapterDataObserver(TableDataObserver(this@RouteDetailsFragment2))
                    // Assigned only after attaching, so later loadDepartures calls switch to the
                    // Updater path.
                    this@RouteDetailsFragment2.adapter = adapter
                }

                HANDLE_BUILDER_UI_UPDATE -> {
                    // The updater. The adapter has to be updated on the UI thread.

                    val builder = msg.obj as DeparturesTableAdapter.UiBuilder
                    // Must run on the main thread, because it changes the adapter that is attached
                    // to the table.
                    builder.updateAdapter()
                }
                else -> return false
            }
            return true
        }

        /**
         * Every reported change re-reads the fragment's current adapter, not the one that was
         * observed.
         */
        private inner class TableDataObserver(private val fragment: RouteDetailsFragment2) : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                fragment.updateTableData(fragment.adapter)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                fragment.updateTableData(fragment.adapter)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                fragment.updateTableData(fragment.adapter)
            }
        }
    }

    companion object {
        /**
         * what codes used for both handlers. HANDLE_BUILDER carries a full build, and
         * HANDLE_BUILDER_UI_UPDATE an update to the existing adapter.
         */
        private const val HANDLE_BUILDER = 1

        private const val HANDLE_BUILDER_UI_UPDATE = 2
    }
}
