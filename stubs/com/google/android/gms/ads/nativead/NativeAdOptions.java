package com.google.android.gms.ads.nativead;

/** Stand-in for the Google Mobile Ads {@code NativeAdOptions}: default options, made by its builder. */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        /**
         * This builder has no setters, unlike the Google Mobile Ads one, so build always gives
         * default options.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
