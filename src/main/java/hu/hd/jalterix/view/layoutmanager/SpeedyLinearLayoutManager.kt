/*
 * Linear layout manager whose smooth scrolls snap the target item to the start of a vertical list
 * and run faster than LinearSmoothScroller's default speed. Each smoothScrollToPosition call
 * builds a new scroller. That scroller borrows this manager's scroll vector, targets the given
 * position and is handed to startSmoothScroll.
 */
package hu.hd.jalterix.view.layoutmanager

import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SpeedyLinearLayoutManager protected constructor() : LinearLayoutManager(null) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {

            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return this@SpeedyLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            protected override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }

            // Less time per pixel makes the smooth scroll faster than the default
            protected override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Dividing by 1.25 scales the time per pixel to 80%, so a default of 1 ms per
                // pixel becomes 0.8 ms.
                return (super.calculateSpeedPerPixel(displayMetrics) / 1.25).toFloat()
            }
        }
            .apply {
                setTargetPosition(position)
            }

        startSmoothScroll(smoothScroller)
    }
}
