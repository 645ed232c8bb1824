package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads {@code AdMobAdapter}: only the key under which a request
 * carries its extras for the AdMob network (e.g. "npa" for non-personalised ads).
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
