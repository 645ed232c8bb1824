package adapter

/**
 * A model shown as a list item: its stable id and whether another object stands for the same item.
 */
interface Item {
    fun isSameItem(other: Any): Boolean

    fun itemId(): Long
}
