/*
 * Place favorite identified only by its numeric id: the key is the id as decimal text, e.g. 42
 * gives "42", and equality and hashCode both use that id.
 */
package hu.hd.jalterix.modul.gtfs.favorites.model.items

import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel

class PlaceFavorite(
    @SerializedName("place_id")
    val placeID: Int
) : BaseFavoriteModel() {

    override fun getKey(): String {
        return "$placeID"
    }

    override fun equals(other: Any?): Boolean {
        return other is PlaceFavorite && placeID == other.placeID
    }

    override fun hashCode(): Int {
        return placeID
    }

}
