/*
 * Adapts the generic MapProvider to Huawei Map Kit types, using the same fixed center and corner
 * coordinates as the Google provider. configureMap clamps the camera target to that rectangle and
 * sets zoom, watermark and gesture options. enableLocation reports only whether location
 * permission is held, enabling the my-location layer and publishing the map when it is. Exceptions
 * in enableLocation and createMarker become false or null, and createMarker also reports them to
 * CrashReporter. The converters wrap coordinate pairs, bitmaps and Locations as Huawei model
 * objects.
 */
package app.maps

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.location.Location
import app.context.AppContext
import app.crash.CrashReporter
import app.location.EventBus
import app.graphics.BitmapUtils
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.BitmapDescriptor
import com.huawei.hms.maps.model.BitmapDescriptorFactory
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.LatLngBounds
import compat.resources.ResourceLoader
import sdk.provider.PermissionHelper

object HuaweiMapProvider : MapProvider<
        LatLng,
        LatLngBounds,
        HuaweiMap,
        BitmapDescriptor
        >() {

    val instance: HuaweiMapProvider get() = this

    // Each coordinate object is created on first read and then reused.
    private val primaryCenter = lazy {
        createPrimaryCenter()
    }

    private val secondaryCenter = lazy {
        createSecondaryCenter()
    }

    private val southWestBound = lazy {
        createSouthWest()
    }

    private val northEastBound = lazy {
        createNorthEast()
    }

    private fun createSecondaryCenter() = LatLng(47.038896, 19.198901)
    private fun createPrimaryCenter() = LatLng(47.497912, 19.040235)
    private fun createNorthEast() = LatLng(48.619915, 23.008089)
    private fun createSouthWest() = LatLng(45.606873, 16.052274)

    // Returns the permission result itself. EventBus receives the map only after the my-location
    // layer is enabled, and any exception gives false.
    override fun enableLocation(map: HuaweiMap): Boolean = runCatching {
        PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION).also {
            if (it) {
                map.isMyLocationEnabled = true
                EventBus.publishHuaweiMap(map)
            }
        }
    }.getOrDefault(false)

    override fun configureMap(map: HuaweiMap) {
        // The watermark is switched on, and zoom can never go out below 6.2.
        map.setWatermarkEnabled(true)
        map.setMinZoomPreference(6.2f)
        map.setBuildingsEnabled(true)
        // The rectangle comes from the cached corners, where south-west latitude 45.606873 is
        // below north-east 48.619915.
        map.setLatLngBoundsForCameraTarget(LatLngBounds(getSouthWest(), getNorthEast()))
        map.uiSettings.apply {
            isMyLocationButtonEnabled = false
            isMapToolbarEnabled = false
            isZoomControlsEnabled = false
            isCompassEnabled = true
            isTiltGesturesEnabled = true
            isZoomGesturesEnabled = true
            isScrollGesturesEnabled = true
            isRotateGesturesEnabled = true
        }
    }

    override fun createMarker(drawable: Int, tint: Int?, scale: Float): BitmapDescriptor? =
        runCatching {
            AppContext.getContextWrapper().let {
                with(BitmapUtils) {
                    BitmapDescriptorFactory.fromBitmap(
                        ResourceLoader.getDrawable(it, drawable).apply {
                            // tint is a color resource id. mutate keeps the color filter off the
                            // drawable state that other users of the same resource share.
                            tint?.let { c ->
                                this?.mutate()
                                    ?.setColorFilter(it.resources.getColor(c), PorterDuff.Mode.SRC_ATOP)
                            }
                        }.toBitmap().scaleMapMarker(scale)
                    )
                }
            }
        }.onFailure(CrashReporter::report).getOrNull()

    override fun getPrimaryCenter(): LatLng = primaryCenter.value

    override fun getNorthEast(): LatLng = northEastBound.value

    override fun getSouthWest(): LatLng = southWestBound.value

    override fun toLatLng(pair: Pair<Double, Double>) = LatLng(pair.first, pair.second)

    // first is the south-west (latitude, longitude) pair and second is the north-east pair.
    override fun Pair<Pair<Double, Double>, Pair<Double, Double>>.toLatLngBounds() =
        LatLngBounds(toLatLng(first), toLatLng(second))

    override fun Bitmap.toBitmapDescriptor() = BitmapDescriptorFactory.fromBitmap(this)

    override fun Location.toLatLngFromLocation() = LatLng(latitude, longitude)
}
