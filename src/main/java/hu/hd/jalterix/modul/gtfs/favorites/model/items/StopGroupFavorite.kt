/*
 * Stop-group favorite identified only by its numeric id: the key is the id as decimal text, e.g.
 * 42 gives "42", and equality and hashCode both use that id.
 */
package hu.hd.jalterix.modul.gtfs.favorites.model.items

import com.google.gson.annotations.SerializedName
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel

class StopGroupFavorite(
    @SerializedName("stop_group_id")
    val stopGroupID: Int
) : BaseFavoriteModel() {

    override fun getKey(): String {
        return "$stopGroupID"
    }

    override fun equals(other: Any?): Boolean {
        return other is StopGroupFavorite && stopGroupID == other.stopGroupID
    }

    override fun hashCode(): Int {
        return stopGroupID
    }

}
