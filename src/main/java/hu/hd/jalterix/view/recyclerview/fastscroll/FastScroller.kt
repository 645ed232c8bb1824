/*
 * Moves a handle of 6 by 48 dp down its own height in proportion to an attached RecyclerView's
 * scroll offset. A touch anywhere on the view jumps to the item at the same fraction of the list.
 * Only one list is followed at a time: attachTo drops the scroll listener of the previous list,
 * and detach takes it off again.
 */
package hu.hd.jalterix.view.recyclerview.fastscroll

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The app's fast scroller: a handle on the side of a list that follows the list's scroll and,
 * when dragged, scrolls the list to the matching position. It is attached to a list and taken off
 * it again when the list changes.
 */
class FastScroller @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Sizes are converted from dp with the display density, so at density 3 the handle is 18 by
     * 144 pixels.
     */
    private val handle = View(context).apply {
        layoutParams = LayoutParams(
            (6 * resources.displayMetrics.density).toInt(),
            (48 * resources.displayMetrics.density).toInt(),
            Gravity.END or Gravity.TOP
        )
    }
    private var recycler: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateHandle(recyclerView)
        }
    }

    init {
        addView(handle)
    }

    /** Follows [recycler]; a list attached before is let go first. */
    fun attachTo(recycler: RecyclerView) {
        detach()
        this.recycler = recycler
        recycler.addOnScrollListener(scrollListener)
        // Places the handle at once instead of waiting for the first scroll.
        updateHandle(recycler)
    }

    /** Paints the handle in [color], e.g. the colour of the sheet's header. */
    fun setBubbleColor(color: Int) {
        handle.setBackgroundColor(color)
    }

    /** Lets go of the list, if any. */
    fun detach() {
        recycler?.removeOnScrollListener(scrollListener)
        recycler = null
    }

    private fun updateHandle(recyclerView: RecyclerView) {
        val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
        // For example, a range of 3000 minus an extent of 1000 gives 2000, and an offset of 500
        // gives 0.25. A list shorter than its viewport has no range and keeps the handle at the
        // top.
        val fraction = if (range > 0) recyclerView.computeVerticalScrollOffset().toFloat() / range else 0f
        // Travel is limited to the height minus the handle's height, so the handle stays inside
        // the view; with 1000 and 144 pixels, 0.25 gives 214.
        handle.translationY = fraction * (height - handle.height).coerceAtLeast(0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val list = recycler ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val count = list.adapter?.itemCount ?: 0
                // With no items, or before layout gives a height, there is nothing to scroll, but
                // the touch is still taken.
                if (count > 0 && height > 0) {
                    val fraction = (event.y / height).coerceIn(0f, 1f)
                    // For example, 101 items and a touch at 250 of 1000 pixels give position 25.
                    // The handle then follows through the list's onScrolled after its layout.
                    list.scrollToPosition(((count - 1) * fraction).toInt())
                }
                // Taking the down event keeps the following moves of the gesture coming to this
                // view.
                return true
            }
        }
        // Up and other actions, and any touch while no list is attached, go to FrameLayout.
        return super.onTouchEvent(event)
    }
}
