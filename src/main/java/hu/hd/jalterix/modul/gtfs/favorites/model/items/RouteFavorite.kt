/*
 * Route favorite identified by a route key plus an optional location; the string key drives
 * equality, and the location can be read back as a pair.
 */
package hu.hd.jalterix.modul.gtfs.favorites.model.items

import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.modul.gtfs.favorites.model.cache.LatLngCache
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel

class RouteFavorite(
    @SerializedName("route_key")
    val routeKey: Int,
    @SerializedName("lat_lng")
    private val latLng: LatLngCache?
) : BaseFavoriteModel() {

    override fun getKey(): String {
        // E.g. routeKey 7 at 47.5, 19.0 gives "7_47.5_19.0"; without a location it gives
        // "7_null_null".
        return "${routeKey}_${latLng?.latitude ?: "null"}_${latLng?.longitude ?: "null"}"
    }

    override fun equals(other: Any?): Boolean {
        return other is RouteFavorite && getKey() == other.getKey()
    }

    fun getLatLngPair(): Pair<Double, Double>? {
        return latLng?.run {
            Pair(latitude, longitude)
        }
    }

    /**
     * Only routeKey is hashed; equal keys always share the leading routeKey, so this stays
     * consistent with equals.
     */
    override fun hashCode(): Int {
        return routeKey
    }

}
