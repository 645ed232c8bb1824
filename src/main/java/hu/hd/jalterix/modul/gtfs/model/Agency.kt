/*
 * Gson-mapped transit agency record, used as a list Item whose identity rests only on its numeric
 * id. Root, nested and place checks come from comparing the parent and place ids. resolveFareUrl
 * decides whether the fare link is shown as a bare path or as the full URL, depending on how it
 * relates to the agency's main URL.
 */
package hu.hd.jalterix.modul.gtfs.model

import animation.Item
import android.net.Uri
import app.model.SerializableBase
import com.google.gson.annotations.SerializedName

class Agency(
  @SerializedName("id")            val id: Int,
  @SerializedName("parent_id")     internal val parentID: Int,
  @SerializedName("place_id")      val placeID: Int,
  @SerializedName("name")          val name: String,
  @SerializedName("name_normalized") val nameNormalized: String,
  @SerializedName("long_name")       val longName: String,
  @SerializedName("long_name_normalized") private val longNameNormalized: String,
  @SerializedName("description")     private val description: String,
  @SerializedName("description_normalized") private val descriptionNormalized: String,
  @SerializedName("favicon_url")   val faviconUrl: String?,
  @SerializedName("url")           val url: String?,
  @SerializedName("color")         val color: String,
  @SerializedName("timezone")      private val timezone: String,
  @SerializedName("lang")          private val lang: String,
  @SerializedName("phone")         val phone: String?,
  @SerializedName("email")         val email: String?,
  @SerializedName("fare_url")      val fareUrl: String?,
  @SerializedName("icon_150")      val icon_150: String?,
  @SerializedName("icon_500")      val icon_500: String?,
  @SerializedName("route_count")   val routeCount: Int
) : SerializableBase(), Item {

  /**
   * ha a url és a fare_url útvonala eltér és nem ugyanazon a domain-en vannak, akkor a teljes fare_url marad,
   * különben a fare_url útvonala
   */
  internal fun resolveFareUrl(): String? {
    // The local copy shadows the property so it can be reassigned, while this.fareUrl still
    // reaches the original value.
    var fareUrl: String? = fareUrl

    // With either URL missing or empty there is nothing to compare, so the raw fare URL is
    // returned as it is, possibly null.
    if (fareUrl.isNullOrEmpty() || url.isNullOrEmpty()) return fareUrl

    val uri = Uri.parse(url)
    val uriFare = Uri.parse(fareUrl)

    val domain1 = uri.host?.replace("www.", "")
    val domain2 = uriFare.host?.replace("www.", "")

    // An empty or root-only path counts as no path, and then the fare URL is returned unchanged.
    var path1 = uri.path?.trim()?.takeIf { it.isNotEmpty() && it != "/" }
    var path2 = uriFare.path?.trim()?.takeIf { it.isNotEmpty() && it != "/" }

    // Example: url example.com/info with fare example.com/fares has different paths on one domain,
    // so only /fares is kept. Fare other.org/fares keeps the full URL because the domains differ.
    // Equal paths keep the fare path whatever the domains.
    if (!path1.isNullOrEmpty() && !path2.isNullOrEmpty()) {
      if (path1 != path2) {
        if (domain1 != null && domain1 == domain2) {
          fareUrl = uriFare.path ?: this.fareUrl
        }
      }
      else
        fareUrl = uriFare.path ?: this.fareUrl
    }

    return fareUrl
  }

  /////////////////////////////////////////////////////////////////////

  val isRoot: Boolean get() = parentID == id
  /**
   * An agency is root when its parentID equals its own id, and nested is simply the opposite.
   */
  val isNested: Boolean get() = !isRoot

  /** van-e helyhez rendelve (-1 = nincs) */
  val hasPlace: Boolean get() = placeID != -1

  /////////////////////////////////////////////////////////////////////

  override fun isSameItem(other: Any) =
    equals(other)

  override fun itemId() = id.toLong()

  /**
   * Equality and hashCode use only id, so two instances with the same id count as one agency even
   * if their other fields differ.
   */
  override fun equals(other: Any?) =
    other is Agency && id.equals(other.id)

  override fun hashCode() = id

  override fun toString() = name
}
