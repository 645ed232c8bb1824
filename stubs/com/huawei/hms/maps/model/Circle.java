package com.huawei.hms.maps.model;

import java.util.List;

/** Stand-in for the Huawei HMS Map Kit {@code Circle}: drawn from its options, kept by the map until removed. */
public final class Circle extends MapObject {
    /**
     * The Map Kit class offers getters and setters for these values; here there are none.
     */
    final CircleOptions options;

    /** Made by the map's add call, which hands in the list that keeps it. */
    public Circle(CircleOptions options, List<Object> owner) {
        super(owner);
        this.options = options;
    }
}
