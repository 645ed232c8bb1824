/*
 * Coordinate pair cached for serialization, with value equality and a hash over both doubles.
 */
package hu.hd.jalterix.modul.gtfs.favorites.model.cache

import base.BaseCache
import com.google.gson.annotations.SerializedName

class LatLngCache(
    @SerializedName("latitude")
    var latitude: Double,
    @SerializedName("longitude")
    var longitude: Double
) : BaseCache() {

    companion object {

        /**
         * Because it is declared inside the companion, this extension is only in scope where the
         * companion is; first maps to latitude, second to longitude.
         */
        fun Pair<Double, Double>.fromPair() = LatLngCache(first, second)

    }

    override fun toString(): String {
        return "$latitude - $longitude"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LatLngCache) return false

        // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches Double.hashCode, so equal objects share a hash.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        return result
    }

}
