/*
 * Gson-mapped pairing of a parent place with its stop groups and their stops, used as a list Item
 * whose identity is the parent place.
 */
package hu.hd.jalterix.modul.gtfs.model

import animation.Item
import app.model.SerializableBase
import com.google.gson.annotations.SerializedName

class StopGroupByPlaceWithStops(
  @SerializedName("place")              val placeParent: Place,
  @SerializedName("stop_group_with_stops") val stopGroup: List<StopGroupWithStops>
) : SerializableBase(), Item {

  /////////////////////////////////////////////////////////////////////

  override fun isSameItem(other: Any) =
    equals(other)

  /**
   * Item id, equals and hashCode all come from the place's id, so the list of groups plays no part
   * in identity.
   */
  override fun itemId(): Long {
    return placeParent.id.toLong()
  }

  /** egyenlőség id alapján */
  override fun equals(other: Any?) =
    other is StopGroupByPlaceWithStops && placeParent == other.placeParent

  override fun hashCode(): Int {
    return placeParent.hashCode()
  }

  override fun toString(): String {
    // The label is the place name followed by the group count, so a place with three groups reads
    // "Name - 3".
    return placeParent.name + " - " + stopGroup.size
  }
}
