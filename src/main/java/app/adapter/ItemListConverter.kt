package app.adapter

import animation.Item

/**
 * Turns the items a caller hands to the module adapter into the list the adapter keeps.
 */
object ItemListConverter {

    /**
     * A read-only copy of [items]: the adapter diffs it on a background thread, so a caller that
     * goes on changing its own list must not change this one.
     */
    fun convert(items: List<Item>): List<Item> = items.toList()
}
