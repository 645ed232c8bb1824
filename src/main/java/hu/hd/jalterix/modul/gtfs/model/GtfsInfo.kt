/*
 * Gson-mapped description of one GTFS data set, keeping its default agency, data prefix and trip
 * date range as raw values.
 */
package hu.hd.jalterix.modul.gtfs.model

import app.model.SerializableBase
import com.google.gson.annotations.SerializedName

class GtfsInfo(
  @SerializedName("id")                internal val id: Int,
  @SerializedName("name")              val name: String,
  @SerializedName("name_normalized")   internal val nameNormalized: String,
  @SerializedName("type")              internal val type: String,
  @SerializedName("default_agency_id") val defaultAgencyID: Int,
  @SerializedName("data_prefix")       internal val dataPrefix: String,
  @SerializedName("trim_to_days")      internal val trimToDays: Int?,
  @SerializedName("extends_shapes")    internal val extendsShapes: Int,
  @SerializedName("trips_begin")       val tripsBegin: String?,
  @SerializedName("trips_end")         val tripsEnd: String?
) : SerializableBase() {

  /**
   * Equality and hashCode depend only on id, so records with the same id match in sets and maps
   * even when their other fields differ. toString shows just the name.
   */
  override fun equals(other: Any?) =
    other is GtfsInfo && id.equals(other.id)

  override fun hashCode() =
    id

  override fun toString(): String =
    name
}
