/*
 * Text helpers for list rows. highlight builds a SpannableString with colour and bold spans over
 * each match of a query. One apply overload sets that highlighted text on a TextView; the other
 * sets marquee scrolling.
 */
package text

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import format.TimeFormatter

/**
 * Search hits shown in list rows: the matched part of a name in bold and colour, and the
 * scrolling (marquee) of text too long for its row.
 */
object MarqueeUtils {
    /**
     * [text] with every occurrence of [query] bold and in [color]; matching ignores case and
     * accents.
     */
    fun highlight(text: String, query: String?, color: Int): CharSequence {
        // A null or empty query returns the text unchanged, with no spans.
        if (query.isNullOrEmpty()) return text
        // Offsets found in the normalized copy are used on the original text, so normalize must
        // keep each character in its place.
        val plain = TimeFormatter.normalize(text).lowercase()
        val needle = TimeFormatter.normalize(query).lowercase()
        val spannable = SpannableString(text)
        var start = plain.indexOf(needle)
        // needle can still be empty after normalizing, and this check then prevents an endless
        // loop at 0. The search resumes at end, so matches never overlap: "aaa" with "aa" marks
        // only 0 to 2.
        while (start >= 0 && needle.isNotEmpty()) {
            val end = start + needle.length
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = plain.indexOf(needle, end)
        }
        return spannable
    }

    fun apply(textView: TextView, text: String, query: String?, color: Int) {
        textView.text = highlight(text, query, color)
    }

    /** Single-line text that scrolls when it does not fit; [selected] starts the scrolling. */
    fun apply(textView: TextView, multiLine: Boolean, selected: Boolean?) {
        textView.isSingleLine = !multiLine
        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 makes the marquee repeat without end.
        textView.marqueeRepeatLimit = -1
        // A marquee scrolls only while the view is selected; null counts as not selected.
        textView.isSelected = selected ?: false
    }
}
