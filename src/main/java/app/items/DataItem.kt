package app.items

import android.view.ViewGroup
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable

abstract class DataItem<O: Serializable?, VH: FlexibleViewHolder>(val data: O? = null): AbstractItem<VH>() {

	/**
	 * Equal when both hold the same non-null data; otherwise falls back to the superclass check,
	 * so two items with null data compare by identity.
	 */
	override fun equals(other: Any?): Boolean = other is DataItem<*, *> && other.data != null && other.data == data || this === other

	override fun hashCode(): Int = data?.hashCode() ?: super.hashCode()

	override fun toString(): String = data?.toString() ?: super.toString()

	/**
	 * The binding every row starts with: applies the margins from [computeMargins] (when it gives
	 * any) to the row. A rebind for a change notification (one with payloads, as expanding or
	 * collapsing gives) then calls [onPostBind].
	 */
	protected fun bindBaseViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: List<Any>?) {
		computeMargins(adapter, holder, position)?.let { margins ->
			(holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)
				?.setMargins(margins[0], margins[1], margins[2], margins[3])
		}
		if (!payloads.isNullOrEmpty()) {
			onPostBind(adapter, position)
		}
	}

	/**
	 * Left, top, right and bottom margins of the row at [position]; null leaves them as they are.
	 */
	protected open fun computeMargins(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int): IntArray? = null

	protected open fun onPostBind(adapter: FlexibleAdapter<*>, position: Int) {}

	open fun getHeaderInfo(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int): Any? = null

}
