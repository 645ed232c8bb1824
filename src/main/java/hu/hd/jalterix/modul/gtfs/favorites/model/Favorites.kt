package hu.hd.jalterix.modul.gtfs.favorites.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every stored favourite, as FavoritesManager keeps them under one preference key.
 */
class Favorites(
    @SerializedName("favorites")
    val favorites: List<FavoriteItem>
) : Serializable
