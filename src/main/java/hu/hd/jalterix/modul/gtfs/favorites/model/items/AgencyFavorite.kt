/*
 * Agency favorite identified only by its numeric id: the key is the id as decimal text, e.g. 42
 * gives "42", and equality and hashCode both use that id.
 */
package hu.hd.jalterix.modul.gtfs.favorites.model.items

import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel

class AgencyFavorite(
    @SerializedName("agency_id")
    val agencyID: Int
) : BaseFavoriteModel() {

    override fun getKey(): String {
        return "$agencyID"
    }

    override fun equals(other: Any?): Boolean {
        return other is AgencyFavorite && agencyID == other.agencyID
    }

    override fun hashCode(): Int {
        return agencyID
    }

}
