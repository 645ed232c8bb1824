/*
 * Decodes encoded polylines into latitude/longitude pairs.
 */
package app.maps

/**
 * Decodes an encoded polyline (the Google polyline algorithm) into latitude/longitude pairs; the
 * shapes of the GTFS database are encoded with precision 6.
 */
object CoordinateDecoder {
    fun decode(encoded: String, precision: Int): List<Pair<Double, Double>> {
        // Precision 6 divides by 1e6, and precision 5 by 1e5.
        val factor = Math.pow(10.0, precision.toDouble())
        val points = ArrayList<Pair<Double, Double>>()
        var index = 0
        var lat = 0L
        var lng = 0L
        while (index < encoded.length) {
            val values = LongArray(2)
            for (i in 0..1) {
                var result = 0L
                var shift = 0
                var b: Int
                do {
                    // Each char minus 63 holds 5 data bits. The 0x20 bit says another chunk
                    // follows, and chunks fill from the low end up.
                    b = encoded[index++].code - 63
                    result = result or ((b and 0x1f).toLong() shl shift)
                    shift += 5
                } while (b >= 0x20)
                // The lowest bit is the sign: 3 decodes to -2, and 2 decodes to 1.
                values[i] = if (result and 1L != 0L) (result shr 1).inv() else result shr 1
            }
            // Values are differences from the previous point; the first one is a difference from
            // 0.
            lat += values[0]
            lng += values[1]
            points.add(Pair(lat / factor, lng / factor))
        }
        return points
    }
}
