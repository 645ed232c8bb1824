package app.items

import viewholder.BaseViewHolder
import java.io.Serializable

abstract class DataItem<O: Serializable?, VH: BaseViewHolder>(private var data: O? = null): AbstractItem<VH>() {

	/**
	 * Equal when both hold the same non-null data; otherwise falls back to the superclass check,
	 * so two items with null data compare by identity.
	 */
	override fun equals(other: Any?): Boolean = other is DataItem<*, *> && other.data != null && other.data == data || super.equals(other)

	override fun hashCode(): Int = data?.hashCode() ?: super.hashCode()

	override fun toString(): String = data?.toString() ?: super.toString()

	fun getData() = data

}
