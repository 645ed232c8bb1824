/*
 * Gson-mapped place with its own coordinates, a separate centre point, a median radius and its
 * agencies, used as a list Item identified by id. Location objects and lat/lng pairs are built
 * lazily on first access. The radius properties sort the place into bands by radiusMed_m.
 * distanceFrom measures metres to the place's own coordinates, not its centre, and remembers the
 * result for the last point it was given. Because equality uses only id, the mutable fields do not
 * affect membership in sets or maps.
 */
package hu.hd.jalterix.modul.gtfs.model

import animation.Item
import android.location.Location
import app.model.SerializableBase
import app.agency.AgencyCollection
import com.google.gson.annotations.SerializedName
import app.maps.MapProvider.Companion.toLocation

class Place(
  @SerializedName("id")                        val id: Int,
  @SerializedName("parent_place_id")           val parentPlaceID: Int,
  @SerializedName("name")                      val name: String,
  @SerializedName("normalized_name")           internal val normalizedName: String,
  @SerializedName("country_code")              internal val countryCode: String,
  @SerializedName("latitude")                  internal val latitude: Double,
  @SerializedName("longitude")                 internal val longitude: Double,
  @SerializedName("center_latitude")           internal val centerLatitude: Double,
  @SerializedName("center_longitude")          internal val centerLongitude: Double,
  @SerializedName("radius_avg_m")              internal val radiusAvg_m: Float,
  @SerializedName("radius_med_m")              val radiusMed_m: Float,
  @SerializedName("sort_order")                val sortOrder: Int,
  @SerializedName("frequency")                 val frequency: Int,
  @SerializedName("coverage")                  internal val coverage: Int,
  @SerializedName("agency_ids")                val agencies: AgencyCollection
) : SerializableBase(), Item {

  /////////////////////////////////////////////////////////////////////

  /**
   * tuple - lat/lng
   * किए गए के बाद पहली बार संपत्ति तक पहुँच की गणना की जाती है
   * @see latLngOf
   */
  internal val latLng by lazy { latLngOf(this) }

  internal var tempValue: Double? = null

  internal var lastValue: Double? = null

  internal var bestValue: Double? = null

  internal var worstValue: Double? = null

  /** The bounds of the parent place, when known. */
  internal var minLatitude: Double? = null

  internal var maxLatitude: Double? = null

  internal var minLongitude: Double? = null

  internal var maxLongitude: Double? = null

  /**
   * Filled in by distanceFrom. Later calls reuse it only while they are given the same point.
   */
  internal var cachedDistance: Float? = null

  /**
   * The point the cached distance belongs to. Pairs compare by value, so a new Pair with the same
   * coordinates still reuses the cache.
   */
  private var cachedDistanceFrom: Pair<Double, Double>? = null

  /////////////////////////////////////////////////////////////////////

  val location by lazy { locationOf(this) }
  private val centerLocation by lazy { centerLocationOf(this) }

  /**
   * The centre pair uses centerLatitude and centerLongitude, while latLng uses the place's own
   * latitude and longitude.
   */
  internal val centerLatLng by lazy { centerLatLngOf(this) }

  private fun locationOf(place: Place): Location {
    // The Location is built with an empty provider name and only its latitude and longitude set.
    val location = Location("")
    location.latitude = place.latitude
    location.longitude = place.longitude
    return location
  }

  private fun centerLocationOf(place: Place): Location {
    val location = Location("")
    location.latitude = place.centerLatitude
    location.longitude = place.centerLongitude
    return location
  }

  private fun latLngOf(place: Place): Pair<Double, Double> {
    return Pair(place.latitude, place.longitude)
  }

  private fun centerLatLngOf(place: Place): Pair<Double, Double> {
    return Pair(place.centerLatitude, place.centerLongitude)
  }

  /////////////////////////////////////////////////////////////////////

  val isTinyRadius get() = radiusMed_m < 1000

  /**
   * A place is top-level when it is its own parent.
   */
  val isTopLevel: Boolean get() = id == parentPlaceID

  /** 1..2,5 km */
  val hasSmallRadius get() = radiusMed_m in 1000f..2500f

  /**
   * The bands cover every radius without overlap: below 1000 m is tiny, 1000 to 2500 m inclusive
   * is small, above 2500 up to 6000 m is medium, and above 6000 m is large. For example 2500 m is
   * small and 2500.5 m is medium. This property is true for both medium and large.
   */
  val isBeyondMediumRadius get() = radiusMed_m > 2500f

  /** > 2,5..6 km */
  val hasMediumRadius get() = radiusMed_m > 2500f && radiusMed_m <= 6000f

  /** > 6 km */
  val hasLargeRadius get() = radiusMed_m > 6000f

  /////////////////////////////////////////////////////////////////////

  /**
   * távolság méterben
   */
  fun distanceFrom(latLng: Pair<Double, Double>): Float {
    // Computed once per point, then served from cachedDistance.
    if (cachedDistance == null || cachedDistanceFrom != latLng) {
      // Only the last point is remembered, so calling with points A, then B, then A again
      // recomputes the distance three times.
      cachedDistance = latLng.toLocation().distanceTo(location)
      cachedDistanceFrom = latLng
    }

    // The cached value is already in metres.
    return cachedDistance!!
  }

  /////////////////////////////////////////////////////////////////////

  override fun isSameItem(other: Any) =
    equals(other)

  override fun itemId() = id.toLong()

  /** egyenlőség id alapján */
  override fun equals(other: Any?) =
    other is Place && id.equals(other.id)

  /**
   * hashCode returns the id itself, which matches equals comparing only id.
   */
  override fun hashCode() = id

  override fun toString() = name
}
