package com.huawei.hms.maps.model;

import java.util.List;

/** Stand-in for the Huawei HMS Map Kit {@code Polyline}: drawn from its options, kept by the map until removed. */
public final class Polyline extends MapObject {
    final PolylineOptions options;

    /** Made by the map's add call, which hands in the list that keeps it. */
    public Polyline(PolylineOptions options, List<Object> owner) {
        super(owner);
        this.options = options;
    }

    /**
     * Only this getter of the Map Kit class is offered here, and there are no setters.
     */
    public List<LatLng> getPoints() {
        return options.points;
    }
}
