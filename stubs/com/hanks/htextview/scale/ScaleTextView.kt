// Stand-in for the htextview library's ScaleTextView (not served by a registry): a text view whose
// new text grows into place from a smaller size. Only the members the app calls; the app also sets
// text and typeface, which TextView already does.
package com.hanks.htextview.scale

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView

class ScaleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Shows the string [title], scaling it up into place when it differs from the text shown. */
    fun setTitle(@StringRes title: Int) = setTitle(context.getString(title))

    /** Shows [newText], scaling it up into place when it differs from the text shown. */
    fun setTitle(newText: CharSequence?) {
        if (newText.toString() == text.toString()) return
        text = newText
        scaleX = START_SCALE
        scaleY = START_SCALE
        animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start()
    }

    private companion object {
        const val START_SCALE = 0.6f
        const val DURATION = 300L
    }
}
