package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads {@code MediaContent}: the media (image or video) of a native ad. */
public interface MediaContent {
}
