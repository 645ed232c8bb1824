// Stand-in for the glazy library's GlazyViewPager (not served by a registry): a ViewPager; the app
// sets its adapter, page margin, transformer and listeners, all ViewPager's own.
package com.kannan.glazy.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class GlazyViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs)
