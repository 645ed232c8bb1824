/*
 * Every key draws a random 64-bit id when created, and isSameItem returns true for any other item.
 */
package app.identity

import animation.Item
import java.util.UUID

sealed class UniqueKey : Item {

    override fun itemId() = id

    private val id = UUID.randomUUID().mostSignificantBits

    override fun isSameItem(other: Any) = true

}
