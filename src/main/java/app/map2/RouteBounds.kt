/*
 * Combines two sets of area edges into one box, keeping the wider value of each edge, and builds
 * Google and Huawei LatLngBounds from its south-west and north-east corners. Each corner is a Pair
 * whose first value goes in as latitude and second as longitude. contains checks a point against
 * the Google bounds, and withPadding yields a new, wider instance.
 */
package app.map2

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.huawei.hms.maps.model.LatLng as HuaweiLatLng
import com.huawei.hms.maps.model.LatLngBounds as HuaweiLatLngBounds
import kotlin.math.max
import kotlin.math.min

class RouteBounds(
		private val places: Bounds,
		private val stops: Bounds
) {
	
	private val minNorthLng = min(places.mostNorth_lng, stops.mostNorth_lng)
	
	private val maxEastLat = max(places.mostEast_lat, stops.mostEast_lat)
	
	private val maxSouthLng = max(places.mostSouth_lng, stops.mostSouth_lng)
	
	private val minWestLat = min(places.mostWest_lat, stops.mostWest_lat)
	
	/**
	 * Example: places (north 5, east 3, south 9, west 1) and stops (north 4, east 6, south 7, west
	 * 2) give southWest (1, 9) and northEast (6, 4).
	 */
	private val southWest = Pair(minWestLat, maxSouthLng)
	
	private val northEast = Pair(maxEastLat, minNorthLng)
	
	private val googleBounds: LatLngBounds = LatLngBounds.Builder()
			.include(LatLng(
					southWest.first,
					southWest.second
			))
			.include(LatLng(
					northEast.first,
					northEast.second
			))
			.build()
	
	private val huaweiBounds = HuaweiLatLngBounds.Builder()
			.include(HuaweiLatLng(
					southWest.first,
					southWest.second
			))
			.include(HuaweiLatLng(
					northEast.first,
					northEast.second
			))
			.build()
	
	fun getSouthWest(): Pair<Double, Double> = southWest
	
	fun getNorthEast(): Pair<Double, Double> = northEast
	
	fun contains(latLng: Pair<Double, Double>): Boolean {
		// The pair must be (latitude, longitude), the same order the corners use.
		return googleBounds.contains(LatLng(latLng.first, latLng.second))
	}
	
	/**
	 * Widens both inputs by 0.1 on every side: the north (smallest longitude) and west (smallest
	 * latitude) values lose 0.1, the south and east values gain it.
	 */
	fun withPadding() = RouteBounds(
			Bounds(
					mostNorth_lng = places.mostNorth_lng - 0.1,
					mostEast_lat = places.mostEast_lat + 0.1,
					mostSouth_lng = places.mostSouth_lng + 0.1,
					mostWest_lat = places.mostWest_lat - 0.1
			),
			Bounds(
					mostNorth_lng = stops.mostNorth_lng - 0.1,
					mostEast_lat = stops.mostEast_lat + 0.1,
					mostSouth_lng = stops.mostSouth_lng + 0.1,
					mostWest_lat = stops.mostWest_lat - 0.1
			)
	)
	
}
