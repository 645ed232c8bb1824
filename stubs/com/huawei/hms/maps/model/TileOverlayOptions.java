package com.huawei.hms.maps.model;

/** Stand-in for the Huawei HMS Map Kit {@code TileOverlayOptions}; the app sets no tile options. */
public final class TileOverlayOptions {
}
