/*
 * Declares one map-control contract in which nearly every member has a do-nothing default: queries
 * return null, false or true, and camera moves report success without moving. Implementers
 * override what their map supports. restoreState is the only abstract member, so each
 * implementation must say how a saved Bundle is restored and how the ReadyCallback is reached.
 * Some members derive from others: zoom reads currentZoom, target reads center, and several
 * animate defaults read isMoving at call time. As a lifecycle observer and network listener, an
 * implementation can also receive lifecycle events and connectivity changes, which default to
 * no-ops.
 */
package app.map3

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import app.extension.ProviderBase
import app.map3.AbstractMapExtension.MapCreateCallback as ReadyCallback
import app.map4.GoogleMapView as GoogleMapExtension
import app.map5.Marker2
import app.map5.Polyline2
import app.receivers.NetworkStateReceiver
import huawei.map.adapter.HuaweiMapAdapter as HuaweiMapExtension

/**
 * MapExtension provides the interfaces which controls [GoogleMapExtension] and [HuaweiMapExtension]
 */
interface MapExtension : DefaultLifecycleObserver, NetworkStateReceiver.NetworkListener {

    /**
     * This is a plain cast, so it throws ClassCastException when the implementation is not a
     * HuaweiMapExtension, for example MapExtensionDefault.
     */
    fun getHuaweiMap(): HuaweiMapExtension {
        return this as HuaweiMapExtension
    }

    /**
     * Same cast rule: any implementation other than GoogleMapExtension throws ClassCastException
     * here.
     */
    fun getGoogleMap(): GoogleMapExtension {
        return this as GoogleMapExtension
    }

    fun setPadding(start: Int, top: Int, end: Int, bottom: Int) {}

    /**
     * Half the diagonal of the shown area in metres, null without a map.
     */
    val visibleRadius: Float? get() = null

    /**
     * The camera zoom, null without a map.
     */
    fun currentZoom(): Float? {
        return null
    }

    /**
     * Reads through currentZoom on every access, so an implementation that overrides currentZoom
     * changes zoom as well.
     */
    val zoom: Float? get() = currentZoom()

    fun getMinZoom(): Float? {
        return null
    }

    fun getMaxZoom(): Float? {
        return null
    }

    /**
     * The animate default is evaluated per call as !isMoving(). With the default isMoving of false
     * the move animates, while an implementation reporting a move in progress gets an instant
     * jump. The default body returns true without moving.
     */
    fun moveToCurrentPosition(animate: Boolean = !isMoving(), requestCode: Int = 0): Boolean {
        return true
    }

    /**
     * Null by default, and target below reads it, so overriding center also changes target.
     */
    val center: Pair<Double, Double>? get() = null
    /**
     * Where the camera looks: the centre of the shown area.
     */
    val target: Pair<Double, Double>? get() = center

    /**
     * Follows the same animate rule as moveToCurrentPosition, with zoom defaulting to 17 and
     * bearing and tilt to null. A Pair or null argument resolves to this overload rather than the
     * Any overload further down.
     */
    fun moveToPosition(latLng: Pair<Double, Double>?, animate: Boolean = !isMoving(), zoom: Float = 17.0f, bearing: Float? = null, tilt: Float? = null, requestCode: Int = 0): Boolean {
        return true
    }

    fun setAnimatorDelay(cameraAnimatorDelay: Int) {
    }

    /**
     * Takes a drawn item (one that [addOptions] returned) off the map again.
     */
    fun removeItem(item: Any): Any? {
        return null
    }

    fun setOnMapReadyCallback(callback: Any) {}

    fun moveToDefaultCityPosition(animate: Boolean = !isMoving(), requestCode: Int = 0): Boolean {
        return true
    }

    fun clear(): Boolean { return false }

    fun clearPolylines(): Boolean { return false }

    fun clearMarkers(): Boolean { return false }

    fun enableCameraOffset() {}

    fun disableCameraOffset() {}

    fun hasMap(): Boolean { return false }

    fun isReady(): Boolean { return false }

    /**
     * This is a separate default, not derived from isReady. An implementation that overrides only
     * isReady still returns true here.
     */
    fun isNotReady(): Boolean { return true }

    fun hasItems(): Boolean { return false }

    /**
     * Like isNotReady, this is independent of hasItems and must be overridden alongside it to stay
     * consistent.
     */
    fun hasNoItems(): Boolean { return true }

    fun hasMarkers(): Boolean { return false }

    fun isMapReady(): Boolean { return false }

    fun initializeMapsSdk(): Boolean { return false }

    fun setOnMarkerClickListener(callback: Any) {}
    val zoomGesturesEnabled: Boolean get() { return false }

    val isBuildingsEnabled: Boolean get() { return false }

    val scrollEnabled: Boolean get() { return false }

    val rotateEnabled: Boolean get() { return false }

    val isTiltEnabled: Boolean get() { return false }

    val isIndoorEnabled: Boolean get() { return false }

    val isTrafficEnabled: Boolean get() { return false }

    val isZoomControlsEnabled: Boolean get() { return false }

    fun isMoving(): Boolean { return false }

    fun setBounds(southWest: Pair<Double, Double>, northEast: Pair<Double, Double>) {}

    fun containsLatLng(latLng: Pair<Double, Double>): Boolean { return false }
    open fun refresh() {}

    fun onResume() {}

    fun addPolyline(polyline: Polyline2): Any? {
        return null
    }
    val isCompassEnabled: Boolean get() {
        return false
    }
    val isMapToolbarEnabled: Boolean get() {
        return false
    }
    val isMyLocationButtonEnabled: Boolean get() {
        return false
    }

    fun addOptions(itemOptions: ProviderBase): Any? {
        return null
    }

    fun addMarkers(markers: List<Marker2>): Boolean { return false }

    /**
     * This is the only member without a body, and MapExtensionDefault below answers it from
     * callback.checkPrerequisites().
     */
    fun restoreState(savedInstanceState: Bundle?, callback: ReadyCallback): Boolean

    /**
     * Unlike the Pair overload, animate here defaults to true whatever isMoving returns.
     */
    fun moveToPosition(cameraPosition: Any, animate: Boolean = true, requestCode: Int = 0): Boolean { return true }

    fun onDestroyView() {}

    override fun onNetworkStateChanged(isConnected: Boolean) {}

    /**
     * Inherits every default, so it reports no map, not ready and no items while accepting camera
     * calls.
     */
    object MapExtensionDefault: MapExtension {
        override fun restoreState(savedInstanceState: Bundle?, callback: ReadyCallback): Boolean {
            return callback.checkPrerequisites()
        }
    }

}
