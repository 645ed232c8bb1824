package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for the Huawei HMS Map Kit {@code BitmapDescriptor}: holds the marker image. */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
