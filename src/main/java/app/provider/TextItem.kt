/*
 * Provides an abstract header row that shows one string resource in the transit_provider_header
 * layout. Its view type is 1, unlike ProviderItem's 0, so the adapter keeps the two kinds of view
 * holders apart.
 */
package app.provider

import app.items.AbstractItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import hu.hd.jalterix.R
import android.view.View
import android.widget.TextView

abstract class TextItem : AbstractItem<TextItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.transit_provider_header

    override fun getItemViewType(): Int = 1

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: TextItem.ViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        // Subclasses supply textResId; it is read at each bind, so its value may change between
        // binds.
        holder.textView.setText(textResId)
    }

    protected abstract val textResId: Int

    class ViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(view, adapter) {
        /**
         * The layout must contain a TextView with android.R.id.text1, otherwise this is null and
         * binding fails.
         */
        val textView = view.findViewById<TextView>(android.R.id.text1)
    }
}
