package app.provider

import app.adapter.AdapterItem
import android.view.View
import android.widget.TextView

abstract class TextItem : AdapterItem<TextItem.ViewHolder>() {

    override val layoutRes: Int = R.layout.transit_provider_header

    /**
     * Must differ from the viewType of ProviderItem (0).
     */
    override val viewType: Int = 1

    override fun createViewHolder(view: View, adapter: L6.b_2<O6.c_2<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: L6.b_2<O6.c_2<*>>,
        holder: TextItem.ViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        holder.textView.setText(textResId)
    }

    /**
     * A string resource id, which is resolved on every bind.
     */
    protected abstract val textResId: Int

    class ViewHolder(
        view: View,
        adapter: L6.b_2<*>
    ) : Q6.c_2(view, adapter) {
        /**
         * The header layout must contain a TextView with the id android.R.id.text1, or this is
         * null.
         */
        val textView = view.findViewById<TextView>(android.R.id.text1)
    }
}
