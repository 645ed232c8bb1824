/*
 * Binds a header card that shows a message string resource and, when tapped, logs the click and
 * asks the hosting RouteDetailsActivity's provider to start date selection from the stored date.
 * The adapter builds a DateHeaderHolder from the item layout, then bindViewHolder fills the text
 * and puts a click hook on the card that calls onJumpToDateClicked.
 */
package app.routedetails2

import android.view.View
import androidx.cardview.widget.CardView
import app.payload.PayloadHolder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable
import util.ContextUtils
import animation.ViewAnimator
import com.google.android.material.textview.MaterialTextView
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.main.RouteDetailsActivity
import hu.hd.jalterix.modul.report.FlowHelper

class DateHeaderItem(private val date: Int, private val message: Int): PayloadHolder<Serializable, DateHeaderItem.DateHeaderHolder>() {
    /**
     * Always takes two grid spans, whatever spanCount the layout manager passes.
     */
    override fun getSpanSize(spanCount: Int, position: Int): Int = 2

    override fun getLayoutRes(): Int = R.layout.item_date_divider

    class DateHeaderHolder(view: View, adapter: FlexibleAdapter<*>):FlexibleViewHolder(view, adapter) {
        val cardView:CardView = itemView.findViewById(R.id.validFromCardView)
        val messageView:MaterialTextView = itemView.findViewById(android.R.id.text1)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: DateHeaderHolder,
        position: Int,
        payloads: List<Any>
    ) {
        holder.messageView.setText(message)
        val view = holder.cardView
        val item = this
        ViewAnimator.listen(view).onClick { view2 ->
            this.onJumpToDateClicked(item, view2)
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): DateHeaderHolder {
        return DateHeaderHolder(view, adapter)
    }

    private fun onJumpToDateClicked(item:DateHeaderItem, view: View) {
        // A non-null activity of another type makes this cast throw. A null activity or provider
        // starts nothing, but the click has still been logged above.
        val activity = ContextUtils.getActivity(view) as RouteDetailsActivity?
        FlowHelper.logClick(FlowHelper.ClickType.RD_JUMP_TO_DATE)
        activity?.provider?.startDateSelection(item.date)
    }
}
