/*
 * Gson-mapped search result that ties one stop group to a stop name, its frequency and the place
 * it lies in. It is used as a list Item keyed by group id, but its equality also takes the query
 * that produced it into account.
 */
package hu.hd.jalterix.modul.gtfs.model

import animation.Item
import app.model.SerializableBase
import com.google.gson.annotations.SerializedName

class StopGroupByPlaceWithoutStops(
  @SerializedName("query")               private val query: String,
  @SerializedName("stop_group")          val stopGroup: StopGroup,
  @SerializedName("stop_name")           val stopName: String,
  @SerializedName("stops_frequency")     val stopsFrequency: Int,
  @SerializedName("place")               private val place: Place,
  @SerializedName("place_parent")        val placeParent: Place
) : SerializableBase(), Item {

  /////////////////////////////////////////////////////////////////////

  override fun isSameItem(other: Any) =
    equals(other)

  override fun itemId(): Long {
    return stopGroup.groupID.toLong()
  }

  /** egyenlőség id alapján */
  override fun equals(other: Any?): Boolean {
    return if (other is StopGroupByPlaceWithoutStops) {
      // Two results match only when both the stop group, compared by group id, and the query text
      // are equal.
      stopGroup == other.stopGroup && query == other.query
    } else false
  }

  override fun hashCode(): Int {
    // Hashing only the group is consistent with equals, because equal results always share the
    // same group.
    return stopGroup.hashCode()
  }

  override fun toString(): String {
    // The label is the group id followed by the stop name, for example group 42 named Central
    // reads "42 - Central".
    return stopGroup.groupID.toString() + " - " + stopName
  }
}
