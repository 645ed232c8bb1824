// Stand-in for the htextview library's ScaleTextView (not served by a registry): a text view; the
// app only sets its text and typeface, which TextView already does.
package com.hanks.htextview.scale

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ScaleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
