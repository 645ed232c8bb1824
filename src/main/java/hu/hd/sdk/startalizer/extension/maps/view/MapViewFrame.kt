/*
 * Hosts one provider's map view inside a frame: the view is created the first time its getter is
 * read and added to fill the frame. Touches are noted before the children see them, and lifecycle
 * calls go to each map view that exists, skipping those not yet made.
 */
package hu.hd.sdk.startalizer.extension.maps.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.map4.GoogleMapOptionsView
import com.google.android.gms.maps.GoogleMapOptions
import huawei.map.adapter.HuaweiMapView

/**
 * The frame a map screen lays out for its map. It holds the map view of whichever provider the map
 * extension picks: the Google or the Huawei view is made and added on first use, so only one of
 * them ever exists. Touches are reported to the [TouchCallback], and the lifecycle calls are handed
 * on to the view that exists.
 */
open class MapViewFrame(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Reports the start and the end of a touch gesture on the map.
     */
    interface TouchCallback {
        fun onTouchStarted()
        fun onTouchReleased()
    }

    private var touchCallback: TouchCallback? = null
    private var googleView: GoogleMapOptionsView? = null
    private var huaweiView: HuaweiMapView? = null

    /**
     * Later reads return the same view; only the first read adds it as a full-size child.
     */
    val googleMapView: GoogleMapOptionsView
        get() = googleView ?: GoogleMapOptionsView(context, GoogleMapOptions()).also {
            googleView = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

    val huaweiMapView: HuaweiMapView
        get() = huaweiView ?: HuaweiMapView(context, null).also {
            huaweiView = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

    fun setTouchCallback(callback: TouchCallback?) {
        touchCallback = callback
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // The callbacks run before the event is dispatched and don't change its result, so the
            // map still gets every touch.
            MotionEvent.ACTION_DOWN -> touchCallback?.onTouchStarted()
            // Cancel counts as a release, so a gesture taken over by a parent still reports its
            // end.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchCallback?.onTouchReleased()
        }
        return super.dispatchTouchEvent(event)
    }

    //region Lifecycle, handed on to the map view in use

    fun onStart() {
        // Calls reach only views already made; a view fetched after a lifecycle call has missed
        // that call.
        googleView?.onStart()
        huaweiView?.onStart()
    }

    fun onResume() {
        googleView?.onResume()
        huaweiView?.onResume()
    }

    fun onPause() {
        googleView?.onPause()
        huaweiView?.onPause()
    }

    fun onStop() {
        googleView?.onStop()
        huaweiView?.onStop()
    }

    fun onDestroy() {
        googleView?.onDestroy()
        huaweiView?.onDestroy()
    }

    fun onLowMemory() {
        googleView?.onLowMemory()
        huaweiView?.onLowMemory()
    }

    //endregion
}
