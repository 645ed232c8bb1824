/*
 * RecyclerView that adds an optional height cap, scaled vertical flings, a switch that stops
 * scrolling, and touch forwarding to an anchor or intercept view. XML attributes read at
 * construction set the cap, fling scale and anchor id. The anchor is resolved on attach, and
 * inside a RelativeLayout its height becomes this list's top padding. Grid and linear managers are
 * swapped for copies whose scroll checks read the scrollable flag.
 */
package hu.hd.jalterix.view.recyclerview._base

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.StyleableAttrs
import com.google.android.flexbox.FlexboxLayoutManager
import kotlin.math.roundToInt

class BaseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    companion object {
        private enum class FlingSpeed(
            private val value: Float
        ) {
            NORMAL(1.0f),
            SLOW(0.65f),
            HALF(0.5f),
            ULTRA_SLOW(0.25f);

            fun getValue() = value

        }
    }

    private var anchorId: Int? = null
    private var anchorView: View? = null
    private var interceptView: View? = null
    private var maxHeight: Float? = null
    private var scrollable: Boolean = true

    private var flingScale: Float = FlingSpeed.NORMAL.getValue()

    init {

        if (attrs != null) {
            // Indices are positions in StyleableAttrs.recyclerViewAttrs: 0 is the anchor id, 1 the
            // fling preset and 2 the max height.
            val a: TypedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.recyclerViewAttrs)
            val maxHeight = a.getDimension(2, -1f)
            val anchorViewId = a.getResourceId(0, -1)
            // The integer selects a preset by ordinal, so 1 gives SLOW with a scale of 0.65.
            // Without the attribute, NORMAL applies.
            val fling = FlingSpeed.entries[a.getInt(1, FlingSpeed.NORMAL.ordinal)]
            a.recycle()

            // A missing or non-positive height, or a preview in the layout editor, leaves the
            // height uncapped.
            if (maxHeight > 0 && !isInEditMode) {
                setMaxHeight(maxHeight)
            }
            if (anchorViewId != -1) {
                anchorId = anchorViewId
            }
            flingScale = fling.getValue()
        }

        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                //nothing
            }

            // Returns false in every case, so RecyclerView keeps handling the events itself. If an
            // intercept view is set, it receives every event and the anchor receives none.
            // Otherwise, only touches over empty space, with no child under the point, reach the
            // anchor.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                interceptView?.let {
                    it.dispatchTouchEvent(e)
                    return false
                }
                if (rv.findChildViewUnder(e.x, e.y) == null) {
                    anchorView?.dispatchTouchEvent(e)
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                // nothing
            }

        })
    }

    fun setFling(fling: Float) {
        // Zero or negative scales are rejected, since they would zero out or reverse vertical
        // flings.
        if (fling <= 0) {
            throw RuntimeException("Invalid fling => $fling")
        }
        flingScale = fling
    }

    fun setUltraSlowFling() {
        setFling(FlingSpeed.ULTRA_SLOW.getValue())
    }

    fun setMaxHeight(maxHeight: Float) {
        this.maxHeight = maxHeight
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // A set cap replaces the parent's height spec with AT_MOST the rounded cap, so 300.6 px
        // becomes at most 301 px whatever the parent allowed.
        val maxHeightSpec = maxHeight?.let {
            View.MeasureSpec.makeMeasureSpec(it.roundToInt(), View.MeasureSpec.AT_MOST)
        }

        super.onMeasure(widthSpec, maxHeightSpec ?: heightSpec)
    }

    fun isEmpty(): Boolean {
        return getItemCount() <= 0
    }

    fun getItemCount(): Int {
        return adapter?.itemCount ?: 0
    }

    /**
     * A new manager is built from the original's values, so setScrollable(false) can force canScrollHorizontally() and
     * canScrollVertically() to false.
     */
    private fun wrapGridLayout(original: GridLayoutManager): GridLayoutManager {
        val wrapped = object :
            GridLayoutManager(context, original.spanCount, original.orientation, original.reverseLayout) {
            override fun canScrollHorizontally(): Boolean {
                if (!scrollable) return false
                return super.canScrollHorizontally()
            }

            override fun canScrollVertically(): Boolean {
                if (!scrollable) return false
                return super.canScrollVertically()
            }
        }
        // Only these properties carry over to the copy. Settings left on the original, or applied
        // to it later, do not reach the installed manager.
        wrapped.stackFromEnd = original.stackFromEnd
        wrapped.spanSizeLookup = original.spanSizeLookup

        return wrapped
    }

    private fun wrapLinearLayout(original: LinearLayoutManager): LinearLayoutManager {
        val wrapped = object : LinearLayoutManager(
            context, original.orientation, original.reverseLayout
        ) {
            override fun canScrollHorizontally(): Boolean {
                if (!scrollable) return false
                return super.canScrollHorizontally()
            }

            override fun canScrollVertically(): Boolean {
                if (!scrollable) return false
                return super.canScrollVertically()
            }
        }
        wrapped.stackFromEnd = original.stackFromEnd

        return wrapped
    }

    override fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        // The view keeps the wrapped copy, so layoutManager later returns a different instance
        // than the one passed. Other manager types, such as Flexbox, ignore setScrollable.
        when {
            layout == null -> super.setLayoutManager(null)
            layout is GridLayoutManager -> super.setLayoutManager(wrapGridLayout(layout))
            layout is LinearLayoutManager -> super.setLayoutManager(wrapLinearLayout(layout))
            else -> super.setLayoutManager(layout)
        }
    }

    fun getFirstVisiblePosition(): Int {
        return when (val layoutManager = layoutManager) {
            is LinearLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            is GridLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            is FlexboxLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            else -> NO_POSITION
        }
    }

    private fun applyScrollToStart(animate: Boolean) {
        if (animate)
            smoothScrollToPosition(0)
        else
            scrollToPosition(0)
    }

    fun setInterceptView(view: View) {
        interceptView = view
    }

    fun scrollToStart(animate: Boolean): Boolean {
        // The scroll runs later from the view's message queue rather than immediately. The return
        // value is true whatever happens.
        post {
            applyScrollToStart(animate)
        }
        return true
    }

    fun isAtTop(): Boolean {
        // NO_POSITION is -1, so an unsupported layout manager or a list with nothing visible also
        // counts as being at the top.
        return getFirstVisiblePosition() <= 0
    }

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    fun setScrollBarsEnabled(enabled: Boolean) {
        isVerticalScrollBarEnabled = enabled
        isHorizontalScrollBarEnabled = enabled
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Only vertical velocity is scaled: 2000 px/s with SLOW (0.65) becomes 1300. Horizontal
        // velocity passes through unchanged.
        val s: Float = velocityY * flingScale

        return super.fling(velocityX, s.roundToInt())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        
        // The anchor is looked up by id under the parent on every attach. If the id is not found
        // there, the anchor stays null and nothing is forwarded.
        anchorView = anchorId?.let {
            (parent as View).findViewById<View>(it)
        }
        if (parent is RelativeLayout) {
            anchorView?.let {
                // Waits for the next pre-draw so the anchor is measured before its height is
                // copied into the top padding, once per attach.
                OneShotPreDrawListener.add(it, TopPaddingUpdater(it, this))
            }
        }
    }

    fun clearInterceptView() {
        interceptView = null
    }

    fun setOutsideClickListener(listener: OutsideClickListener) {
    }

    interface OutsideClickListener

}
