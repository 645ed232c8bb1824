/*
 * Shows transit stop groups near the camera center as circles at middle zoom levels and as one
 * marker per stop at high zoom levels. A new camera asks the GTFS reader for up to 50 nearest
 * groups. A small camera change reuses the current itemsList instead. loadAndPostStops adds
 * derived values to each group and sorts the groups, picks overlays by zoom, chooses a best group
 * and reports its place, agencies, stop and routes through the search callback. The companion flag
 * nearbyEnabled is shared by every instance, and each non-empty query result sets it back to true.
 */
package app.map.layer

import android.graphics.Color
import app.agency.AgencyKeyLink.Companion.toAgencyCollection
import app.agency.AgencyKeyLink.Companion.toNullableIdSet
import app.context.AppContext
import app.data.GtfsDatabaseReader
import com.google.maps.android.SphericalUtil as GeoUtils
import jalterix.layer.base.BaseTerkepLayer as LayerBase
import jalterix.layer.base.BaseTerkepLayer.Companion.SearchTarget
import jalterix.layer.base.BaseTerkepLayer.MapConfig as CameraState
import app.map.overlay.LocationHolder
import app.map5.CircleOverlay
import app.map5.Marker2
import app.maps.MapProvider
import app.maps.MapProvider.Companion.toLocation
import com.google.android.gms.maps.model.LatLng
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops

class NearbyStopsLayer : LayerBase<StopGroupWithStops>() {

    companion object {
        /**
         * Passed as the fourth argument of the nearest-groups query; a false value set through
         * setNearbyEnabled lasts only until a query returns data.
         */
        private var nearbyEnabled = true

        /**
         * Upper bound of the inclusive circle range 13.5..18 used in loadAndPostStops.
         */
        private val clusterMaxZoom = 18F
        val stopZoom = 16.5F

        fun setNearbyEnabled(enabled: Boolean) {
            nearbyEnabled = enabled
        }
    }

    private val strokeWidth = 7F
    private val insideColor = AppContext.resources.getColor(R.color.stop_inside_stroke)
    private val outsideColor = Color.GREEN
    private val stopColor = AppContext.resources.getColor(R.color.stop_color)
    private val baseColor = AppContext.resources.getColor(R.color.stop_fill_base)

    /**
     * Fill colors built once per instance from the base color and green; updateClusters uses them
     * only for circle fills.
     */
    private val selectedColor = baseColor.applyAlpha(10)
    private val frequentColor = baseColor.applyAlpha(30)
    private val rareColor = Color.GREEN.applyAlpha(15)

