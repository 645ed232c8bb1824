package com.huawei.hms.maps.model;

import java.util.List;

/**
 * Stand-in for the Huawei HMS Map Kit {@code Marker}: placed at its options' position, kept by the
 * map until removed; its info window is only a shown/hidden flag here.
 */
public final class Marker extends MapObject {
    final MarkerOptions options;
    private boolean infoWindowShown;

    /** Made by the map's add call, which hands in the list that keeps it. */
    public Marker(MarkerOptions options, List<Object> owner) {
        super(owner);
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /**
     * Nothing reads this flag, because there is no isInfoWindowShown here, unlike in the Map Kit
     * class.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
