/*
 * Draws spanned text shrunk and raised as a superscript, with the lift controlled by the shift
 * ratio.
 */
package app.textspan

import android.text.TextPaint
import android.text.style.SuperscriptSpan

class SuperscriptProportionSpan(shiftPercentage: Float) : SuperscriptSpan() {

    private var shrinkFactor = 1.6f

    private var shiftRatio = 0f

    init {
        // Values outside the open range from 0 to 1 leave the ratio at 0.
        if (shiftPercentage > 0f && shiftPercentage < 1f) {
            shiftRatio = shiftPercentage
        }
    }

    override fun updateDrawState(tp: TextPaint) {
        val ascent = tp.ascent()
        tp.textSize /= shrinkFactor
        val fm = tp.fontMetrics
        val ascent2 = fm.ascent
        // Raise the shrunk text by (1 - shiftRatio) of the ascent lost through shrinking
        val shift = ascent - ascent * shiftRatio - (ascent2 - ascent2 * shiftRatio)
        // With ascent −20, a shrunk ascent of −12.5 and a ratio of 0.5, the shift is −10 + 6.25 =
        // −3.75, truncated to −3, which raises the text.
        tp.baselineShift += shift.toInt()
    }

    override fun updateMeasureState(tp: TextPaint) {
        updateDrawState(tp)
    }
}
