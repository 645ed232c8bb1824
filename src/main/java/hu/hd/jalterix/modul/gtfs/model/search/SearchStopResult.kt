/*
 * Search hit for a stop point. Gson reads it from the JSON key place, not stop. Two hits are equal
 * only when the base texts match and the stops are equal.
 */
package hu.hd.jalterix.modul.gtfs.model.search

import com.google.gson.annotations.SerializedName

import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult

import app.timetable.StopPoint

class SearchStopResult(
	@SerializedName("meta") override val meta: GtfsSearchResult.Meta,
	@SerializedName("value") override val value: String,
	@SerializedName("place") val stop: StopPoint
) : GtfsSearchResult(meta, value) {

	override fun equals(other: Any?): Boolean {
		return super.equals(other) && other is SearchStopResult && stop == other.stop
	}

	/**
	 * Hashes by stopKey, not by a generic id.
	 */
	override fun hashCode(): Int {
		return stop.stopKey
	}
}
