package com.huawei.hms.maps.model;

import java.util.List;

/**
 * Part of the Huawei HMS Map Kit stand-in: what every drawn object (marker, circle, polygon,
 * polyline, overlays) shares here: the app's tag and removal from the map's list that holds it.
 */
public abstract class MapObject {
    private final List<Object> owner;
    private Object tag;

    MapObject(List<Object> owner) {
        this.owner = owner;
        owner.add(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Takes the object off the map; a second call does nothing. */
    public void remove() {
        owner.remove(this);
    }
}
