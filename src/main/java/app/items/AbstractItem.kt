package app.items

import viewholder.BaseViewHolder
import app.ui.tree.FastAdapter
import adapteritem.AdapterItem
import java.io.Serializable

abstract class AbstractItem<VH: BaseViewHolder>: AdapterItem<VH>, Serializable {

	private var enabled = true
	private var hidden = false
	private var selectable = false
	private var draggable = false
	private var expanded = false

	init {
		// Runs from the base constructor, before subclass property initializers, so overrides must
		// not rely on subclass fields.
		initialize()
	}

	protected open fun initialize() {}



	override fun isExpanded(): Boolean = expanded



	override fun isHidden(): Boolean = hidden

	override fun setHidden(hidden: Boolean) {
		this.hidden = hidden
	}
	
	

	override fun isDraggable(): Boolean = draggable
	
	override fun isEnabled(): Boolean = enabled
	
	override fun isSelectable(): Boolean = selectable
	
	/**
	 * Never reports a match, so no two items are treated as the same.
	 */
	override fun isSameAs(newItem: AdapterItem<*>): Boolean = false
	
	
	
	override fun setSelectable(selectable: Boolean) {
		this.selectable = selectable
	}
	
	override fun setDraggable(draggable: Boolean) {
		this.draggable = draggable
	}
	
	
	
	override fun bindView(adapter: FastAdapter<AdapterItem<*>>, holder: VH, position: Int) = Unit
	
	override fun unbindView(adapter: FastAdapter<AdapterItem<*>>, holder: VH, position: Int) = Unit
	
	override fun onViewRecycled(adapter: FastAdapter<AdapterItem<*>>, holder: VH, position: Int) = Unit
	
	open fun getType(position: Int): String? = null
	
	
	
	companion object ItemHelper {
		
		/**
		 * Any failure to fetch or cast, such as a position out of range or an item of another
		 * type, yields null instead of throwing.
		 */
		fun getItemAt(adapter: FastAdapter<*>, position: Int): AbstractItem<*>? {
			return try {
				adapter.getItem(position) as AbstractItem<*>
			} catch (e: Exception) {
				null
			}
		}
		
		/**
		 * Position plus one; past the end this gives null through getItemAt.
		 */
		fun getNextItem(adapter: FastAdapter<*>, currentPosotion: Int): AbstractItem<*>? {
			return getItemAt(adapter, currentPosotion + 1)
		}
		
		/**
		 * Position minus one; at position 0 this asks for -1 and gives null through getItemAt.
		 */
		fun getPreviousItem(adapter: FastAdapter<*>, currentPosotion: Int): AbstractItem<*>? {
			return getItemAt(adapter, currentPosotion - 1)
		}
		
		fun isFirstPosition(currentPosition: Int): Boolean {
			return currentPosition == 0
		}
		
		fun isLastPosition(adapter: FastAdapter<*>, currentPosition: Int): Boolean {
			// An empty adapter has no last position, so every position is false there.
			return (adapter.getItemCount() > 0) && (currentPosition == adapter.getItemCount() - 1)
		}
		
	}

}
