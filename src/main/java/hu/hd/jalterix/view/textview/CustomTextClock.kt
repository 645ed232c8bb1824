/*
 * Shows the clock text, and when it is exactly eight characters long it dims and shrinks the last
 * three. setText always passes SPANNABLE, so each update goes through the custom spannable
 * factory.
 */
package hu.hd.jalterix.view.textview

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.widget.TextClock
import android.widget.TextView
import app.color.ColorHelper
import math.InterpolatorUtils

class CustomTextClock(context: Context, attrs: AttributeSet?) : TextClock(context, attrs) {

    init {
        setSpannableFactory(object : Spannable.Factory() {
            override fun newSpannable(source: CharSequence): Spannable {
                // Text such as "12:34:56" has length 8, so ":56" is styled; any other length is
                // left unstyled.
                return if (source.length == 8) {
                    val string = SpannableString(source)
                    // The color is taken from the current text color each time text is built, so a
                    // color change shows up on the next update.
                    val p = ColorHelper.withAlpha(currentTextColor, InterpolatorUtils.percentToAlpha(76.5f))
                    val foregroundColorSpan = ForegroundColorSpan(p)
                    string.setSpan(foregroundColorSpan, 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    val relativeSizeSpan = RelativeSizeSpan(0.8f)
                    string.setSpan(relativeSizeSpan, 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    string
                } else {
                    SpannableString.valueOf(source)
                }
            }
        })
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Ignores the caller's buffer type so that the factory's spans are kept.
        super.setText(text, TextView.BufferType.SPANNABLE)
    }

}
