/*
 * Shows a hexagon around each nearby transit place and reports the place nearest the camera. On a
 * new camera at zoom 13 or above, if the held location's hexagon contains the camera centre, only
 * that place is shown. Otherwise places are queried around the centre, and below zoom 12 they are
 * thinned by frequency or distance. onLoadAndPost builds the hexagons, orders them with places
 * containing the centre first, picks each fill by containment and zoom, and posts overlays and
 * source. It then sends the nearest place and its agencies through a search callback.
 */
package app.map.layer

import app.agency.AgencyCollection
import app.context.AppContext
import app.data.GtfsDatabaseReader
import app.map.overlay.LocationHolder
import jalterix.layer.base.BaseTerkepLayer as MapProviderBase
import jalterix.layer.base.BaseTerkepLayer.Companion.SearchTarget
import jalterix.layer.base.BaseTerkepLayer.MapConfig as CameraState
import hu.hd.jalterix.R
import app.map5.Polygon2
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import hu.hd.jalterix.modul.gtfs.model.Place
import kotlin.math.max
import kotlin.math.min

class NearbyPlacesLayer : MapProviderBase<Place>() {

    /**
     * Used as the stroke width of each hexagon, not as a radius.
     */
    private val circleRadius = 5.0f

    private val colorNearby = AppContext.resources.getColor(R.color.map_nearby_circle)
    private val colorCandidate = AppContext.resources.getColor(R.color.map_nearby_circle_candidate)
    private val colorMain = AppContext.resources.getColor(R.color.map_nearby_circle_main)

    /**
     * Fills chosen in onLoadAndPost: three for places containing the camera centre and two for
     * places outside it.
     */
    private val alphaInside30 = colorMain.applyAlpha(30)
    private val alphaInside5 = colorMain.applyAlpha(5)
    private val alphaInside2 = colorMain.applyAlpha(2)
    private val alphaOutside50 = colorMain.applyAlpha(50)
    private val alphaOutside10 = colorCandidate.applyAlpha(10)

