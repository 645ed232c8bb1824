/*
 * Renders TerkepHomeSheet menu items as icon-and-label rows and forwards taps on enabled items to
 * the onItemClick callback. Disabled items stay visible but are faded to 30% opacity, and a tap on
 * them gives haptic feedback only.
 */
package app.ui.adapter

import android.graphics.Typeface
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.contact.TerkepHomeSheet
import app.ui.binding.ListItemBinding

internal class ItemListAdapter(
    private val items: List<TerkepHomeSheet.MenuItem>,
    private val onItemClick: (TerkepHomeSheet.MenuItem) -> Unit
) : RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>() {

    class ItemViewHolder(val binding: ListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(
            ListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.binding.icon.setImageResource(item.icon)
        holder.binding.label.setText(item.title)
        holder.binding.label.setTypeface(null, if (item.bold) Typeface.BOLD else Typeface.NORMAL)
        /**
         * The whole row fades, icon and label together. Alpha alone does not block taps, so
         * handleItemClick checks isEnabled itself.
         */
        holder.binding.root.alpha = if (item.isEnabled())
            1f
        else
            0.3f

        holder.binding.root.setOnClickListener { view -> handleItemClick(item, view) }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].title.toLong()

    // Blocks repeated taps for half a second after each click.
    private fun handleItemClick(item: TerkepHomeSheet.MenuItem, view: View) {
        // Clickability is turned off before the callback, so a second tap that lands while the
        // callback is working is ignored too. It is restored 500 ms later, even for disabled
        // items.
        view.isClickable = false

        if (item.isEnabled())
            onItemClick(item)
        else
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

        view.postDelayed({ restoreClickable(view) }, 500)
    }

    private fun restoreClickable(view: View) {
        view.isClickable = true
    }
}
