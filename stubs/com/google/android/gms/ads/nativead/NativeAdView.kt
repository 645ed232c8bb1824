// Stand-in for Google Mobile Ads' NativeAdView (play-services-ads is not served by the registry
// here): a plain frame that holds a native ad's views; it loads and shows no ads.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
