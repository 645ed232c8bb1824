/*
 * Turns a RouteIndex into a list grouped by route type and runs the FlexibleAdapter that shows it,
 * where each group can keep part of its routes behind a toggle row. Builder makes one
 * LinesHeaderItem per route type that has routes. In a long group, the first five route rows stay
 * visible, a HiddenItemsToggleItem follows them, and the other routes are kept as the header's
 * hidden items. The built list is cached through a weak reference and handed back on the main
 * dispatcher. After that, the adapter's filter overrides open every toggled group before a
 * non-empty filter runs, and close the automatically opened groups again when the filter is
 * cleared.
 */
package app.lines

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.adapter.lines.HiddenItemsToggleItem
import app.adapter.lines.LineAdapterRouteInfoItem
import app.adapter.lines.LinesHeaderItem
import app.coroutine.CoroutineLauncher
import app.items.AbstractItem
import app.map2.RouteIndex
import app.model.route.RouteType
import app.timetable.Route
import eu.davidea.flexibleadapter.FlexibleAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class LinesAdapter :
    FlexibleAdapter<AbstractItem<*>>(emptyList(), null, false) {

    /**
     * AUTOMATIC marks a group opened by filtering; only such groups are closed again by
     * expandAutomaticDots, so a group the user opened with MANUALLY stays open.
     */
    enum class ShowType {
        AUTOMATIC,
        MANUALLY
    }

    object Builder {

        /**
         * The garbage collector may clear the referent at any time, and buildBy then rebuilds the
         * list.
         */
        private var cache: WeakReference<List<AbstractItem<*>>?>? = null

        /**
         * Returns null for a null or empty index, and also when no type has a route with service
         * dates; otherwise it returns headers in RouteType.sortedTypes order.
         */
        private fun buildLines(
            routeMap: RouteIndex?
        ): List<AbstractItem<*>>? {
            routeMap?.let { map ->
                if (!map.isEmpty) {
                    val list = mutableListOf<AbstractItem<*>>()
                    // first level -> route type
                    val routeTypes = RouteType.sortedTypes
                    // When the index holds a single type, its group is shown in full without a
                    // toggle, whatever its size.
                    val typeCount = map.typeCount
                    for (routeType in routeTypes) {
                        val rawRoutes = map
                            .getRoutesByType(routeType.typeID)
                            ?.let { raw ->
                                val filtered = mutableListOf<Route>()
                                // Routes with null or empty service dates are left out, and a type
                                // with no remaining routes gets no header.
                                raw.forEach {
                                    it.serviceDates?.let { trips ->
                                        if (trips.isNotEmpty()) {
                                            filtered.add(it)
                                        }
                                    }
                                }
                                filtered
                            }
                        if (rawRoutes != null && rawRoutes.isNotEmpty()) {
                            // process only with routes
                            val header = LinesHeaderItem(
                                routeType.typeNameRes,
                                routeType
                            )
                            var subItems: MutableList<AbstractItem<*>>? = null
                            var hiddenItems: MutableList<AbstractItem<*>>? = null
                            val totalSize = rawRoutes.size
                            // 5 items stay visible, the rest is hidden only if more than 2 remain
                            val remaining = totalSize - 5
                            // Worked example: 8 routes give remaining 3, so rows 0 to 4 show, then
                            // the toggle, and 3 routes are hidden; 7 routes give remaining 2, so
                            // all 7 are shown.
                            if (typeCount == 1 || totalSize <= 5 ||
                                remaining <= 2
                            ) {
                                // all items visible
                                subItems = rawRoutes.toRouteInfoItems(0, rawRoutes.size).toMutableList()
                            } else {
                                // first items visible, the rest behind a toggle
                                subItems = rawRoutes.toRouteInfoItems(0, 5).toMutableList()
                                subItems.add(HiddenItemsToggleItem(header))
                                hiddenItems = rawRoutes.toRouteInfoItems(
                                    5,
                                    rawRoutes.size
                                ).toMutableList()
                            }
                            header.setSubItems(subItems)
                            // hiddenItems stays null for fully visible groups, and the rest of the
                            // adapter treats that group as having nothing to open.
                            header.setHiddenItems(hiddenItems)
                            list.add(header)
                        }
                    }
                    return if (list.isEmpty()) null else list
                }
            }

            return null
        }

        /**
         * limit caps how many items are made and is not an end index; the loop also stops at the
         * end of the list. With 8 routes, (0, 5) yields indices 0 to 4 and (5, 8) yields 5 to 7.
         */
        private fun List<Route>.toRouteInfoItems(fromIndex: Int, limit: Int): List<LineAdapterRouteInfoItem> {
            val list = mutableListOf<LineAdapterRouteInfoItem>()
            for (index in fromIndex until this.size) {
                list.add(LineAdapterRouteInfoItem(this[index]))
                if (list.size == limit) {
                    break
                }
            }
            return list
        }

        /**
         * Build content in background
         */
        fun buildBy(
            force: Boolean,
            routeMap: RouteIndex?,
            onResult: (items: List<AbstractItem<*>>?) -> Unit
        ) {
            // A missing, cleared or empty cached list forces a rebuild even when force is false.
            val cachedList = cache?.get()
            if (!force && cachedList != null && cachedList.isNotEmpty()) {
                //show from cache
                onResult(cachedList)
            } else {
                //reload list
                CoroutineLauncher.launch {
                    val list: List<AbstractItem<*>>? = buildLines(routeMap)
                    // A null result is cached as well, so the next call without force finds
                    // nothing and builds again.
                    cache = WeakReference(list)
                    // onResult always runs on the main dispatcher, whether the list came from the
                    // cache or from a fresh build.
                    withContext(Dispatchers.Main) {
                        onResult(list)
                    }
                }

            }
        }

        fun clearCache() {
            cache?.clear()
            cache = null
        }

    }

    init {
        // Restoring scroll state waits until items exist, because the list is only added after the
        // background build finishes.
        setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
    }

    /**
     * Pairs each header with its index in currentItems. Returns null only when the adapter is
     * empty, and an empty list when there are items but none is a header.
     */
    private fun findLineItems(): List<Pair<LinesHeaderItem, Int>>? {
        if (isEmpty) {
            return null
        } else {
            val list = mutableListOf<Pair<LinesHeaderItem, Int>>()
            currentItems.forEachIndexed { index, item ->
                if (item is LinesHeaderItem) {
                    list.add(item to index)
                }
            }
            return list
        }
    }

    /**
     * Closes groups that were opened automatically: their hidden rows are taken out of the adapter
     * and out of the sub-item list, and a toggle is put back. Groups that were never merged or
     * were opened manually are skipped.
     */
    private fun expandAutomaticDots() {
        findLineItems()?.let { headers ->
            if (headers.isNotEmpty()) {
                for ((header, _) in headers) {
                    // Uses the live global position, because closing an earlier group shifts the
                    // rows after it.
                    val headerIndex = getGlobalPositionOf(header)
                    if (!header.isHiddenItemsEmpty()) continue

                    if (header.isAutoExpanded()) {
                        val subItems = header.getSubItems()
                        if (subItems.isNullOrEmpty()) continue

                        val hiddenItems = header
                            .getHiddenItems()
                            ?.let { h ->
                                if (h.isEmpty()) null else h
                            } ?: continue

                        // A merged group holds the five visible rows plus the hidden ones, with
                        // the toggle already dropped. So for 8 routes this is 8 - 3 = 5, the size
                        // the list must have after removal.
                        val subItemsSizeBase = subItems.size - hiddenItems.size

                        // hidden items start after the header and the 5 visible items
                        removeRange(headerIndex + 1 + 5, hiddenItems.size)

                        // Only the sub-item list shrinks; the header's hidden list is kept, ready
                        // for the next opening.
                        for (item in hiddenItems) {
                            val index = subItems.indexOf(item)
                            if (index >= 0) {
                                subItems.removeAt(index)
                            }
                        }

                        if (subItems.size != subItemsSizeBase) {
                            throw RuntimeException("Invalid size of sub items");
                        }

                        val dots = HiddenItemsToggleItem(header)
                        // Inserts the toggle right after the remaining visible rows, and the next
                        // line appends it to the header's own list as well, so the adapter and the
                        // header agree.
                        addSubItems(
                            headerIndex,
                            subItems.size,
                            arrayListOf<AbstractItem<*>>(dots)
                        )
                        subItems.add(dots)
                        // The flag marks the group as holding its hidden items apart again, which
                        // collapseDots and collapseAutomaticDots check.
                        header.setHiddenItemsEmpty(false)
                    }
                }
            }
        }
    }

    /**
     * Runs before a non-empty filter so that hidden routes can match too. Each group still showing
     * a toggle as its last sub-item is opened with ShowType.AUTOMATIC.
     */
    private fun collapseAutomaticDots() {
        findLineItems()?.let { headers ->
            if (headers.isNotEmpty()) {
                for ((header, _) in headers) {
                    if (header.isHiddenItemsEmpty()) {
                        continue
                    }
                    if (header.hasHiddenItems()) {
                        val dots = header.getLastSubItem()
                        if (dots is HiddenItemsToggleItem) {
                            collapseDots(dots, ShowType.AUTOMATIC)
                        }
                    }
                }
            }
        }
    }

    override fun filterItems() {
        // Only an empty string filter restores the toggles; a null filter leaves the groups as
        // they are.
        if ("" == getFilter(String::class.java)) {
            expandAutomaticDots()
        }
        super.filterItems()
    }

    override fun filterItems(unfilteredItems: MutableList<AbstractItem<*>>) {
        // Filtering always hands over the full list; filterItems(list, delay) decides whether
        // groups are opened first.
        filterItems(unfilteredItems, 0L)
    }

    /**
     * Всегда добавляется оригинальный список.
     * Но перед проверяется состояние фильтра, если он не пустой, то скрытые элементы раскрываются.
     */
    @Synchronized
    override fun filterItems(
        unfilteredItems: MutableList<AbstractItem<*>>,
        delay: Long
    ) {
        // Both branches pass the full unfiltered list to super; a non-empty filter differs only in
        // opening the groups first.
        synchronized(this) {
            val text: CharSequence? = getFilter(String::class.java)
            if (text.isNullOrEmpty()) {
                super.filterItems(unfilteredItems, delay)
            } else {
                collapseAutomaticDots()
                super.filterItems(unfilteredItems, delay)
            }
        }
    }

    /**
     * Expands the first header of the given type, by its index in currentItems, and stops there.
     * It does nothing when the adapter is empty or no header matches.
     */
    fun expandToType(type: RouteType) {
        findLineItems()?.let { headers ->
            if (headers.isNotEmpty()) {
                for ((header, headerIndex) in headers) {
                    if (type == header.type) {
                        expand(headerIndex)
                        return
                    }
                }
            }
        }
    }

    /**
     * Opens one group in place of its toggle. The hidden routes are inserted only when the row
     * just above the toggle is the route-info item the header reports; otherwise only the toggle
     * row is refreshed.
     */
    fun collapseDots(dots: HiddenItemsToggleItem, typeOfShow: ShowType) {
        val header = dots.getHeader()
        val headerIndex = getGlobalPositionOf(header)
        val dotsIndex = getGlobalPositionOf(dots)
        if (header.hasHiddenItems()) {
            val hiddenItems = header.getHiddenItems()
            val routeInfo = header.findRouteInfoItem()
            if (routeInfo != null) {
                val (routeInfoItem, routeInfoIndex) = routeInfo
                val probablyRouteInfo = getItem(dotsIndex - 1)
                if (probablyRouteInfo is LineAdapterRouteInfoItem &&
                    routeInfoItem == probablyRouteInfo
                ) {
                    // A non-null payload makes RecyclerView rebind the row partially instead of
                    // playing a full change animation.
                    val payload = Unit
                    notifyItemChanged(dotsIndex - 1, payload)
                    addSubItems(
                        headerIndex,
                        routeInfoIndex + 1,
                        hiddenItems!!,
                        true,
                        payload
                    )
                    // changing state
                    notifyItemChanged(getGlobalPositionOf(dots))
                    // The toggle is dropped from the header's sub-items and the hidden routes are
                    // appended, so the sub-items then list every route. setHiddenItemsEmpty(true)
                    // records that merge.
                    header.getSubItems()
                        ?.let { s ->
                            if (s.isEmpty()) null else s
                        }?.let { subItems ->
                            header.getHiddenItems()
                                ?.let { hItems ->
                                    if (hItems.isEmpty()) null else hItems
                                }?.let { items ->
                                    subItems.remove(dots)
                                    subItems.addAll(items)
                                    header.setHiddenItemsEmpty(true)
                                }

                        }
                    // Records who opened the group, so that clearing the filter closes it again
                    // only after an automatic opening.
                    header.setAutoExpanded(typeOfShow == ShowType.AUTOMATIC)
                    return
                }
            }
        }
        notifyItemChanged(dotsIndex)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreateBubbleText(position: Int): String? {
        // The fast-scroll bubble text comes from the item at that position, and a missing item
        // gives null.
        return getItem(position)?.getBubbleText(position)
    }

}
