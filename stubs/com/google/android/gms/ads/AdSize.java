package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads {@code AdSize}: a banner's width and height in dp. */
public final class AdSize {
    /** The standard small banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    /**
     * No getWidth or getHeight, unlike the SDK.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
