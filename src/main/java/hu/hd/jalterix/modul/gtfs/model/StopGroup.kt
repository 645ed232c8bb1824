package hu.hd.jalterix.modul.gtfs.model

import app.model.SerializableBase
import app.agency.AgencyCollection
import app.agency.NullableIdSet
import com.google.gson.annotations.SerializedName
import kotlin.math.max
import app.maps.MapProvider.Companion.toLocation

open class StopGroup(
  @SerializedName("group_id")  val groupID: Int,
  @SerializedName("center_latitude")  private val centerLatitude: Double,
  @SerializedName("center_longitude") private val centerLongitude: Double,
  @SerializedName("size")             val size: Int,
  @SerializedName("distance_avg_m") private val distanceAvg_m: Float,
  @SerializedName("distance_med_m")    val distanceMed_m: Float,
  @SerializedName("related_routes")    internal val relatedRoutes: NullableIdSet?,
  @SerializedName("agency_ids")        internal val agencies: AgencyCollection?
) : SerializableBase() {

  /////////////////////////////////////////////////////////////////////

  /**
   * tuple - lat/lng
   * @see Place.latLngOf
   */
  internal val centerLatLng = Pair(centerLatitude, centerLongitude)

  /////////////////////////////////////////////////////////////////////

  internal var cachedDistance: Float? = null

  /////////////////////////////////////////////////////////////////////

  /**
   * távolság méterben
   */
  internal fun distanceFrom(latLng: Pair<Double, Double>): Float {
    // Computed from the group center for the given point and stored in cachedDistance.
    cachedDistance = latLng.toLocation().distanceTo(centerLatLng.toLocation())
    // The cached value is returned in meters.
    return cachedDistance!!
  }

  /**
   * minimum 70 m-s átmérő legyen
   * @param min minimális sugár méterben
   */
  internal fun radius(min: Float = 35f) = max(distanceMed_m, min)

  /////////////////////////////////////////////////////////////////////

  /** egyenlőség id alapján */
  override fun equals(other: Any?) =
    other is StopGroup && groupID.equals(other.groupID)

  /**
   * Only the group id takes part in equality and hashing.
   */
  override fun hashCode() = groupID

  /**
   * Prints the group id, not a name.
   */
  override fun toString() = groupID.toString()
}
