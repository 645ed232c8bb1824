/*
 * Gson-mapped coverage figure for a place, identified as a list Item by its parent id alone.
 */
package hu.hd.jalterix.modul.gtfs.model

import animation.Item
import app.model.SerializableBase
import com.google.gson.annotations.SerializedName

class PlaceCoverage(
  @SerializedName("parent_id") private         val parentID: Int,
  @SerializedName("name")      internal val name: String,
  @SerializedName("coverage")                  val coverage: Float
) : SerializableBase(), Item {

  override fun isSameItem(other: Any) =
    equals(other)

  /**
   * Item id, equals and hashCode all use parentID, so two entries with one parent but different
   * names or coverage count as the same item.
   */
  override fun itemId() = parentID.toLong()

  /** egyenlőség id alapján */
  override fun equals(other: Any?) =
    other is PlaceCoverage && parentID.equals(other.parentID)

  override fun hashCode() = parentID

  override fun toString() = name
}
