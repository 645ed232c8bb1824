/*
 * Search hit for a route. Gson fills the route from the JSON key route_key and also reads a list
 * of place ids. Equality needs the same base text and an equal route.
 */
package hu.hd.jalterix.modul.gtfs.model.search

import com.google.gson.annotations.SerializedName

import app.timetable.Route

import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult

class SearchRouteResult(
	@SerializedName("meta") override val meta: GtfsSearchResult.Meta,
	@SerializedName("value") override val value: String,
	@SerializedName("route_key") val route: Route,
	@SerializedName("place_ids") private val placeIDs: List<Int>
) : GtfsSearchResult(meta, value) {

	/**
	 * placeIDs is not part of equality, so two hits with different place lists still compare
	 * equal.
	 */
	override fun equals(other: Any?): Boolean {
		return super.equals(other) && other is SearchRouteResult && route == other.route
	}

	override fun hashCode(): Int {
		return route.id
	}
}
