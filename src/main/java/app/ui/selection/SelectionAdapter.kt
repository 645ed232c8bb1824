/*
 * Shows the items as a single-choice list of radio rows. Tapping a row marks that item selected in
 * the shared model list and clears the rest. It then refreshes only the old and new rows and gives
 * haptic feedback. getSelectedItem reads the choice back from the same list.
 */
package app.ui.selection

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RadioItemBinding

class SelectionAdapter(private val items: List<SettingsItemModel<*>>) :
    RecyclerView.Adapter<SelectionAdapter.ItemViewHolder>() {

    private fun onItemClicked(position: Int, view: View) {
        selectItem(position)
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    /**
     * Example: with item 0 selected, tapping row 2 clears every flag, sets item 2 and notifies
     * rows 0 and 2. With nothing selected, old is null and only row 2 is notified. If several
     * items were flagged, all are cleared but only the first is redrawn.
     */
    private fun selectItem(position: Int) {
        val old = items.indexOfFirst { it.isSelected }.takeIf { it >= 0 }
        items.forEach { it.isSelected = false }
        items[position].isSelected = true
        old?.let {
            notifyItemChanged(it)
        }
        notifyItemChanged(position)
    }

    class ItemViewHolder(val binding: RadioItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun getSelectedItem() = items.firstOrNull { it.isSelected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = RadioItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ItemViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]

        // The listener is cleared before isChecked is set, so a recycled row's old listener cannot
        // fire on rebind.
        holder.binding.radioButton.setOnCheckedChangeListener(null)
        holder.binding.radioButton.isChecked = item.isSelected
        holder.binding.text.text = item.name
        // The click handler keeps the position captured at bind time.
        holder.binding.root.setOnClickListener {
            onItemClicked(position, it)
        }
    }
}
