/*
 * Holds map state in a single shared instance: location, zoom levels, selected route, place, stop
 * group and stop selection. The instance is reached through orCreate and dropped by clearInstance.
 * Every property setter throws unless it runs inside edit, which allows modification only while
 * its block runs. Reads are allowed at any time, and isPlaceZoomed is derived from place and
 * zoomLevel.
 */
package app.map.overlay

import app.agency.AgencyCollection
import app.agency.NullableIdSet
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops

class LocationHolder private constructor() {
    companion object {
        private var instance: LocationHolder? = null

        /**
         * Created lazily; after clearInstance, the next access returns a fresh holder with all
         * values null.
         */
        val orCreate: LocationHolder
            get() {
                var i = instance
                if (i == null) {
                    i = LocationHolder()
                    instance = i
                }
                return i
            }

        fun clearInstance() {
            instance = null
        }
    }

    private var opened = false

    // Values may only be changed inside edit()
    private fun checkOpened() {
        if (!opened) {
            throw RuntimeException("Not opened modification")
        }
    }

    var location: Pair<Double, Double>? = null
        set(value) {
            checkOpened()
            field = value
        }

    var minZoomLevel: Float? = null
        set(value) {
            checkOpened()
            field = value
        }

    var zoomLevel: Float? = null
        set(value) {
            checkOpened()
            field = value
        }

    var selectedRoute: AgencyCollection? = null
        set(value) {
            checkOpened()
            field = value
        }

    var place: Place? = null
        set(value) {
            checkOpened()
            field = value
        }

    var stopGroup: StopGroupWithStops? = null
        set(value) {
            checkOpened()
            field = value
        }

    var stopSelection: NullableIdSet? = null
        set(value) {
            checkOpened()
            field = value
        }

    val isPlaceZoomed: Boolean
        get() {
            // For example, with a place set, a zoom of 13 gives true and 12.5 gives false.
            return place != null && zoomLevel != null && zoomLevel!! >= 13
        }

    fun edit(block: (LocationHolder) -> Unit) {
        this.opened = true
        block(this)
        // Resetting the flag makes any later setter call outside edit throw again.
        this.opened = false
    }
}
