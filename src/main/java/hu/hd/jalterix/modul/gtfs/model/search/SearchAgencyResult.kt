/*
 * Search hit for an agency, read by Gson from the keys meta, value and agency. Two hits are equal
 * only when the base class finds the same text and the agencies are also equal.
 */
package hu.hd.jalterix.modul.gtfs.model.search

import com.google.gson.annotations.SerializedName

import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult

class SearchAgencyResult(
	@SerializedName("meta") override val meta: GtfsSearchResult.Meta,
	@SerializedName("value") override val value: String,
	@SerializedName("agency") val agency: Agency
) : GtfsSearchResult(meta, value) {

	override fun equals(other: Any?): Boolean {
		return super.equals(other) && other is SearchAgencyResult && agency == other.agency
	}

	/**
	 * The hash uses only agency.id. Hits that are equal share an agency, so they also share this
	 * hash.
	 */
	override fun hashCode(): Int {
		return agency.id
	}
}
