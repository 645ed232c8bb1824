/*
 * Search hit for a place, read by Gson from the keys meta, value and place. Two hits are equal
 * only when the base texts match and the places are equal.
 */
package hu.hd.jalterix.modul.gtfs.model.search

import com.google.gson.annotations.SerializedName

import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult

class SearchPlaceResult(
	@SerializedName("meta") override val meta: GtfsSearchResult.Meta,
	@SerializedName("value") override val value: String,
	@SerializedName("place") val place: Place
) : GtfsSearchResult(meta, value) {

	override fun equals(other: Any?): Boolean {
		return super.equals(other) && other is SearchPlaceResult && place == other.place
	}

	/**
	 * The hash uses only place.id. Equal hits hold equal places, so they also hash alike.
	 */
	override fun hashCode(): Int {
		return place.id
	}
}
