// Stand-in for the swipe-back library's SBLNestedScrollView (not served by a registry): the
// nested scroll view a swipe-back screen scrolls; the app uses it only as a layout's root.
package com.gw.swipeback.custom

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class SBLNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr)
