package animation

/**
 * A model shown as a list row: whether another object stands for the same content, and its stable
 * id.
 */
interface Item {
	fun isSameItem(other: Any): Boolean
	fun itemId(): Long
}
