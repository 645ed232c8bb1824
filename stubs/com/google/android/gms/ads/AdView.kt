// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served by the registry here):
// a plain frame that takes the banner's place in the layouts; it loads and shows no ads.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
