// Stand-in for Google Mobile Ads' MediaView (play-services-ads is not served by the registry here):
// a plain frame where a native ad's image or video would go; it shows nothing.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
