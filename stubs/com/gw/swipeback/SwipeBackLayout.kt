package com.gw.swipeback

// Stand-in for the swipe-back layout library (not served by a registry): a frame that takes over
// an activity's content and lets the user drag it away to the right (direction mode 1; from the
// left edge only when swipe-from-edge is set) to close the screen. A drag that starts on a view
// that can scroll its content that way (a scrolled chip row or list, a pager past its first page,
// a map) is left to that view. Written from the app's calls only.

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

class SwipeBackLayout(context: Context) : FrameLayout(context) {

    /** Told how far the content was dragged and whether the drag closed the screen. */
    interface OnSwipeBackListener {
        fun onSwipeBackProgress(mView: View, swipeBackFraction: Float, swipeBackFactor: Float)

        fun onSwipeBackFinished(mView: View, isEnd: Boolean)
    }

    private var listener: OnSwipeBackListener? = null
    private var swipeFromEdge = false
    private var maskAlpha = 125
    private var swipeBackFactor = 0.5f
    private var directionMode = FROM_LEFT
    private var pullToBackEnabled = true
    private var fraction = 0f

    /** The gesture under way started on a view that scrolls with a rightward drag: it keeps the drag. */
    private var childScrolls = false

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        // Only direction mode 1 can capture a drag here, so any other mode set through
        // setDirectionMode turns swiping off. The library also swipes from the other sides.
        override fun tryCaptureView(child: View, pointerId: Int) =
            pullToBackEnabled && directionMode == FROM_LEFT && child === content &&
                (!swipeFromEdge || dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId))

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left.coerceIn(0, width)

        override fun getViewHorizontalDragRange(child: View) = width

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            fraction = if (width == 0) 0f else left.toFloat() / width
            listener?.onSwipeBackProgress(changedView, fraction, swipeBackFactor)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val isEnd = fraction >= swipeBackFactor
            dragHelper.settleCapturedViewAt(if (isEnd) width else 0, 0)
            invalidate()
            listener?.onSwipeBackFinished(releasedChild, isEnd)
        }
    })

    private val content: View?
        get() = if (childCount > 0) getChildAt(0) else null

    /** Moves the activity's content into this layout, which takes its place in the window. */
    fun attachToActivity(activity: Activity) {
        val decor = activity.window.decorView as ViewGroup
        val decorChild = decor.getChildAt(0) ?: return
        decor.removeView(decorChild)
        addView(decorChild)
        decor.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setSwipeFromEdge(fromEdge: Boolean) {
        swipeFromEdge = fromEdge
        if (fromEdge) dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT)
    }

    fun setMaskAlpha(alpha: Int) {
        maskAlpha = alpha.coerceIn(0, 255)
    }

    fun setSwipeBackFactor(factor: Float) {
        swipeBackFactor = factor.coerceIn(0f, 1f)
    }

    fun setDirectionMode(mode: Int) {
        directionMode = mode
    }

    fun setEnablePullToBack(enabled: Boolean) {
        pullToBackEnabled = enabled
    }

    fun setSwipeBackListener(listener: OnSwipeBackListener?) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) childScrolls = scrollsRight(this, ev.rawX.toInt(), ev.rawY.toInt())
        return !childScrolls && dragHelper.shouldInterceptTouchEvent(ev)
    }

    /** Whether a shown view under the screen point ([x], [y]) in [group] can scroll its content with a rightward drag. */
    private fun scrollsRight(group: ViewGroup, x: Int, y: Int): Boolean = (0 until group.childCount).any {
        val child = group.getChildAt(it)
        val at = IntArray(2).also(child::getLocationOnScreen)
        child.isShown && x - at[0] in 0 until child.width && y - at[1] in 0 until child.height &&
            (child.canScrollHorizontally(-1) || child is ViewGroup && scrollsRight(child, x, y))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The mask darkens what the content uncovers, fading as the drag goes on.
        val alpha = (maskAlpha * (1 - fraction)).toInt()
        if (fraction > 0f) canvas.drawColor(Color.argb(alpha, 0, 0, 0))
        super.dispatchDraw(canvas)
    }

    companion object {
        const val FROM_LEFT = 1
    }
}
