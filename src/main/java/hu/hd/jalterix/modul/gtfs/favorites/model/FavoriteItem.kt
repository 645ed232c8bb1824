/*
 * Serializable pair of a type id and the favorite itself kept as a raw JSON string.
 */
package hu.hd.jalterix.modul.gtfs.favorites.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FavoriteItem(
    @SerializedName("type_id")
    val typeID: Int,
    @SerializedName("item")
    val itemJson: String
) : Serializable
