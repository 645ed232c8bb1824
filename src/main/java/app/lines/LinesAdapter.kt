package app.lines

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.adapter.lines.HiddenItemsToggleItem
import app.adapter.lines.LineRouteInfoItem
import app.adapter.lines.LinesHeaderItem
import app.coroutine.CoroutineLauncher
import app.items.AbstractItem
import app.map2.RouteIndex
import app.model.route.RouteType
import app.timetable.Route
import app.ui.tree.FastAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class LinesAdapter :
    FastAdapter(emptyList(), null, false) {

    enum class ShowType {
        AUTOMATIC,
        MANUALLY
    }

    object Builder {

        /**
         * Weak reference: the built list can be reclaimed when nothing else holds it, and buildBy
         * then rebuilds it.
         */
        private var cache: WeakReference<List<AbstractItem<*>>?>? = null

        private fun buildLines(
            routeMap: RouteIndex?
        ): List<AbstractItem<*>>? {
            routeMap?.let { map ->
                if (!map.isEmpty2) {
                    val list = mutableListOf<AbstractItem<*>>()
                    // first level -> route type
                    val routeTypes = RouteType.orderedTypes()
                    val typeCount = map.typeCount
                    for (routeType in routeTypes) {
                        val rawRoutes = map
                            .getRoutesByType(routeType.typeId)
                            ?.let { raw ->
                                val filtered = mutableListOf<Route>()
                                // Routes with null or empty tripIds are left out, and a type with
                                // no remaining routes gets no header.
                                raw.forEach {
                                    it.tripIds?.let { trips ->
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
                            // With only one route type, its list is always shown in full.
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
                            header.subItems = subItems
                            header.hiddenItems = hiddenItems
                            list.add(header)
                        }
                    }
                    // Null rather than an empty list, so callers have one check for "nothing to
                    // show".
                    return if (list.isEmpty()) null else list
                }
            }

            return null
        }

        /**
         * Copies at most limit items starting at fromIndex, so limit is a count, not an end index;
         * with 30 routes, (5, 30) yields the 25 routes from index 5 on, and (0, 5) yields the
         * first five.
         */
        private fun List<Route?>.toRouteInfoItems(fromIndex: Int, limit: Int): List<LineRouteInfoItem> {
            val list = mutableListOf<LineRouteInfoItem>()
            for (index in fromIndex until this.size) {
                list.add(LineRouteInfoItem(this[index]))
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
            val cachedList = cache?.get()
            // A cached list is reused only if it is non-empty and force is false; a null or empty
            // result is always rebuilt.
            if (!force && cachedList != null && cachedList.isNotEmpty()) {
                //show from cache
                onResult(cachedList)
            } else {
                //reload list
                CoroutineLauncher.launch {
                    val list: List<AbstractItem<*>>? = buildLines(routeMap)
                    // The new result is cached even when null, which clears an earlier cached
                    // list.
                    cache = WeakReference(list)
                    // onResult is always called on the main thread, because it touches the UI.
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
        setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
    }

    /**
     * Pairs each header with its index in items at the time of the call; indices go stale after
     * rows are inserted or removed.
     */
    private fun findLineItems(): List<Pair<LinesHeaderItem, Int>>? {
        if (isEmptyItems()) {
            return null
        } else {
            val list = mutableListOf<Pair<LinesHeaderItem, Int>>()
            items.forEachIndexed { index, item ->
                if (item is LinesHeaderItem) {
                    list.add(item to index)
                }
            }
            return list
        }
    }

    /**
     * When the filter text becomes empty, reverts groups that were auto-expanded for filtering,
     * hiding their extra routes behind a toggle again; groups opened by hand are left as they are.
     */
    private fun expandAutomaticDots() {
        findLineItems()?.let { headers ->
            if (headers.isNotEmpty()) {
                for ((header, _) in headers) {
                    val headerIndex = getPosition(header)
                    if (!header.isHiddenItemsEmpty) continue

                    if (header.isExpanded) {
                        val subItems = header.subItems
                        if (subItems.isNullOrEmpty()) continue

                        val hiddenItems = header
                            .hiddenItems
                            ?.let { h ->
                                if (h.isEmpty()) null else h
                            } ?: continue

                        // Number of sub items expected once the hidden ones are taken back out; it
                        // is checked after removal to catch hidden items missing from the sub
                        // list.
                        val subItemsSizeBase = subItems.size - hiddenItems.size

                        // hidden items start after the header and the 5 visible items
                        removeRange(headerIndex + 1 + 5, hiddenItems.size)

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
                        // The toggle is inserted after the remaining visible sub items, restoring
                        // the collapsed layout of five routes plus the toggle.
                        addItems(
                            headerIndex,
                            subItems.size,
                            items = arrayListOf(dots)
                        )
                        subItems.add(dots)
                        header.isHiddenItemsEmpty = false
                    }
                }
            }
        }
    }

    /**
     * Before filtering with text, opens every group that still has hidden routes so that those
     * routes take part in the search.
     */
    private fun collapseAutomaticDots() {
        findLineItems()?.let { headers ->
            if (headers.isNotEmpty()) {
                for ((header, _) in headers) {
                    if (header.isHiddenItemsEmpty) {
                        continue
                    }
                    if (header.hasHiddenItems()) {
                        val dots = header.dotsItem
                        if (dots is HiddenItemsToggleItem) {
                            collapseDots(dots, ShowType.AUTOMATIC)
                        }
                    }
                }
            }
        }
    }

    override fun performFilter() {
        // Checked before filtering runs, so folded groups are restored before the unfiltered list
        // is shown again.
        if ("" == getFilter(String::class.java)) {
            expandAutomaticDots()
        }
        super.performFilter()
    }

    override fun filterItems(unfilteredItems: MutableList<AbstractItem<*>>) {
        // Filtering always hands over the full list; setNewList decides whether groups are opened
        // first.
        setNewList(unfilteredItems, 0L)
    }

    /**
     * Всегда добавляется оригинальный список.
     * Но перед проверяется состояние фильтра, если он не пустой, то скрытые элементы раскрываются.
     */
    @Synchronized
    override fun setNewList(
        unfilteredItems: MutableList<AbstractItem<*>>,
        delay: Long
    ) {
        synchronized(this) {
            val text: CharSequence? = getFilter(String::class.java)
            if (text.isNullOrEmpty()) {
                super.setNewList(unfilteredItems, delay)
            } else {
                collapseAutomaticDots()
                super.setNewList(unfilteredItems, delay)
            }
        }
    }

    fun expandToType(type: RouteType) {
        findLineItems()?.let { headers ->
            if (headers.isNotEmpty()) {
                for ((header, headerIndex) in headers) {
                    if (type == header.type) {
                        // Only the first header of the matching type is expanded.
                        expand(headerIndex)
                        notifyExpanded(headerIndex)
                        return
                    }
                }
            }
        }
    }

    fun collapseDots(dots: HiddenItemsToggleItem, typeOfShow: ShowType) {
        val header = dots.header
        val headerIndex = getPosition(header)
        val dotsIndex = getPosition(dots)
        if (header.hasHiddenItems()) {
            val hiddenItems = header.hiddenItems
            val routeInfo = header.findRouteInfoItem()
            if (routeInfo != null) {
                val (routeInfoItem, routeInfoIndex) = routeInfo
                // The hidden routes are added only if the row just before the toggle is the
                // group's last visible route; otherwise the toggle row is just refreshed.
                val probablyRouteInfo = getAdapterItem(dotsIndex - 1)
                if (probablyRouteInfo is LineRouteInfoItem &&
                    routeInfoItem == probablyRouteInfo
                ) {
                    val payload = Unit
                    // The same payload goes to the changed row and to the inserted rows so they
                    // are rebound as a partial update rather than fully replaced.
                    notifyItemChanged(dotsIndex - 1, payload)
                    addItems(
                        headerIndex,
                        routeInfoIndex + 1,
                        hiddenItems!!,
                        isRefreshing = true,
                        payload = payload
                    )
                    // changing state
                    notifyItemUpdated(getPosition(dots))
                    header.subItems
                        ?.let { s ->
                            if (s.isEmpty()) null else s
                        }?.let { subItems ->
                            header.hiddenItems
                                ?.let { hItems ->
                                    if (hItems.isEmpty()) null else hItems
                                }?.let { items ->
                                    subItems.remove(dots)
                                    // Hidden routes join the sub items in place of the toggle, so
                                    // the header's data matches the rows now on screen.
                                    subItems.addAll(items)
                                    header.isHiddenItemsEmpty = true
                                }

                        }
                    // Records whether the group was opened by filtering, so expandAutomaticDots
                    // only folds back groups opened that way.
                    header.isExpanded = typeOfShow == ShowType.AUTOMATIC
                    return
                }
            }
        }
        notifyItemUpdated(dotsIndex)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun getItemKey(position: Int): String? {
        return getAdapterItem(position)?.getType(position)
    }

}
