/*
 * Builds and updates a FlexibleAdapter list of hour-group rows for one day's DaySchedule, with
 * optional date headers and load-more arrow rows. Builder.buildResult assembles the rows on a
 * worker thread from the schedule, the RouteConfig and optional service dates. build wraps those
 * rows in a new adapter and keeps it, so the next build can read that adapter's rows and edge
 * flags. UiBuilder instead refills an existing adapter: buildResult runs on a worker thread, then
 * updateAdapter runs on the UI thread. expand swaps a tapped arrow for the neighbouring hour
 * groups and sets hasEarlierPart or hasLaterPart, and these flags steer the window that the next
 * rebuild picks.
 */
package app.adapter.departures

import hu.hd.jalterix.R
import android.annotation.SuppressLint
import app.routedetails2.DateHeaderItem
import app.routedetails2.LoadMoreItem
import departure.DepartureItem
import app.items.DataItem
import app.map2.DaySchedule
import app.route.provider.RouteProvider
import eu.davidea.flexibleadapter.FlexibleAdapter
import app.threading.ThreadFactoryHolder
import config.RouteConfig
import log.LogFacade
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.properties.Delegates

/**
 * The constructor is private, so instances come only from Builder.build; colorPrimary is kept so
 * that a UiBuilder can reuse it.
 */
class DeparturesTableAdapter private constructor(result: List<DataItem<*, *>>, val colorPrimary: Int) : FlexibleAdapter<DataItem<*, *>>(result, null, false) {

    /**
     * Key that hourTable uses to find the provider; applyProviderKey sets it on each build or
     * update.
     */
    private var providerKey: String? = null
    /**
     * hasEarlierPart and hasLaterPart record that expand loaded the groups before or after the
     * window. buildResult reads them to keep the loaded side, and only expand and
     * UiBuilder.resetEdgeFlags change them.
     */
    var hasEarlierPart: Boolean = false
        private set
    var hasLaterPart: Boolean = false
        private set

