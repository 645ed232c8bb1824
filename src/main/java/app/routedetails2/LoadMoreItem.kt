/*
 * Shows a load-more row across the full grid width, labelled for earlier or later departures
 * according to isBefore. A tap turns off further taps on that view, logs which direction was asked
 * for and passes the item to the adapter's expand method. A long press posts the label as a
 * message and vibrates. Both hooks are set again in bindViewHolder, so a rebound view gets its tap
 * listener back.
 */
package app.routedetails2

import app.crash.CrashReporter
import app.device2.Vibration
import app.message.MessageModule
import app.message2.Message2
import app.payload.PayloadHolder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable
import animation.ViewAnimator
import android.view.View
import com.google.android.material.textview.MaterialTextView
import hu.hd.jalterix.R
import app.adapter.departures.DeparturesTableAdapter
import hu.hd.jalterix.modul.report.FlowHelper

class LoadMoreItem(val isBefore:Boolean): PayloadHolder<Serializable, LoadMoreItem.LoadMoreHolder>() {
    override fun getSpanSize(spanCount: Int, position: Int): Int = spanCount

    override fun getLayoutRes(): Int = R.layout.item_load_more_departures

    class LoadMoreHolder(view: View, adapter: FlexibleAdapter<*>):FlexibleViewHolder(view, adapter) {
        val textView:MaterialTextView = itemView.findViewById(android.R.id.text1)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): LoadMoreHolder {
        return LoadMoreHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: LoadMoreHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // Example: isBefore true picks loading_more_before, and that same text also becomes the
        // content description.
        val id = if(isBefore) R.string.loading_more_before else R.string.loading_more_after
        val message = holder.textView.resources.getString(id)
        holder.textView.text = message
        holder.textView.contentDescription = message
        val item = this
        holder.textView.setOnClickListener { view2 -> onLoadMoreClicked(item, adapter, view2) }

        ViewAnimator.listen(holder.textView).onLongClick {
            this.onCopyLongClick(message, it)
        }
    }

    private fun onLoadMoreClicked(item:LoadMoreItem, adapter: FlexibleAdapter<*>, view: View) {
        try {
            // accept only the first click
            view.setOnClickListener(null)

            if(item.isBefore) {
                FlowHelper.logClick(FlowHelper.ClickType.RD_LOAD_MORE_DEPARTURES_BEFORE)
            } else {
                FlowHelper.logClick(FlowHelper.ClickType.RD_LOAD_MORE_DEPARTURES_AFTER)
            }

            (adapter as DeparturesTableAdapter).expand(item)
        } catch (e: Exception) {
            CrashReporter.report(e)
        }
    }

    private fun onCopyLongClick(text: String, view: View):Boolean {
        MessageModule.send(Message2(text))
        Vibration.vibrateLong()
        // Returning true reports the long press as handled.
        return true
    }
}
