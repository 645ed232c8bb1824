/*
 * Simulates a finger by sending MotionEvents into a root view, which hands them down as the window
 * would. The events of one gesture share its down time. Every gesture ends by idling the main
 * looper, so the clicks and scrolls it posts have run. tap adds a scroll into view and a check
 * that the view can be hit.
 */
package testutil

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A finger is put down on [root]'s window at ([x], [y]) (window coordinates), held while [whileDown]
 * runs, then lifted: the window hands the touch to whatever lies there, as a device's screen does.
 */
fun touch(root: View, x: Float, y: Float, whileDown: () -> Unit = {}) {
    val down = SystemClock.uptimeMillis()
    root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
    whileDown()
    root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** A finger drags on [root]'s window from ([fromX], [fromY]) to ([toX], [toY]), a move a frame. */
fun drag(root: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
    val down = SystemClock.uptimeMillis()
    root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
    for (step in 1..10) {
        // One 16 ms frame of looper time before each of the ten moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        // From x 800 to 200, step 1 gives 740 and step 10 ends on 200 exactly.
        val x = fromX + (toX - fromX) * step / 10
        val y = fromY + (toY - fromY) * step / 10
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
    }
    root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The user taps this view at its centre on screen, once it is scrolled into view: a control with
 * no size, one that can't be seen, or one that another view covers doesn't get the tap. With [hold]
 * the finger stays down as long as a long press takes.
 */
fun View.tap(hold: Boolean = false) {
    // immediate = true, so any scroll happens without animation.
    requestRectangleOnScreen(Rect(0, 0, width, height), true)
    // The location below is read only once that scroll's layout has run.
    awaitMain { !rootView.isLayoutRequested }
    // This view and each of its ancestors: any of them at alpha 0 hides it.
    val seen = generateSequence(this) { it.parent as? View }.all { it.alpha > 0f }
    assertTrue("$this is not shown with a size", isShown && seen && width > 0 && height > 0)
    val at = IntArray(2).also { getLocationInWindow(it) }
    touch(rootView, at[0] + width / 2f, at[1] + height / 2f) {
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
    }
}