    open class Builder(
            private var lastRequest: RouteConfig,
            private var providerKey: String) {

        /**
         * Rows filled by buildResult; it is lateinit, so updateAdapter throws if no buildResult
         * ran first.
         */
        protected lateinit var result: MutableList<DataItem<*, *>>
        protected lateinit var allDeparture: DaySchedule
        /**
         * Integer dates searched for lastRequest.date to find the following date; when this is
         * null, no next-date header is added.
         */
        private var serviceDates: List<Int>? = null
        /**
         * The adapter last built or given. Its rows set the shading and the visible hours, and its
         * flags choose the window. It is null on a first plain build.
         */
        protected var adapter: DeparturesTableAdapter? = null
        /**
         * Must be set with withColorPrimary before build, or reading it throws
         * IllegalStateException.
         */
        protected var colorPrimary: Int by Delegates.notNull()

        protected open fun buildResult(): MutableList<DataItem<*, *>> {
            // The caller must run this off the main/UI thread.
            if (ThreadFactoryHolder.isMainOrUiThread)
                throw RuntimeException("This result builder not available on main or ui thread. Switch otherwise, but not stay this and try again!")

            // Rows are appended to whatever result already holds; UiBuilder clears it first.
            if (!::result.isInitialized) result = ArrayList()

            val isToday = lastRequest.isToday()
            val isTomorrow = lastRequest.isTomorrow()
            val isYesterday = lastRequest.isYesterday()

            // Today as an eight-digit year-month-day integer, the same form that lastRequest.date
            // is compared in below.
            val nowDateLong = SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().time).toInt()

            // The shading of the rows continues from the first hour group already shown
            val startSelected = adapter?.currentItems?.takeIf { it.isNotEmpty() }
                    ?.firstOrNull { it is DepartureItem }
                    ?.let { (it as DepartureItem).isLeft } ?: true

            // Hour group rows of the schedule, alternately shaded
            fun buildTable(schedule: DaySchedule): List<DataItem<*, *>> {
                val list = ArrayList<DataItem<*, *>>()
                // Prepares the schedule only once; an empty schedule yields no rows.
                if (!schedule.isPrepared) schedule.prepare()
                if (!schedule.isEmpty()) {
                    schedule.hours.takeIf { it.isNotEmpty() }?.forEachIndexed { index, hour ->
                        val selected = if (startSelected) index % 2 == 0 else index % 2 != 0
                        // The lambda gives the row its hour's slice on demand.
                        list.add(DepartureItem(selected, hour) { schedule.sliceHour(hour) })
                    }
                }
                return list
            }

            if (isToday) {

                //Building arrows
                val allHours = allDeparture.hours.toList()
                // selectedHour is -1 when there is none. Mode 1 puts the next-date header below
                // the table, mode 0 above it.
                val selectedHour = allDeparture.getSelectedHour()
                val arrowSelectionMode = if (selectedHour != -1) 1 else 0
                val selectedIndex = allHours.indexOf(selectedHour)
                val beforeSHI = selectedIndex - 1

                // The window runs from the hour before the selected one to three hours after it,
                // falling back to the last hour, and -1 marks a missing end. With hours 5..11 and
                // selected 7 (index 2), it gives 6 and 10. With selected 10, index 8 is out of
                // range, so it gives 9 and 11.
                val beforeShiftHour = if (beforeSHI >= 0) allHours[beforeSHI] else if (selectedIndex > 0) allHours.first() else -1
                val rearSHI = selectedIndex + 3
                val afterShiftHour = if (allHours.size > rearSHI) allHours[rearSHI] else if (allHours.size > selectedIndex) allHours.last() else -1

                //Getting next day
                val incomingDate = serviceDates?.indexOf(lastRequest.date)?.takeIf { it >= 0 }
                // Null when lastRequest.date is absent from serviceDates or is the last entry.
                val nextDate = if (incomingDate != null) serviceDates?.getOrNull(incomingDate + 1) else null

                //region Multimode case
                val hasEarlierPart = adapter?.hasEarlierPart == true
                val hasLaterPart = adapter?.hasLaterPart == true
                // True only after expand has loaded both sides.
                val hasPartedTable = adapter?.hasEarlierAndLaterParts() == true

                // Shown hour groups, or null when there are none; their first and last hours
                // anchor modes 3 and 4.
                val allCurrentlyVisibleTimeTableItems = adapter?.filterHourGroups()?.takeIf { it.isNotEmpty() }

                val currentFirstDisplayedHour = allCurrentlyVisibleTimeTableItems?.first()?.hour
                val currentLastDisplayedHour = allCurrentlyVisibleTimeTableItems?.last()?.hour

                // The mode sets the arrows added later: 1 adds none, 2 adds both, 3 only the
                // earlier arrow, 4 only the later one. If both sides are loaded, the whole day is
                // shown.
                val modeAndHour = if (hasPartedTable) allDeparture to 1
                else if (hasEarlierPart && !hasLaterPart && (selectedHour > 0 || currentLastDisplayedHour != null)) { //Mode 4, posterior part availabe!
                    // With only the earlier side loaded, the window runs from the first hour up to
                    // the hour after the last shown one, if the schedule has it. Otherwise it ends
                    // at the selected hour, or else at the last hour.
                    val nextHour =
                            if (currentLastDisplayedHour != null) currentLastDisplayedHour + 1
                            else null
                    val beforeSelectedHour =
                            (if (nextHour != null && allDeparture.hasHour(nextHour)) nextHour else selectedHour).takeIf { it >= 0 }
                                    ?: selectedHour.takeIf { it > 0 }
                                    ?: allDeparture.hours.last()
                    allDeparture.sliceFromHour(allDeparture.hours.first(), beforeSelectedHour)!! to 4

                } else if (!hasEarlierPart && hasLaterPart && (selectedHour > 0 || currentFirstDisplayedHour != null)) { //Mode 3, previous part availabele!
                    // With only the later side loaded, the window runs from the first shown hour
                    // (or the selected hour) to the end.
                    val nextSelect = if (currentFirstDisplayedHour != null && allDeparture.hasHour(currentFirstDisplayedHour)) currentFirstDisplayedHour else selectedHour
                    allDeparture.sliceFrom(nextSelect)!! to 3

                } else if (!hasPartedTable && beforeShiftHour != -1 && afterShiftHour != -1) {
                    try {
                        val sched = allDeparture.sliceFromHour(beforeShiftHour, afterShiftHour)!!
                        // A window ending at 23 has nothing after it, so it takes mode 3 and gets
                        // no later arrow.
                        sched to if (afterShiftHour < 23) 2 else 3
                    } catch (e: Exception) {
                        // Logs both window ends before rethrowing.
                        LogFacade.errorThrowable({ "DeparturesTableAdapter" }, { "Error: beforeShiftHour => '$beforeShiftHour' afterShiftHour => '$afterShiftHour'" }, { e })
                        throw e
                    }
                } else if (selectedHour >= 0 && beforeShiftHour != -1 && afterShiftHour == -1) {
                    // No later bound exists, so the window ends at the selected hour.
                    allDeparture.sliceFromHour(beforeShiftHour, selectedHour)!! to 3

                } else if (!hasLaterPart && selectedHour >= 0 && beforeShiftHour == -1 && afterShiftHour != -1) {
                    // No earlier hour exists, so the window starts at the selected hour and gets
                    // only the later arrow.
                    allDeparture.sliceFromHour(selectedHour, afterShiftHour)!! to 4

                } else {
                    allDeparture to 1
                }

                val (displaySchedule, mode) = modeAndHour

                //endregion

                displaySchedule.prepare()
                // An empty window returns without headers or arrows.
                if (displaySchedule.isEmpty()) return result

                val firstVisibleHour = displaySchedule.first().effectiveDepartureHour
                val lastVisibleHour = displaySchedule.last().effectiveDepartureHour

                // Hours outside 0..23 abort the build.
                if (firstVisibleHour < 0 || firstVisibleHour > 23) throw RuntimeException("Invalid hour detecheted => firstVisibleHour => '$firstVisibleHour'")
                if (lastVisibleHour < 0 || lastVisibleHour > 23) throw RuntimeException("Invalid hour detecheted => lastVisibleHour => '$lastVisibleHour'")

                val knownHours = allDeparture.hours
                // An arrow needs at least two known hours beyond the window: index > 1 before it,
                // index < lastIndex - 1 after it. With hours 5..11 and first visible 6 (index 1),
                // there is no earlier arrow.
                val showBeforeShiftItem = knownHours.indexOf(firstVisibleHour.toInt()) > 1
                val showAfterShiftItem = knownHours.indexOf(lastVisibleHour.toInt()) < knownHours.lastIndex - 1

                if (arrowSelectionMode == 0 && nextDate != null)
                    result.add(
                            DateHeaderItem(
                                    nextDate,
                                    R.string.training_out_of_date
                            )
                    )

                // The earlier arrow also needs a first visible hour above 0.
                if ((mode == 2 || mode == 3) && firstVisibleHour.toInt() > 0 && showBeforeShiftItem)
                    result.add(
                            LoadMoreItem(
                                    true
                            )
                    )

                result.addAll(buildTable(displaySchedule))

                // The later arrow also needs a last visible hour below 23.
                if ((mode == 2 || mode == 4) && lastVisibleHour.toInt() < 23 && showAfterShiftItem)
                    result.add(
                            LoadMoreItem(
                                    false
                            )
                    )

                if (arrowSelectionMode != 0 && nextDate != null)
                    result.add(
                            DateHeaderItem(
                                    nextDate,
                                    R.string.training_out_of_date
                            )
                    )

            } else if (isTomorrow) {
                // Tomorrow and yesterday get a header with today's date and a matching label,
                // followed by the whole day's table.
                result.add(
                        DateHeaderItem(
                                nowDateLong,
                                R.string.tomorrow
                        )
                )
                result.addAll(buildTable(allDeparture))

            } else if (isYesterday) {
                result.add(
                        DateHeaderItem(
                                nowDateLong,
                                R.string.yesterday
                        )
                )
                result.addAll(buildTable(allDeparture))

            } else {
                // Other days get a header only when the requested date is not today.
                if (nowDateLong != lastRequest.date)
                    result.add(
                            DateHeaderItem(
                                    nowDateLong,
                                    2132017439
                            )
                    )

                result.addAll(buildTable(allDeparture))
            }

            return result
        }

