/*
 * On touch-down, a SwipeRefreshLayout block view is disabled, and any other block view is asked
 * not to intercept. On touch-up, only the SwipeRefreshLayout is re-enabled. Every event also stops
 * the direct parent from intercepting before the map handles it.
 */
package hu.hd.jalterix.view.mapview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import hu.hd.sdk.startalizer.extension.maps.view.MapViewFrame

/**
 * Map view that keeps the surrounding block view from taking over its touch gestures.
 */
class BlockMapView(
    context: Context,
    attrs: AttributeSet?
) : MapViewFrame(context, attrs) {

    /**
     * Must be set through setBlockView before the first touch reaches this view, because
     * dispatchTouchEvent reads it without a check.
     */
    private lateinit var blockView: ViewGroup

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (blockView is SwipeRefreshLayout)
                    blockView.isEnabled = false
                else
                    blockView.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                if (blockView is SwipeRefreshLayout)
                    blockView.isEnabled = true
            }
        }
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(event)
    }

    fun setBlockView(blockView: ViewGroup) {
        this.blockView = blockView
    }

}
