package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads {@code AdRequest} (play-services-ads is not served here): an
 * empty request made by its builder; no ad service stands behind it.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * Lacks the SDK builder's keyword setters.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
