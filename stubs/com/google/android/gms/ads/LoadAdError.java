package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads {@code LoadAdError}: why a load gave no ad (code and message). */
public class LoadAdError {
    /** The request was fine, but no ad was available for it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    /**
     * The SDK's constructor also takes a domain, cause and response info.
     */
    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The answer of the stand-in loaders: no ad service stands behind them. */
    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad service in this build.");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
