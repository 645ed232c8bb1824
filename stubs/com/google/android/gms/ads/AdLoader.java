package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Stand-in for the Google Mobile Ads {@code AdLoader} (native ads). No ad service stands behind
 * it, so {@link #loadAds} never hands an ad to the native-ad listener: it tells the ad listener,
 * on the main looper, that none was available.
 */
public class AdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Asks for up to {@code maxNumberOfAds} ads; none is served here. */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public static class Builder {
        private AdListener adListener;

        /**
         * Context and unit id are ignored here; the SDK's builder loads ads for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        /** The listener that would receive each loaded ad; the stand-in never calls it. */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /**
         * The options are dropped, unlike in the SDK.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
