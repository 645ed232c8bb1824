/*
 * A header row keyed by its place: equality follows Place's own equals, and the id is the place's
 * id as a long.
 */
package items

import animation.Item
import hu.hd.jalterix.modul.gtfs.model.Place

/**
 * A place's name as a row of its own, above the rows that belong to it.
 */
class PlaceListItem(private val place: Place) : Item {

    fun place(): Place = place

    override fun isSameItem(other: Any) = equals(other)

    override fun itemId() = place.id.toLong()

    override fun equals(other: Any?) = other is PlaceListItem && place == other.place

    override fun hashCode() = place.hashCode()
}
