/*
 * A FlexibleAdapter item that shows one RouteType as an icon and a title in a horizontal row.
 * Binding sets a 7dp right margin on every card except the last. Binding also registers a click
 * handler that logs the click and broadcasts the item's type through RouteTypeSelectorNotifier.
 * Equality and hashing use only the type, so the adapter treats two items for the same RouteType
 * as the same item.
 */
package app.routetype

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import animation.ViewAnimator
import app.device.DensityConverter
import app.items.AbstractItem
import app.model.route.RouteType
import app.notifier.RouteTypeSelectorNotifier
import com.google.android.material.textview.MaterialTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper

class RouteTypeItem(private val type: RouteType) : AbstractItem<RouteTypeItem.RouteTypeHolder>() {

    /**
     * All items share view type 0, so their holders are interchangeable.
     */
    override fun getItemViewType(): Int = 0

    override fun getLayoutRes(): Int = R.layout.item_route_type

    override fun createViewHolder(v: View, adapter: FlexibleAdapter<IFlexible<*>>) = RouteTypeHolder(v, adapter)

    /**
     * The margin is reset on every bind because holders are recycled. For example, with 3 items,
     * position 2 gets 0 and positions 0 and 1 get 7dp converted to pixels.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: RouteTypeHolder, position: Int, payloads: List<Any>) {
        with(holder) {
            // the last item has no right margin
            if(position == adapter.itemCount - 1) (frameLayout.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 0
            else (frameLayout.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityConverter.dpToPxInt(7)
            imageView.setImageResource(type.iconRes)
            titleView.setText(type.typeNameRes)
            ViewAnimator.animator(frameLayout).click_ {
                onItemClick()
            }
        }
    }

    /**
     * The click is logged before listeners are notified.
     */
    private fun onItemClick() {
        FlowHelper.logClick(FlowHelper.ClickType.ROUTE_TYPE_SELECTED)
        RouteTypeSelectorNotifier.notifyOnRouteTypesSelected(type)
    }

    override fun toString(): String {
        return type.toString()
    }

    override fun equals(other: Any?): Boolean {
        return if (other is RouteTypeItem) type == other.type
        else false
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    /**
     * The item's root view must be a FrameLayout, or the cast fails. The title must use the
     * android.R.id.text1 id.
     */
    class RouteTypeHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val frameLayout: FrameLayout = view as FrameLayout
        private val cardView: CardView = view.findViewById(R.id.cardView)
        val imageView: AppCompatImageView = view.findViewById(R.id.typeImageView)
        val titleView: MaterialTextView = view.findViewById(android.R.id.text1)
    }
}
