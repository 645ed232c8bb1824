package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

/** Stand-in for the Huawei HMS Map Kit {@code CameraUpdate}: the camera position a move goes to. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
