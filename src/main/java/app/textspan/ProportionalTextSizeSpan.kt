/*
 * Scales the spanned text by proportion for both measuring and drawing.
 */
package app.textspan

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class ProportionalTextSizeSpan(
    private val proportion: Float
) : MetricAffectingSpan() {

    override fun updateDrawState(ds: TextPaint) {
        // The shift uses the size before scaling. For example, proportion 0.5, size 20 and descent
        // 4 give −0.5 × 16 × 1.5 = −12, which raises the baseline.
        ds.baselineShift += ((proportion - 1) * (ds.textSize - ds.descent()) * 1.5).toInt()
        ds.textSize *= proportion
    }

    override fun updateMeasureState(ds: TextPaint) {
        updateDrawState(ds)
    }
}
