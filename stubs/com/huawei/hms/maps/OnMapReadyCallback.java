package com.huawei.hms.maps;

/** Stand-in for the Huawei HMS Map Kit {@code OnMapReadyCallback}: receives the map once it exists. */
public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
