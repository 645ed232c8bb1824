package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads {@code AdListener}: the callbacks of one ad view or loader.
 * The stand-in views and loaders only ever call {@link #onAdFailedToLoad}.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * Unlike the SDK's, has no onAdClosed.
     */
    public void onAdOpened() {
    }
}
