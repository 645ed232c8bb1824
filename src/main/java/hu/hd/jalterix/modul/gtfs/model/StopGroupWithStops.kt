/*
 * Gson-mapped stop group together with its stop points, used as a list Item whose id and equality
 * come from the group id alone.
 */
package hu.hd.jalterix.modul.gtfs.model

import animation.Item
import app.model.SerializableBase
import com.google.gson.annotations.SerializedName
import app.timetable.StopPoint

class StopGroupWithStops(
  @SerializedName("stop_group") val stopGroup: StopGroup,
  @SerializedName("stops") val stops: List<StopPoint>
) : SerializableBase(), Item {

  /////////////////////////////////////////////////////////////////////

  override fun isSameItem(other: Any) =
    equals(other)

  override fun itemId(): Long {
    return stopGroup.groupID.toLong()
  }

  /** egyenlőség id alapján */
  override fun equals(other: Any?) =
    other is StopGroupWithStops && stopGroup == other.stopGroup

  override fun hashCode(): Int {
    return stopGroup.hashCode()
  }

  override fun toString(): String {
    // The label uses the name of the last stop in the list, so stops must not be empty for
    // toString to succeed. For example, group 7 whose last stop is X reads "7 - X".
    return stopGroup.groupID.toString() + " - " + stops.last().stopName
  }
}
