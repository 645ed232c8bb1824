// Stand-in for the glazy library's GlazyImageView (not served by a registry): an image view; the
// app only shows it in a layout.
package com.kannan.glazy.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class GlazyImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
