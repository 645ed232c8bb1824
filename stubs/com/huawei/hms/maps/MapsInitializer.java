package com.huawei.hms.maps;

import android.content.Context;

/** Stand-in for the Huawei HMS Map Kit {@code MapsInitializer}: the stand-in map needs no SDK set-up. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * This does nothing, whereas HMS sets up its map SDK here.
     */
    public static void initialize(Context context) {
    }
}
