/*
 * A FlexibleAdapter row that only paints a background colour, used to space list groups apart; its
 * size comes from the padding set when it is bound.
 */
package app.decoration

import android.view.View
import androidx.annotation.ColorRes
import app.items.AbstractItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import hu.hd.jalterix.R

/**
 * An empty row that separates groups of a list: its height is [top] + [bottom] pixels, filled
 * with the colour [colorRes].
 */
class SpacerItem(
    @ColorRes private val colorRes: Int,
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : AbstractItem<SpacerItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.row_height

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
        // A colour resource is set as the background, so the whole padded row is filled.
        holder.itemView.setBackgroundResource(colorRes)
        // Padding is applied again on every bind, so a recycled holder takes this spacer's sizes;
        // a top of 8 and a bottom of 8 give a 16-pixel row.
        holder.itemView.setPadding(left, top, right, bottom)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)
}
