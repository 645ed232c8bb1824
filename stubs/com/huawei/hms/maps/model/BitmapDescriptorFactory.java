package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for the Huawei HMS Map Kit {@code BitmapDescriptorFactory}. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