        /**
         * Empties the existing list rather than replacing it.
         */
        protected fun clearResult() {
            if (::result.isInitialized) {
                result.clear()
            }
        }

        /**
         * Storing the new adapter lets the next buildResult on this builder read its rows and
         * flags.
         */
        open fun build(): DeparturesTableAdapter {
            val adapter = DeparturesTableAdapter(buildResult(), colorPrimary)
            adapter.applyProviderKey()
            this.adapter = adapter
            return adapter
        }

        /**
         * Member extension that lets the builder write the adapter's private key.
         */
        fun DeparturesTableAdapter.applyProviderKey() {
            this.providerKey = this@Builder.providerKey
        }

        fun withAllDeparture(allDeparture: DaySchedule): Builder {
            this.allDeparture = allDeparture
            return this
        }

        fun withColorPrimary(colorPrimary: Int): Builder {
            this.colorPrimary = colorPrimary
            return this
        }

        fun withServiceDates(serviceDates: List<Int>?): Builder {
            this.serviceDates = serviceDates
            return this
        }
    }


    /**
     * Refills an existing adapter: call setItems, then buildResult on a worker thread, then
     * updateAdapter on the UI thread.
     */
    class UiBuilder(lastRequest: RouteConfig, providerKey: String, adapter: DeparturesTableAdapter)
        : Builder(lastRequest, providerKey) {

        private var doAnimate: Boolean = true

        init {
            this.adapter = adapter
            // Copies the adapter's colour so the notNull delegate holds a value.
            super.colorPrimary = adapter.colorPrimary
        }

        /**
         * Clearing both flags makes the next buildResult pick a fresh window around the selected
         * hour instead of keeping the side that expand loaded.
         */
        fun resetEdgeFlags() {
            adapter!!.hasEarlierPart = false
            adapter!!.hasLaterPart = false
        }

        fun animate(animate: Boolean): UiBuilder {
            doAnimate = animate
            return this
        }

        fun updateAdapter() {
            // The caller must be on the main/UI thread.
            if (!ThreadFactoryHolder.isMainOrUiThread) throw RuntimeException("The adapter update available olny on ui thread!")

            adapter!!.applyProviderKey()
            // Pushes result through updateDataSet, animated unless animate(false) was called.
            adapter!!.updateDataSet(result, doAnimate)
        }

        fun setItems(items: DaySchedule): UiBuilder {
            super.allDeparture = items
            return this
        }

        public override fun buildResult(): MutableList<DataItem<*, *>> {
            // Clears first because the base method appends.
            clearResult()
            return super.buildResult()
        }

        @SuppressLint("MissingSuperCall")
        override fun build(): DeparturesTableAdapter {
            // This builder only refreshes the adapter it was given; building a new one is refused.
            throw UnsupportedOperationException()
        }
    }

    /**
     * The DepartureItems among the current rows, in order. Returns null when the adapter has no
     * rows, and an empty list when none of the rows are DepartureItems.
     */
    private fun filterHourGroups(): List<DepartureItem>? {
        val all = currentItems.takeIf { it.isNotEmpty() }?.filter { it is DepartureItem }
        return all?.map { it as DepartureItem }
    }

    /**
     * Throws NullPointerException when no provider matches providerKey; returns null when the
     * provider has no result.
     */
    val hourTable: DaySchedule?
        get() = (RouteProvider.findProvider(providerKey) ?: throw NullPointerException("Missing or invalid provider key")).getResult()?.detail

    fun getFirstHour(): Int? {
        // Hour of the first DepartureItem, or null.
        return (currentItems.takeIf { it.isNotEmpty() }?.firstOrNull { it is DepartureItem } as DepartureItem?)?.hour
    }

    fun hasEarlierAndLaterParts(): Boolean {
        return hasEarlierPart && hasLaterPart
    }

    // Loads the hour groups before or after the shown ones in place of the given arrow
    fun expand(item: LoadMoreItem) {
        // The work runs on a new thread and posts its row changes to the adapter's handler. At
        // least one hour group must be shown, otherwise the !! or first() throws.
        Thread {
            val girdDraft = hourTable

            if (girdDraft != null && !girdDraft.isEmpty()) {
                val visibleItems = filterHourGroups()!!

                // The first and last hours now shown.
                val shoulShowedRange =
                        Pair(visibleItems.first().hour, visibleItems.last().hour)

                val nextShowedItems =
                        (if (item.isBefore) girdDraft.getIndexesBeforeHour(shoulShowedRange.first)
                        else girdDraft.getIndexesAfterHour(girdDraft.nextHour(shoulShowedRange.second)))!! // Mert következő órától kell hogy kérdezzen meg

                // The shown row next to the arrow; its shading is where the new rows continue
                // from.
                val lastShowedHour =
                        if (item.isBefore) shoulShowedRange.first
                        else shoulShowedRange.second

                //Megnézzük hol szúrjuk be
                val detectedIndex =
                        visibleItems.first { it.hour == lastShowedHour }

                //Here we have new lines
                if (nextShowedItems.isNotEmpty()) {

                    // Each new row gets the opposite of shown, then flips it. Earlier rows are
                    // built outward from the edge and then reversed. With edge isLeft true and new
                    // hours 3 and 4, hour 4 gets false and hour 3 gets true.
                    var shown = detectedIndex.isLeft

                    //Build new table grid view items
                    val output =
                            (if (item.isBefore) nextShowedItems.reversedArray() else nextShowedItems)
                                    .map { DepartureItem(!shown, it) { girdDraft.sliceHour(it) }.apply { shown = !shown } }
                                    .let { if (item.isBefore) it.reversed() else it }

                    // The arrow's position is read before posting.
                    val currentPos = getGlobalPositionOf(item)

                    // The arrow row is removed; earlier rows go in at position 0, later rows where
                    // the arrow was.
                    mHandler.post {
                        removeItem(currentPos)
                        if (item.isBefore) addItems(0, output)
                        else addItems(currentPos, output)

                        // Rows from the first new one onward are refreshed, unless that row sits
                        // at 0 or at itemCount.
                        val firstPosition = getGlobalPositionOf(output.first())
                        val lastPosition = itemCount
                        if (firstPosition > 0 && firstPosition != lastPosition)
                            notifyItemRangeChanged(firstPosition, lastPosition)

                        // Records the loaded side so the next rebuild keeps it.
                        if (item.isBefore) hasEarlierPart = true
                        else hasLaterPart = true
                    }
                }
            }

            Thread.currentThread().interrupt()
        }.start()
    }

}
