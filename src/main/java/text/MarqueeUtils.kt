package text

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Text display helpers: scrolling (marquee) single-line texts, and search matches picked out in a
 * text.
 */
object MarqueeUtils {

    /**
     * Makes [view] a single line that scrolls when it doesn't fit; [fadingEdge] fades its ends, and
     * [selected], when given, starts (true) or stops (false) the scrolling.
     */
    fun apply(view: TextView, fadingEdge: Boolean, selected: Boolean?) {
        view.isSingleLine = true
        view.ellipsize = TextUtils.TruncateAt.MARQUEE
        view.marqueeRepeatLimit = -1
        view.isHorizontalFadingEdgeEnabled = fadingEdge
        selected?.let { view.isSelected = it }
    }

    /** Shows [text] in [view] with the matches of [query] picked out, see [highlight]. */
    fun apply(view: TextView, text: String, query: CharSequence, @ColorInt color: Int) {
        view.text = highlight(text, query, color)
    }

    /**
     * [text] with every case-insensitive match of [query] in bold [color] and the rest in a
     * fainter [color]. An empty query leaves the text plain.
     */
    fun highlight(text: String, query: CharSequence, @ColorInt color: Int): CharSequence {
        val result = SpannableString(text)
        val needle = query.toString().trim()
        if (needle.isEmpty()) return result
        result.setSpan(
            ForegroundColorSpan(ColorUtils.setAlphaComponent(color, FAINT_ALPHA)),
            0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        var start = text.indexOf(needle, ignoreCase = true)
        while (start >= 0) {
            val end = start + needle.length
            result.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            result.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(needle, end, ignoreCase = true)
        }
        return result
    }

    private const val FAINT_ALPHA = 153
}
