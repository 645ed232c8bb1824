/*
 * Keeps chip items split by group and, whenever one group is replaced, rebuilds a flat list
 * ordered by group declaration. That list is diffed against the previous one so the RecyclerView
 * gets fine-grained change events. Only updateGroup changes the items, and onBindViewHolder reads
 * them by position. A tap on a chip passes its bound item to onClick.
 */
package app.map.overlay

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ChipItemBinding
import animation.ViewAnimator
import app.device.DensityConverter

class ChipMenuAdapter(
    private val onClick: (ChipMenuItem) -> Unit
) : RecyclerView.Adapter<ChipMenuAdapter.ViewHolder>() {

    class ViewHolder(val viewBinder: ChipItemBinding) : RecyclerView.ViewHolder(viewBinder.root)

    private val items = mutableListOf<ChipMenuItem>()
    /**
     * Holds one list per group ever passed to updateGroup; a null list empties the group but keeps
     * its key.
     */
    private val itemsByGroup = hashMapOf<GroupType, MutableList<ChipMenuItem>>()

    /**
     * Returns the item count before the update, for example 3 if three chips were shown when a
     * group is replaced.
     */
    fun updateGroup(groupType: GroupType, itemsAtType: List<ChipMenuItem>?): Int {
        val orNewList = itemsByGroup.getOrPut(groupType) { mutableListOf() }
        orNewList.clear()
        if (itemsAtType != null) orNewList.addAll(itemsAtType)

        // Groups are listed in the order of their declaration in GroupType
        val newItemsList = itemsByGroup
            .toList()
            .sortedBy { it.first.ordinal }
            .map { it.second }
            .flatten()
        val oldSize = items.size
        val newSize = newItemsList.size

        val result = DiffUtil.calculateDiff(object :
            DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldSize
            override fun getNewListSize(): Int = newSize
            // Only the title is compared, so a change of icon or payload alone is not reported by
            // the diff.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                items[oldItemPosition].title == newItemsList[newItemPosition].title
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                items[oldItemPosition].id == newItemsList[newItemPosition].id
        })

        /**
         * items must be replaced only after calculateDiff, because the callback reads the old list
         * from it.
         */
        items.clear()
        items.addAll(newItemsList)
        result.dispatchUpdatesTo(this)
        /**
         * Rebinds every position so that the end margin, which depends on which chip is last, is
         * recomputed after insertions or removals.
         */
        notifyItemRangeChanged(0, itemCount, Unit)
        return oldSize
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val chip = holder.viewBinder.chip
        ViewAnimator.prepare(chip)

        chip.setChipIconResource(item.icon)
        chip.setText(item.title)
        chip.setTypeface(null, Typeface.BOLD)

        // The listener captures the item bound now; a later rebind replaces it.
        chip.setOnClickListener {
            onClick(item)
        }
        (chip.layoutParams as ViewGroup.MarginLayoutParams).also {
            // The last chip gets no end margin, and every other chip gets 10 dp converted to
            // pixels.
            it.marginEnd =
                if (position == items.lastIndex) 0 else DensityConverter.dpToPxInt(10)
            chip.layoutParams = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ChipItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size
}
