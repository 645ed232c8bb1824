/*
 * A spacer row whose height is its identity: it is equal to, and shares the id of, any other
 * spacer of the same height.
 */
package items

import animation.Item

/**
 * An empty row of a given height (dp) that spaces the route lists' sections.
 */
class HeightItem(private val height: Int) : Item {

    fun height(): Int = height

    override fun isSameItem(other: Any) = equals(other)

    override fun itemId() = height.toLong()

    override fun equals(other: Any?) = other is HeightItem && height == other.height

    override fun hashCode() = height
}
