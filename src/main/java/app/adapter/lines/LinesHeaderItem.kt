/*
 * A section header for one RouteType. Its sub-items are route rows, possibly with a
 * HiddenItemsToggleItem at the end. It keeps a separate hidden-items list that replaces the toggle
 * when items are counted. It posts a scroll to its own position after every bind. setHiddenItems
 * keeps the empty flag in step with the list.
 */
package app.adapter.lines

import app.ui.expandable.ExpandableItem
import app.items.AbstractItem
import app.margins.MarginCalculator
import app.model.route.RouteType
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class LinesHeaderItem(
    title: Int,
    val type: RouteType
) : ExpandableItem<AbstractItem<*>>(title) {

    private var expanded = false
    /**
     * setHiddenItemsEmpty can set this directly, so it may disagree with hiddenItems until
     * setHiddenItems runs again.
     */
    private var hiddenItemsEmpty = false

    private var hiddenItems: List<AbstractItem<*>>? = null

    fun isAutoExpanded() = expanded

    override fun getExpansionLevel() = 0

    fun isHiddenItemsEmpty() = hiddenItemsEmpty

    fun setAutoExpanded(expand: Boolean) {
        expanded = expand
    }

    fun setHiddenItemsEmpty(hiddenItemsEmpty: Boolean) {
        this.hiddenItemsEmpty = hiddenItemsEmpty
    }

    /**
     * Scans sub-items from getSubItemCount() down to index 2 and returns the last route item with
     * its index, or null when none is found or there are no sub-items.
     */
    fun findRouteInfoItem(): Pair<LineAdapterRouteInfoItem, Int>? {
        var item: AbstractItem<*>?

        if (hasSubItems()) {
            for (i in getSubItemCount() downTo 2) {
                if (
                    getSubItem(i)
                        .also {
                            item = it
                        } != null && item is LineAdapterRouteInfoItem
                )
                    return Pair(item as LineAdapterRouteInfoItem, i)
            }
        }
        return null
    }

    override fun countItems(isFiltering: Boolean): Int {
        var origin: Int = getSubItemCount()

        if (hasSubItems()) {
            if (isFiltering) {
                // While filtering, only sub-items that are not hidden are counted; the
                // hidden-items list is ignored.
                var itemsSize = 0
                getSubItems()!!.forEach { abstractItem ->
                    if (!abstractItem.isHidden) ++itemsSize
                }
                return itemsSize
            }
            // the toggle item itself is replaced by the hidden items
            if (getSubItem(origin - 1) is HiddenItemsToggleItem) {
                origin--
            }
            // Example: five sub-items ending in a toggle, plus three hidden items, count as 5 - 1
            // + 3 = 7.
            if (hasHiddenItems()) {
                origin += hiddenItems!!.size
            }
        }
        return origin
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ExpandableItem.ViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        super.bindViewHolder(adapter, holder, position, payloads)
    }

    override fun onPostBind(adapter: FlexibleAdapter<*>, position: Int) {
        super.onPostBind(adapter, position)

        val recyclerView = adapter.recyclerView
        // The scroll is posted so it runs after the current bind finishes. It is skipped when the
        // adapter has no RecyclerView attached.
        recyclerView?.post {
            recyclerView.scrollToPosition(position)
        }
    }

    override fun computeMargins(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ExpandableItem.ViewHolder,
        position: Int
    ): IntArray {
        // Headers use the calculator's default form, while route rows pass an extra false
        // argument.
        return MarginCalculator.calculate(adapter, holder, position)
    }

    fun hasHiddenItems(): Boolean {
        return hiddenItems?.isNotEmpty() ?: false
    }

    fun getHiddenItems(): List<AbstractItem<*>>? {
        return hiddenItems
    }

    fun setHiddenItems(hiddenItems: List<AbstractItem<*>>?) {
        this.hiddenItems = hiddenItems
        // A null list and an empty list both mark the hidden items as empty.
        hiddenItemsEmpty = hiddenItems.isNullOrEmpty()
    }
}
