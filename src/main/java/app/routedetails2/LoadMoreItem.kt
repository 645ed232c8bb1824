package app.routedetails2

import app.crash.report
import app.device2.Vibration
import app.message.MessageModule
import app.message2.Message2
import app.adapter.AdapterItem
import app.adapter.BaseViewHolder
import app.payload.PayloadHolder
import app.ui.tree.FastAdapter
import animation.ViewAnimator
import android.view.View
import com.google.android.material.textview.MaterialTextView
import hu.hd.jalterix.R
import hu.hd.jalterix.app.adapter.route_details.RouteDeparturesTableAdapter
import hu.hd.jalterix.modul.report.FlowHelper

/**
 * isBefore picks the label and which log event a click records.
 */
class LoadMoreItem(val isBefore:Boolean): PayloadHolder() {
    override val spanCount: Int
        get() = 0

    override val layoutRes: Int
        get() = R.layout.item_load_more_departures

    class LoadMoreHolder(view: View, adapter: FastAdapter<*>):BaseViewHolder(view, adapter) {
        val textView:MaterialTextView = itemView.findViewById(android.R.id.text1)
    }

    override fun createViewHolder(view: View, adapter: FastAdapter<AdapterItem<*>>): LoadMoreHolder {
        return LoadMoreHolder(view, adapter)
    }

    override fun bind(
        adapter: FastAdapter<AdapterItem<*>>,
        holder: LoadMoreHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        val id = if(isBefore) R.string.loading_more_before else R.string.loading_more_after
        val message = holder.textView.resources.getString(id)
        holder.textView.contentDescription = message
        val item = this
        // Set again on every bind because a click removes it, so a rebound holder accepts a click
        // again.
        holder.textView.setOnClickListener { view2 -> onLoadMoreClicked(item, adapter, view2) }

        ViewAnimator.listen(holder.textView).onLongClick {
            this.onCopyLongClick(message, it)
        }
    }

    private fun onLoadMoreClicked(item:LoadMoreItem, adapter: FastAdapter<*>, view: View) {
        // Any failure, including the adapter cast, is reported instead of thrown; the listener
        // stays removed until the next bind.
        try {
            // accept only the first click
            view.setOnClickListener(null)

            if(item.isBefore) {
                FlowHelper.logClick(FlowHelper.ClickType.RD_LOAD_MORE_DEPARTURES_BEFORE)
            } else {
                FlowHelper.logClick(FlowHelper.ClickType.RD_LOAD_MORE_DEPARTURES_AFTER)
            }

            (adapter as RouteDeparturesTableAdapter).loadItemsAsync(item)
        } catch (e: Exception) {
            e.report()
        }
    }

    /**
     * Sends the label as a message and vibrates; returns true, marking the long click handled.
     */
    private fun onCopyLongClick(text: String, view: View):Boolean {
        MessageModule.send(Message2(text))
        Vibration.vibrateLong()
        return true
    }
}
