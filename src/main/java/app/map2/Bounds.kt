/*
 * Holds the four edge values that RouteBounds merges into one box.
 */
package app.map2

data class Bounds(
		val mostNorth_lng: Double,
		val mostEast_lat: Double,
		val mostSouth_lng: Double,
		val mostWest_lat: Double
)