    override fun onAttach() {
        super.onAttach()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Recomputes overlays for the items already posted, with no database query; nothing happens
     * while itemsList is null.
     */
    override suspend fun onLittleCameraChange(current: CameraState, last: CameraState?, gtfs: GtfsDatabaseReader) {
        itemsList?.let { loadAndPostStops(it, current, last, gtfs) }
    }

    override suspend fun onNewCamera(current: CameraState, last: CameraState?, gtfs: GtfsDatabaseReader) {
        val newData = gtfs.findNearestStopGroupsWithStops(
            current.center,
            current.radiusInKm,
            50,
            nearbyEnabled,
        )
        // A null or empty result clears both items and source, and nearbyEnabled keeps its value.
        if (newData.isNullOrEmpty()) {
            postNewItems(null)
            postSourceChanged(null)
        } else {
            loadAndPostStops(newData, current, last, gtfs)
            nearbyEnabled = true
        }
    }

    override fun onClear() {
        super.onClear()
    }

    /**
     * Values computed once per group so that sorting, the best-group choice and coloring read them
     * without recomputing.
     */
    private data class StopGroup_WithData(
        val stopGroupWithStops: StopGroupWithStops,
        val isInside: Boolean,
        val distanceInMeter: Float,
        val circleRadius: Double,
        val frequency: Int,
    )

    protected suspend fun loadAndPostStops(
        stopGroupsWithStops: List<StopGroupWithStops>,
        current: CameraState,
        last: CameraState?,
        gtfs: GtfsDatabaseReader
    ) {
        /**
         * When this is true, the place of the best group's first stop is reported.
         */
        val clearPlace = !isShowing(NearbyPlacesLayer::class) || LocationHolder.orCreate.location == null
        val list = stopGroupsWithStops.map {
            val radius = it.getSearchRadius()
            val groupPos = it.getStopGroupLocation()
            // Geodesic meters from the group center to the camera center, compared with the search
            // radius: a center 20 m away with a 35 m radius counts as inside.
            val isInside = GeoUtils.computeDistanceBetween(
                LatLng(groupPos.first, groupPos.second),
                LatLng(current.center.first, current.center.second)
            ) <= radius
            StopGroup_WithData(
                stopGroupWithStops = it,
                isInside = isInside,
                distanceInMeter = it.stopGroup.distanceFrom(current.center),
                circleRadius = radius,
                frequency = it.stops.sumOf { stop -> stop.frequency }
            )
        }.let { loadedList ->
            val ss1 = compareBy<StopGroup_WithData> { !it.isInside }
            loadedList.sortedWith(ss1.thenBy { it.distanceInMeter })
        }
        /**
         * Between zoom 16 and 18 both circles and markers are shown; below 13.5 only the circles
         * are removed.
         */
        when (current.zoom) {
            in 13.5F..clusterMaxZoom -> updateClusters(list, current.zoom);
            else -> removeItemsBy(CircleOverlay::class)
        }
        when (current.zoom) {
            in 16F..Float.MAX_VALUE -> postStopMarkers(list);
            else -> removeItemsBy(Marker2::class)
        }
        /**
         * Needs a non-empty list and a best group with at least one stop, because first() is used.
         * Example: at zoom 15.5 with groups 40 m and 80 m away and summed frequencies 10 and 25,
         * the 25 group wins even though it is farther.
         */
        val best = when {
            current.zoom >= 15F && list.allWithinDistance(distance = 100) -> list.sortedWith(compareByDescending { it.frequency }).first()
            else -> list.first()
        }.stopGroupWithStops
        val firstStop = best.stops.first()
        val place = firstStop.placeParent

        val layerVisible = isShowing(NearbyPlacesLayer::class)
        val showAgencies = !layerVisible

        /**
         * Agencies are gathered from all input groups only while the places layer is hidden, and
         * they are reported only then.
         */
        val agencies = when {
            layerVisible -> null
            else -> stopGroupsWithStops.mapNotNull { it.stopGroup.agencies?.ids }.flatten().toAgencyCollection()
        }

        /**
         * Route ids from every input group are flattened in input order before being turned into
         * the id set.
         */
        val routes = stopGroupsWithStops.mapNotNull { it.stopGroup.relatedRoutes?.ids }.flatten().toList()
        val routeIds = routes.toNullableIdSet()

        /**
         * Reports in a fixed order: the place (if clearPlace), then the agencies (if shown), then
         * the best stop group, then the routes.
         */
        postSearchCallback {
            when {
                clearPlace -> onPlaceChanged(place)
            }
            when {
                showAgencies -> onAgenciesChanged(agencies)
            }
            onStopChanged(best)
            onRoutesChanged(routeIds)
        }

        /**
         * The source receives the unsorted input list, not the sorted derived list.
         */
        postSourceChanged(stopGroupsWithStops)
    }

    /**
     * Two-stop groups use 1.35 times the distance from the group center to the nearer stop; other
     * groups use stopGroup.radius(). The result is never below 35 m: 40 m gives 54 m, and 20 m
     * gives 27 m, raised to 35.
     */
    private fun StopGroupWithStops.getSearchRadius(): Double {
        val radius = when (stops.size) {
            2 -> {
                val center = getStopGroupLocation().toLocation()
                val closesDist = stops.map { (it to center.distanceTo(it.location)) }
                    .sortedBy { it.second }.first().second
                closesDist * 1.35
            }

            else -> stopGroup.radius().toDouble()
        }
        val temp = Math.max(radius, 35.0)
        return temp
    }

    private fun StopGroupWithStops.getStopGroupLocation() = stopGroup.centerLatLng

    /**
     * Returns true for an empty list, because 0 equals 0.
     */
    private fun List<StopGroup_WithData>.allWithinDistance(distance: Int): Boolean {
        val withinCount = this.filter {
            it.distanceInMeter <= distance
        }.size
        return withinCount == this.size
    }

    private suspend fun updateClusters(nearestStopGroups: List<StopGroup_WithData>, cameraZoom: Float) {
        // Sums stop frequencies per StopGroup; if the same StopGroup appears twice, the later
        // entry replaces the earlier one.
        val freq = buildMap<StopGroup, Float> {
            for (groupData in nearestStopGroups) {
                put(
                    groupData.stopGroupWithStops.stopGroup,
                    groupData.stopGroupWithStops.stops.map { it.frequency.toFloat() }.sum()
                )
            }
        }
        val closest = freq.maxBy { it.value }
        // Median of the summed frequencies. At zoom 13.5 up to but not including 15, only groups
        // at or above it stay: frequencies 5, 10 and 40 keep 10 and 40.
        val average = freq.map { it.value }.medianOf()
        val freqs = freq.map { it.value }.sorted()
        val farthest = freq.minBy { it.value }

        val vis = when {
            cameraZoom >= 13.5F && cameraZoom < 15F -> {
                val finalList = nearestStopGroups
                    .filter { freq[it.stopGroupWithStops.stopGroup]!! >= average }
                finalList

            }

            else -> {
                val finalList = nearestStopGroups
                finalList
            }
        }

        val t1 = nearestStopGroups
            .sortedWith(compareByDescending { it.stopGroupWithStops.stopGroup.distanceMed_m })
        // Offsets are keyed by StopGroup and built from the groups sorted by descending
        // distanceMed_m; each one is added to the stop-group z level.
        val offsets = mapByFraction(t1) { it.stopGroupWithStops.stopGroup }

        val items = buildMap {
            vis.forEachIndexed { index, groupData ->
                val stood = groupData.stopGroupWithStops
                // Index zero of vis, which can differ from the first sorted group once the median
                // filter has run.
                val isFirst = index == 0
                val isInside = groupData.isInside
                val group = stood.stopGroup
                val stopCount = stood.stops.size
                val firstInfoId = stood.stops.first().infoID
                val groupId = group.groupID
                val center = stood.getStopGroupLocation()
                val radiusON_m = groupData.circleRadius
                // inside groups are highlighted, then the first (closest) one, the rest is faint
                val fillColor = when {
                    isInside -> selectedColor
                    isFirst -> frequentColor
                    else -> rareColor
                }
                // The key includes the fill color, so a group whose color changes gets a new key.
                val key = joinKeyValues(groupId, fillColor)
                val entry = LayerBase.ItemGroup(key, listOf(stood))
                put(
                    key,
                    CircleOverlay(
                        location = center,
                        radius = radiusON_m,
                        strokeColor = insideColor,
                        strokeWidth = strokeWidth,
                        fillColor = fillColor,
                        zIndex = SearchTarget.STOP_GROUP.level + offsets[group]!!,
                        visible = true,
                        tag = entry
                    )
                )
            }
        }
        postNewItems(items)
    }


    /**
     * Places one marker for each stop of each group and needs MapProvider.defaultMap to be
     * non-null. The icon and mappingID follow the same three cases: 1 means active and inside
     * (selected marker), 2 means active only (default marker), and 3 means frequency zero (primary
     * marker).
     */
    private suspend fun postStopMarkers(nearestStopGroups: List<StopGroup_WithData>) {
        val items = buildMap {
            for (groupData in nearestStopGroups) {
                for (stop in groupData.stopGroupWithStops.stops) {
                    val pos = stop.latLngPair
                    val markerIcon = MapProvider.defaultMap!!.let {
                        when {
                            stop.frequency > 0 && groupData.isInside -> it.selectedMarker
                            stop.frequency > 0 -> it.getDefaultMarker()
                            else -> it.primaryMarker
                        }
                    }
                    val mappingID = when {
                        stop.frequency > 0 && groupData.isInside -> 1
                        stop.frequency > 0 -> 2
                        else -> 3
                    }
                    // The key joins the stop key with its category, so the same stop in two
                    // categories gets two keys.
                    val key = joinKeyValues(stop.stopKey, (mappingID))
                    val entry = LayerBase.ItemGroup(
                        key,
                        stop
                    )
                    // A stop reached twice with the same category throws and stops the whole
                    // marker post.
                    if (containsKey(key)) {
                        throw RuntimeException("Already added => '${stop.stopKey}'")
                    }
                    put(
                        key,
                        Marker2(
                            position = pos,
                            iconAsDescriptor = markerIcon,
                            zIndex = SearchTarget.STOP.level,
                            tag = entry
                        )
                    )
                }
            }
        }
        postNewItems(items)
    }
}
