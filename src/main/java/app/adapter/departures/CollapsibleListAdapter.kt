/*
 * Shows routes as coloured chips in a grid adapter. For long lists it shows only the first chips,
 * followed by a "more" cell. splitItems works out the collapsed state from the data and the column
 * count. getView draws either a route chip or, at the last position, the "more" cell. Tapping that
 * cell calls resetVisible, which shows every route and refreshes the list.
 */
package app.adapter.departures

import hu.hd.jalterix.R
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.color.ColorHelper
import app.message.MessageModule
import app.message.payload.TextMessage
import app.theme.Colors
import animation.ViewAnimator
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import app.timetable.Route
import hu.hd.jalterix.modul.report.FlowHelper

open class CollapsibleListAdapter(
        rawData: List<Route>?,
        private val columnCount: Int,
        private val onItemClick: (Route) -> Unit) : BaseAdapter() {

    private var allItems: List<Route>? = null
    private var visibleItems: List<Route>? = null
    private var hiddenItems: List<Route>? = null
    private var collapsed = false
    /**
     * When collapsed, this counts the "more" cell too, so it is one larger than visibleItems.size.
     */
    private var visibleCount = 0

    init {
        this.allItems = rawData
        splitItems()
    }

    private fun splitItems() {
        val count = columnCount * 3
        val collapseLimit = count - 1
        // With columnCount 4, count is 12 and collapseLimit 11. Collapsing then needs at least 15
        // routes (15 - 11 = 4 > 3), which gives 11 chips, the "more" cell and 4 hidden routes.
        // With 14 routes, all 14 are shown.
        if (getAllItemCount() >= count && getAllItemCount() - collapseLimit > 3) {
            // subList returns views backed by allItems, not copies.
            visibleItems = allItems!!.subList(0, collapseLimit)
            hiddenItems = allItems!!.subList(collapseLimit, allItems!!.size)
            collapsed = true
            visibleCount = count
        } else {
            resetVisible(notify = false)
        }
    }

    private fun getAllItemCount(): Int = allItems?.size ?: 0

    /**
     * Subclasses may override this to use another chip layout. getView also uses this id as the
     * view tag when recycling views.
     */
    open fun getItemLayoutId(): Int = R.layout.google_item_related_route

    /**
     * Works out the collapsed state again from scratch, so a list that was expanded can collapse
     * again when new data arrives.
     */
    fun setItems(data: List<Route>?) {
        allItems = data
        splitItems()
        notifyDataSetChanged()
    }

    /**
     * Null before any data is set and for the "more" row position.
     */
    override fun getItem(position: Int): Route? = visibleItems?.getOrNull(position)
    override fun getCount(): Int = visibleCount

    /**
     * Falls back to the position when there is no route, as for the "more" cell.
     */
    override fun getItemId(position: Int): Long = getItem(position)?.id?.toLong() ?: position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // When collapsed, the last position holds the "more" cell rather than a route.
        if(collapsed && isLastVisible(position)) {
            // The "more" row is recognised for reuse by this tag
            if (convertView != null && convertView.tag == 2131558639) return convertView

            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.google_item_related_route_more, parent, false).apply {
                val moreRoutesButton: MaterialCardView = findViewById(R.id.qc_minimal_show)
                // The tap posts expand, so the list refresh runs after the current click handling.
                // A long press only gives haptic feedback.
                ViewAnimator.attach(moreRoutesButton)
                        .onClick { it.post { expand(this@CollapsibleListAdapter) } }
                        .onLongClick { performHaptic(it) }
                tag = 2131558639
            }
            return itemView
        } else  {
            // A recycled view is reused only if it is tagged with the current item layout id. A
            // "more" cell, or a view built from another layout, is inflated anew.
            val itemView = if (convertView != null && convertView.tag == getItemLayoutId()) {
                convertView
            } else {
                LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false).apply {
                    tag = getItemLayoutId()
                }
            }
            val serviceChipView: MaterialCardView = itemView.findViewById(R.id.qc_mini_container)
            val serviceNumberView: MaterialTextView = itemView.findViewById(android.R.id.text1)
            // Not null here, because every position other than the "more" cell falls within
            // visibleItems.
            val routeItem = getItem(position)!!

            val reportedBackgroundColor = routeItem.routeType.color2
            serviceNumberView.text = routeItem.shortName

            // The text colour is chosen against the route type's colour: dark text on light
            // backgrounds, light text on dark ones.
            serviceNumberView.setTextColor(if (!ColorHelper.isDark(reportedBackgroundColor)) Colors.darkText else Colors.lightText)
            serviceChipView.setCardBackgroundColor(reportedBackgroundColor)
            // A tap reports the route to onItemClick through onRelatedRouteClick. A long press
            // shows the route's long name.
            ViewAnimator.attach(serviceChipView)
                    .onClick { onRelatedRouteClick(this@CollapsibleListAdapter, routeItem) }
                    .onLongClick { showRouteName(routeItem, it) }
            return itemView
        }
    }

    /**
     * splitItems passes false, because its callers refresh for themselves or need no refresh.
     * expand passes true.
     */
    private fun resetVisible(notify: Boolean) {
        visibleItems = allItems
        hiddenItems = null
        collapsed = false
        visibleCount = getAllItemCount()
        if (notify) {
            notifyDataSetChanged()
        }
    }


    private fun isLastVisible(position: Int): Boolean = position == visibleCount - 1

    /**
     * Returns true in every case, so the long press counts as handled whether or not a non-empty
     * long name was shown.
     */
    private fun showRouteName(routeItem: Route, view:View): Boolean = routeItem.longName.takeIf{ !it.isNullOrEmpty() }?.let {
        MessageModule.show(TextMessage(it))
        true
    } ?: true

    private fun onRelatedRouteClick(adapter: CollapsibleListAdapter, routeItem: Route) {
        FlowHelper.trackClick(FlowHelper.ClickType.RD_RELATED_ROUTE_CLICK)
        adapter.onItemClick(routeItem)
    }

    /**
     * Returns true, which marks the long press as consumed.
     */
    private fun performHaptic(view: View): Boolean = true.also {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }
    private fun expand(adapter: CollapsibleListAdapter) {
        adapter.resetVisible(notify = true)
    }
}
