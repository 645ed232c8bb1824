/*
 * Puts whichever map kit is in use behind one sealed generic base, whose type parameters are that
 * kit's coordinate, bounds, map and marker-icon types. Subclasses supply the kit-specific
 * conversions and marker creation. The base holds each marker icon in its own lazy, so
 * createMarker runs for an icon only when that icon is first read, and its result, null included,
 * is then cached. The companion picks one provider on first use, preferring Google services over
 * Huawei. It also keeps coordinate pairs in (latitude, longitude) order and has helpers that turn
 * them into android Location objects for distance checks.
 */
package app.maps

import android.location.Location
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import android.graphics.Bitmap
import app.base.ComponentBase
import hu.hd.jalterix.R

sealed class MapProvider<LAT_LNG, LAT_LNG_BOUNDS, MAP, BITMAP_DESCRIPTOR> : ComponentBase() {
    /**
     * Only the selected marker gets a colour tint and the largest scale; the other icons pass no
     * colour and a scale of 0.9 or 1.1.
     */
    private val tintedMarkerLazy: Lazy<BITMAP_DESCRIPTOR?> = lazy { createMarker(2131231174, 2131099814, 1.4f) }
    private val warningMarkerLazy: Lazy<BITMAP_DESCRIPTOR?> = lazy { createMarker(R.drawable.marker_warning, null, 0.9f) }
    private val currentMarkerLazy: Lazy<BITMAP_DESCRIPTOR?> = lazy { createMarker(R.drawable.marker_marker_current, null, 0.9f) }
    private val genericMarkerLazy: Lazy<BITMAP_DESCRIPTOR?> = lazy { createMarker(R.drawable.marker_generic, null, 0.9f) }
    private val fenceMarkerLazy: Lazy<BITMAP_DESCRIPTOR?> = lazy { createMarker(R.drawable.marker_fence, null, 0.9f) }
    private val stopMarkerLazy: Lazy<BITMAP_DESCRIPTOR?> = lazy { createMarker(R.drawable.marker_stop, null, 1.1f) }
    private val busMarkerLazy: Lazy<BITMAP_DESCRIPTOR?> = lazy { createMarker(R.drawable.marker_bus, null, 1.1f) }
    private val underConstructionMarkerLazy: Lazy<BITMAP_DESCRIPTOR?> = lazy { createMarker(R.drawable.marker_under_construction, null, 1.1f) }

    /**
     * Called only from the marker lazies above; a null result is cached as well, so it is not
     * tried again for that icon.
     */
    abstract fun createMarker(@DrawableRes drawable: Int, @ColorRes color: Int?, scale: Float): BITMAP_DESCRIPTOR?

    //region What each map kit answers in its own types
    abstract fun enableLocation(map: MAP): Boolean

    abstract fun configureMap(map: MAP)

    abstract fun getPrimaryCenter(): LAT_LNG

    abstract fun getNorthEast(): LAT_LNG

    abstract fun getSouthWest(): LAT_LNG

    /**
     * The pair is read as (latitude, longitude), the same order createLocation uses below.
     */
    abstract fun toLatLng(pair: Pair<Double, Double>): LAT_LNG

    /** The first pair is the south-west corner, the second the north-east one. */
    abstract fun Pair<Pair<Double, Double>, Pair<Double, Double>>.toLatLngBounds(): LAT_LNG_BOUNDS

    abstract fun Bitmap.toBitmapDescriptor(): BITMAP_DESCRIPTOR

    abstract fun Location.toLatLngFromLocation(): LAT_LNG
    //endregion

    fun getDefaultMarker(): BITMAP_DESCRIPTOR? {
        // Same cached icon object as genericMarker.
        return this.genericMarkerLazy.value
    }

    /**
     * The tinted marker, shown for a selected item.
     */
    val selectedMarker: BITMAP_DESCRIPTOR?
        get() = tintedMarkerLazy.value

    /**
     * Backed by the fence icon, so altMarker and fenceMarker return the same object.
     */
    val altMarker: BITMAP_DESCRIPTOR?
        get() = fenceMarkerLazy.value

    val fenceMarker: BITMAP_DESCRIPTOR?
        get() = altMarker

    val warningMarker: BITMAP_DESCRIPTOR?
        get() = warningMarkerLazy.value

    val busMarker: BITMAP_DESCRIPTOR?
        get() = busMarkerLazy.value

    val stopMarker: BITMAP_DESCRIPTOR?
        get() = stopMarkerLazy.value

    val underConstructionMarker: BITMAP_DESCRIPTOR?
        get() = underConstructionMarkerLazy.value

    val genericMarker: BITMAP_DESCRIPTOR?
        get() = genericMarkerLazy.value

    val currentMarker: BITMAP_DESCRIPTOR?
        get() = currentMarkerLazy.value

    /**
     * Uses the stop icon, so it returns the same object as stopMarker.
     */
    val primaryMarker: BITMAP_DESCRIPTOR?
        get() {
            return stopMarkerLazy.value
        }

    companion object {
        /**
         * Evaluated once, on the first read of defaultMap or instance(); availability is not
         * checked again afterwards, so a null result (neither service present) also stays cached.
         */
        private val defaultMapLazy = lazy<MapProvider<*, *, *, *>?> {
            when {
                // Google wins when both services are available.
                FeatureGate.instance.isGoogleServicesAvailable() -> GoogleMapProvider.instance
                HmsAvailability.instance.isHuaweiServicesAvailable() -> HuaweiMapProvider.instance
                else -> null
            }
        }
        val defaultMap: MapProvider<*, *, *, *>?
            get() {
                return defaultMapLazy.value
            }

        fun instance(): MapProvider<*, *, *, *>? = defaultMap

        /**
         * Fixed coordinate pairs in (latitude, longitude) order, usable with toLocation or
         * distanceFrom.
         */
        private val primaryLatLngLazy = lazy {
            Pair(47.497912, 19.040235)
        }
        val primaryLatLng: Pair<Double, Double>
            get() {
                return primaryLatLngLazy.value
            }

        private val secondaryLatLngLazy = lazy {
            Pair(47.038896, 19.198901)
        }
        val secondaryLatLng: Pair<Double, Double>
            get() {
                return secondaryLatLngLazy.value
            }

        /**
         * Builds a Location from the pair and returns Location.distanceTo, which is in metres.
         */
        fun Location.distanceFrom(latLng: Pair<Double, Double>): Float {
            return distanceTo(latLng.toLocation())
        }

        /**
         * Only latitude and longitude are set here; nothing else on the Location is filled in.
         */
        fun createLocation(lat: Double, lon: Double, provider: String = ""): Location {
            return Location(provider).also {
                it.latitude = lat
                it.longitude = lon
            }
        }

        fun toLocation(latLng: Pair<Double, Double>): Location = latLng.toLocation()

        fun Pair<Double, Double>.toLocation(provider: String = ""): Location {
            return createLocation(this.first, this.second, provider)
        }

    }
}
