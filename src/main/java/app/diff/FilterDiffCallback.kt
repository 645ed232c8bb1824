/*
 * Items match when their runtime class names hash equally and their itemId values are equal.
 * Contents also need isSameItem to agree, but are never equal while isNewFilter() returns true.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import animation.Item

class FilterDiffCallback(private val isNewFilter:() -> Boolean) : DiffUtil.ItemCallback<Item>(){
    override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean = if(isNewFilter()) false else
        oldItem.javaClass.name.hashCode() == newItem.javaClass.name.hashCode() && oldItem.isSameItem(newItem)

    override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem.javaClass.name.hashCode() == newItem.javaClass.name.hashCode() && oldItem.itemId() == newItem.itemId()
}
