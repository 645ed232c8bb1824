/*
 * Base for FlexibleAdapter list items: turns off selection, compares items by identity, and leaves
 * the attach, detach and unbind hooks empty. The companion fetches neighbouring items by adapter
 * position, yielding null whenever the lookup or the cast to AbstractItem throws.
 */
package app.items

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable

abstract class AbstractItem<VH: FlexibleViewHolder>: AbstractFlexibleItem<VH>(), Serializable {

	init {
		// Items are not selectable unless a subclass says so.
		mSelectable = false
		// Runs during base construction, so an override must not rely on its own class's
		// properties, which are not yet set at this point.
		initialize()
	}

	protected open fun initialize() {}

	private var expanded = false

	open fun isExpanded(): Boolean = expanded

	/**
	 * An item is equal only to itself unless a subclass compares its data.
	 */
	override fun equals(other: Any?): Boolean = this === other

	/**
	 * Identity hash, so it stays consistent with the identity equality above.
	 */
	override fun hashCode(): Int = System.identityHashCode(this)

	override fun shouldNotifyChange(newItem: IFlexible<*>): Boolean = true
	
	
	
	override fun onViewAttached(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int) = Unit
	
	override fun onViewDetached(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int) = Unit
	
	override fun unbindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int) = Unit
	
	override fun getBubbleText(position: Int): String? = null
	
	
	
	companion object ItemHelper {
		
		fun getItemAt(adapter: FlexibleAdapter<*>, position: Int): AbstractItem<*>? {
			return try {
				adapter.getItem(position) as AbstractItem<*>
			} catch (e: Exception) {
				null
			}
		}
		
		fun getNextItem(adapter: FlexibleAdapter<*>, currentPosotion: Int): AbstractItem<*>? {
			return getItemAt(adapter, currentPosotion + 1)
		}
		
		fun getPreviousItem(adapter: FlexibleAdapter<*>, currentPosotion: Int): AbstractItem<*>? {
			return getItemAt(adapter, currentPosotion - 1)
		}
		
		fun isFirstPosition(currentPosition: Int): Boolean {
			return currentPosition == 0
		}
		
		fun isLastPosition(adapter: FlexibleAdapter<*>, currentPosition: Int): Boolean {
			// With 5 items only position 4 is last; with none, count - 1 is -1, and the count
			// check keeps position -1 from matching.
			return (adapter.getItemCount() > 0) && (currentPosition == adapter.getItemCount() - 1)
		}
		
	}

}