    override fun onAttach() {
        super.onAttach()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override suspend fun onLittleCameraChange(newCamera: CameraState, oldCamera: CameraState?, gtfs: GtfsDatabaseReader) {
        // Redraws the current itemsList against the new camera without a new query, and does
        // nothing while itemsList is null.
        itemsList?.let {
            onLoadAndPost(it, newCamera, oldCamera, gtfs)
        }
    }

    override suspend fun onNewCamera(newCamera: CameraState, oldCamera: CameraState?, gtfs: GtfsDatabaseReader) {
        val location = LocationHolder.orCreate.place
        if (location != null && newCamera.zoom >= 13.0f) {
            val center = circlePoints(location)
            val (pivotLati, pivotLongi) = newCamera.center
            // This test is geodesic because the last argument is true.
            if (PolyUtil.containsLocation(pivotLati, pivotLongi, center.map { (lati, longi) -> LatLng(lati, longi) }, true)) {
                onLoadAndPost(listOf(location), newCamera, oldCamera, gtfs)
                return
            }
        }

        // Asks for places within radiusInKm of the centre, capped at itemLimit.
        val nearbyList = gtfs.findNearbyPlaces(
            newCamera.center,
            false,
            true,
            newCamera.radiusInKm,
            itemLimit,
        )

        // Both the items and the source are cleared, so no stale hexagons stay after an empty
        // result.
        if (nearbyList.isNullOrEmpty()) {
            postNewItems(null)
            postSourceChanged(null)
            return
        }

        val frequencies = nearbyList.map { place -> place.frequency }
        // If medianOf gives 8 for frequencies 3, 8 and 20, a place with frequency 3 survives a
        // zoomed-out view only when it lies within 2 km.
        val frequencyThreshold = frequencies.map { it.toFloat() }.medianOf()

        var hot: List<Place> = nearbyList
        // when zoomed out, only keep the busier places and the ones right at the camera centre
        if (newCamera.zoom < 12.0f) {
            // The frequency index lines up with nearbyList because map keeps the list's order.
            // distanceFrom gives metres: the places within 2 km of the centre stay.
            hot = nearbyList.filterIndexed { index, place ->
                frequencies[index] >= frequencyThreshold || place.distanceFrom(newCamera.center) < 2000.0f
            }
        }

        onLoadAndPost(hot, newCamera, oldCamera, gtfs)
    }

    override fun onClear() {
        super.onClear()
    }

    /**
     * Radius in metres, never below 450: a radiusMed_m of 300 gives 450, and 700 stays 700.
     */
    private fun hexagonRadius(place: Place): Float = place.radiusMed_m.coerceAtLeast(450.0f)

    /**
     * Returns six corners as (latitude, longitude) pairs at bearings -30, 30, 90, 150, 210 and 270
     * degrees from the origin.
     */
    private fun circlePoints(place: Place): List<Pair<Double, Double>> {
        val radius = hexagonRadius(place)
        val tempLati = place.bestValue
        val tempLongi = place.worstValue
        val north = place.lastValue
        val south = place.tempValue

        // Clipping happens only when all four bound values are present, which is why the !! reads
        // below run only when b is true.
        val b = tempLati != null && tempLongi != null && north != null && south != null
        // Places beyond the medium radius are centred on centerLatLng, and all others on latLng.
        val latlng = if (place.isBeyondMediumRadius) place.centerLatLng else place.latLng
        val origin = LatLng(latlng.first, latlng.second)

        // six hexagon corners, clipped to the place's bounds when all of them are known
        return (-30 until 330 step 60).mapIndexed { index, angle ->
            val point = SphericalUtil.computeOffset(origin, radius.toDouble(), angle.toDouble())

            var lati = point.latitude
            var longi = point.longitude

            // Corners 0-1 get a longitude at least bestValue, corner 2 a latitude at most
            // worstValue, corners 3-4 a longitude at most lastValue, and corner 5 a latitude at
            // least tempValue.
            if (b) {
                when (index) {
                    in 0..1 -> {
                        longi = max(tempLati!!, point.longitude)
                    }
                    2 -> {
                        lati = min(tempLongi!!, point.latitude)
                    }
                    in 3..4 -> {
                        longi = min(north!!, point.longitude)
                    }
                    5 -> {
                        lati = max(south!!, point.latitude)
                    }
                }
            }

            lati to longi
        }
    }

    /**
     * Caches a place's hexagon, whether the camera centre lies inside it, and its distance from
     * the centre in metres.
     */
    private data class Place_WithData(
        val place: Place,
        val hexagon: List<Pair<Double, Double>>,
        val isInside: Boolean,
        val distanceInMeter: Float,
    )

    protected suspend fun onLoadAndPost(source: List<Place>, newCamera: CameraState, oldCamera: CameraState?, gtfs: GtfsDatabaseReader) {

        /**
         * Agencies are looked up once for the ids and parent ids of all source places, with
         * duplicates removed.
         */
        val agencies = gtfs.getAgencyIdsByParentPlaceIds(
            listOf(source.map(Place::id), source.map(Place::parentPlaceID)).flatten().distinct()
        )

        val operations = ArrayList<Boolean>()
        /**
         * After the fold, places containing the centre come first, and ties are broken by
         * distance. Inside places at 900 m and 300 m and an outside one at 100 m order as 300 m,
         * 900 m, 100 m.
         */
        val activeList = source.fold(ArrayList<Place_WithData>()) { list, place ->
            val center = circlePoints(place)
            val active = PolyUtil.containsLocation(newCamera.center.first, newCamera.center.second, center.map { (lati, longi) -> LatLng(lati, longi) }, true)
            val distance = place.distanceFrom(newCamera.center)
            operations.add(
                list.add(Place_WithData(
                    place = place,
                    hexagon = center,
                    isInside = active,
                    distanceInMeter = distance
                )),
            )
            list
        }.sortedWith(TieBreakComparator(InsideFirstComparator()))

        /**
         * The order used here is radiusMed_m, largest first, so each place's z offset is keyed by
         * the place itself. The !! lookup below needs every listed place to be a key.
         */
        val placeOffsets = mapByFraction(activeList.sortedWith(PlaceDistanceComparator())) { it.place }

        val candidates = activeList
            .mapIndexed { index, item ->
                val place = item.place
                // Because inside places sort first, index 0 is outside only when no place contains
                // the centre.
                val firstInterval = index == 0
                val currentAffected = item.isInside
                // Smaller radius classes need a closer zoom before the lightest fills apply. For
                // example, a tiny place containing the centre at zoom 13.8 is false here and gets
                // alphaInside30.
                val inside50 = when {
                    currentAffected && place.isTinyRadius -> newCamera.zoom >= 14.0f
                    currentAffected && place.hasSmallRadius -> newCamera.zoom >= 13.5f
                    currentAffected && place.hasMediumRadius -> newCamera.zoom >= 13.0f
                    else -> currentAffected && place.hasLargeRadius && newCamera.zoom >= 12.0f
                }
                val alpha = when {
                    // At zoom 13.5 or more, a containing place beyond the medium radius gets
                    // alphaInside2, and any other gets alphaInside5.
                    currentAffected && inside50 -> if (place.isBeyondMediumRadius && newCamera.zoom >= 13.5f) alphaInside2 else alphaInside5
                    currentAffected -> alphaInside30
                    // This applies only to the first entry when nothing contains the centre, and
                    // the rest fall back to the candidate colour.
                    firstInterval -> alphaOutside50
                    else -> alphaOutside10
                }
                // The id combines place.id and the chosen fill, and also serves as the click tag's
                // group id.
                val overlayId = joinKeyValues(place.id, alpha)
                val overlay = Polygon2(
                    points = item.hexagon,
                    fillColor = alpha,
                    strokeWidth = circleRadius,
                    strokeColor = colorNearby,
                    zIndex = SearchTarget.PLACE.level + placeOffsets[place]!!,
                    clickable = true,
                    tag = MapProviderBase.ItemGroup(overlayId, listOf(place))
                )
                overlayId to overlay
            }.toMap()

        postNewItems(candidates)

        postSourceChanged(source)

        val location = LocationHolder.orCreate
        /**
         * first() needs a non-empty source; onNewCamera returns before this point on empty
         * results.
         */
        val nearest = activeList.first().place

        /**
         * Agencies are sent only when the nearest place differs from the held location's place or
         * NearbyStopsLayer is not showing.
         */
        val resetDiceIndicator = nearest != location.place || !isShowing(NearbyStopsLayer::class)

        postSearchCallback {
            // The block's own this is passed as the callback that receives the updates.
            fillPlaceUpdate(
                place = nearest,
                candidates = agencies,
                resetDiceIndicator = resetDiceIndicator,
                updateHolder = this
            )
        }
    }

    /**
     * The place is always reported, and agencies only when resetDiceIndicator is true.
     */
    private fun fillPlaceUpdate(place: Place, resetDiceIndicator: Boolean, candidates: AgencyCollection?, updateHolder: MapProviderBase.Callback) {
        updateHolder.onPlaceChanged(place)
        if (!resetDiceIndicator)
            return
        updateHolder.onAgenciesChanged(candidates)
    }

    private class InsideFirstComparator : Comparator<Place_WithData> {
        override fun compare(o1: Place_WithData, o2: Place_WithData): Int {
            // false sorts before true, so places whose isInside is true come first.
            return compareValues(!o1.isInside, !o2.isInside)
        }
    }

    private class PlaceDistanceComparator : Comparator<Place_WithData> {
        override fun compare(o1: Place_WithData, o2: Place_WithData): Int {
            // o2 is compared against o1, so places with a larger radiusMed_m sort first.
            return compareValues(o2.place.radiusMed_m, o1.place.radiusMed_m)
        }
    }

    private class TieBreakComparator(
        private val primary: Comparator<Place_WithData>,
    ) : Comparator<Place_WithData> {
        override fun compare(o1: Place_WithData, o2: Place_WithData): Int {
            val r = primary.compare(o1, o2)
            // Equal entries under the primary order fall back to ascending distance from the
            // camera centre.
            return if (r == 0) compareValues(o1.distanceInMeter, o2.distanceInMeter) else r
        }
    }

}
