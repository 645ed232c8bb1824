/*
 * A list row that sits in a LinesHeaderItem section and shows a dots text. When the row is tapped,
 * it asks the LinesAdapter to collapse the dots for this item with the MANUALLY show type. Each
 * bind sets the padding, the text colour and the click handler again. The header can be swapped
 * through setHeader. The tap handler casts the adapter, so the row only works inside a
 * LinesAdapter.
 */
package app.adapter.lines

import app.device.DensityConverter
import animation.ViewAnimator
import app.items.AbstractItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder
import hu.hd.jalterix.R
import app.lines.LinesAdapter
import android.view.View
import android.widget.TextView

class HiddenItemsToggleItem(
  private var header: LinesHeaderItem
) : AbstractItem<HiddenItemsToggleItem.DotsViewHolder>(),
  ISectionable<HiddenItemsToggleItem.DotsViewHolder, LinesHeaderItem> {

  /**
   * View type 98 is distinct from the route rows' 0, so RecyclerView never recycles a route holder
   * for this row.
   */
  override fun getItemViewType(): Int = 98

  override fun createViewHolder(
    view: View,
    adapter: FlexibleAdapter<IFlexible<*>>
  ): HiddenItemsToggleItem.DotsViewHolder = DotsViewHolder(view, adapter)

  override fun getLayoutRes(): Int = R.layout.item_lines_route_base_clickme_dots

  override fun getHeader(): LinesHeaderItem = header

  override fun setHeader(header: LinesHeaderItem) {
    this.header = header
  }

  override fun bindViewHolder(
    adapter: FlexibleAdapter<IFlexible<*>>,
    holder: DotsViewHolder,
    position: Int,
    payloads: List<Any>?
  ) {
    // 35dp on the left and right and 15dp at the bottom are converted to pixels and passed to
    // applyDotsPadding in left, top, right, bottom order.
    DensityConverter.dpToPxMapRect(
      start = 35,
      top = 0,
      end = 35,
      bottom = 15
    ) { l, t, r, b -> applyDotsPadding(holder, l, t, r, b) }

    holder.dots.setTextColor(
      holder.itemView.context.resources.getColor(
        R.color.item_dots_description_settings_textcolor
      )
    )

    // The click handler is registered again on every bind, so a recycled holder always acts on the
    // item bound last.
    ViewAnimator.applyAnimationOnClick(holder.dots).click { view ->
      onDotsClick(adapter, this@HiddenItemsToggleItem, view)
    }
  }

  private fun applyDotsPadding(holder: DotsViewHolder, l: Int, t: Int, r: Int, b: Int) {
    holder.dots.setPadding(l, t, r, b)
  }

  /**
   * The adapter must be a LinesAdapter; the cast throws for any other adapter.
   */
  private fun onDotsClick(adapter: FlexibleAdapter<*>, item: HiddenItemsToggleItem, view: View) {
    (adapter as LinesAdapter).collapseDots(
      item,
      LinesAdapter.ShowType.MANUALLY
    )
  }

  class DotsViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(
    view, adapter
  ) {
    /**
     * The dots text is found by the framework id text1, so the layout has to use that id.
     */
    val dots = view.findViewById<TextView>(android.R.id.text1)

  }
}
