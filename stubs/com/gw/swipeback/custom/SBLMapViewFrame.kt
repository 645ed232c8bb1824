// Stand-in for the swipe-back library's SBLMapViewFrame (not served by a registry): the app's map
// frame inside a swipe-back screen, which keeps the screen's swipe-back from taking over map drags.
package com.gw.swipeback.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.gw.swipeback.SwipeBackLayout
import hu.hd.sdk.startalizer.extension.maps.view.MapViewFrame

class SBLMapViewFrame(context: Context, attrs: AttributeSet?) : MapViewFrame(context, attrs) {

    private var swipeBackLayout: SwipeBackLayout? = null

    /** The screen's swipe-back layout, which a drag on the map keeps from intercepting. */
    fun setSwipeBackLayout(layout: SwipeBackLayout?) {
        swipeBackLayout = layout
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
            swipeBackLayout?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(event)
    }
}
