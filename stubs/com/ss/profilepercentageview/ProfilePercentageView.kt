// Stand-in for the profile-percentage view library's ProfilePercentageView (not served by a
// registry): a ring that fills to a percentage, with only setValue, which the app calls.
package com.ss.profilepercentageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ProfilePercentageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** The filled part, 0..100. */
    var value: Int = 0
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f * resources.displayMetrics.density
    }
    private val bounds = RectF()

    /** Fills the ring to [percent], kept within 0..100. */
    fun setValue(percent: Int) {
        value = percent.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, -90f, 360f * value / 100f, false, paint)
    }
}
