/*
 * Makes horizontal dragging depend on a caller's check and marks each accepted touch with a start
 * and an end callback. A touch down asks begin, either from interception or from onTouchEvent. The
 * dragging flag makes begin and end each fire their callback once per touch, however many of these
 * paths see it.
 */
package hu.hd.jalterix.view.scrollview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * The app's horizontal scroll view. A horizontal drag starts only when [setScrollCallbacks]'
 * first callback allows it; the owner is told when a drag starts and when it ends, so it can lock
 * the views around it meanwhile.
 */
class BaseHorizontalScrollview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private var canStart: () -> Boolean = { true }
    private var onStart: () -> Unit = {}
    private var onEnd: () -> Unit = {}
    private var dragging = false

    /**
     * @param canStart asked on each touch down; false keeps the view from scrolling.
     * @param onStart called when a touch that may scroll begins.
     * @param onEnd called when that touch ends or is cancelled.
     */
    fun setScrollCallbacks(canStart: () -> Boolean, onStart: () -> Unit, onEnd: () -> Unit) {
        this.canStart = canStart
        this.onStart = onStart
        this.onEnd = onEnd
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A refused down is not intercepted here and passes on to the children.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && !begin()) return false
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // Returning false for a refused down keeps the rest of that touch away from this
            // view's onTouchEvent.
            MotionEvent.ACTION_DOWN -> if (!dragging && !begin()) return false
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> end()
        }
        return super.onTouchEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.dispatchTouchEvent(ev)
        // Catches an up or cancel that a child consumed and onTouchEvent never saw. If
        // onTouchEvent already ran end, this call does nothing.
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) end()
        return handled
    }

    private fun begin(): Boolean {
        if (dragging) return true
        // A refused start sets no flag and calls no callback, so no end is reported for it.
        if (!canStart()) return false
        dragging = true
        onStart()
        return true
    }

    private fun end() {
        if (!dragging) return
        dragging = false
        onEnd()
    }
}
