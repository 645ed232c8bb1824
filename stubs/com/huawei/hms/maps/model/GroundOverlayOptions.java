package com.huawei.hms.maps.model;

/** Stand-in for the Huawei HMS Map Kit {@code GroundOverlayOptions}: holds the image, place and styling of a ground overlay. */
public final class GroundOverlayOptions {
    /**
     * None of these fields has a getter here, unlike in the Map Kit class, so only code in this
     * package reads them.
     */
    BitmapDescriptor image;
    float anchorU = 0.5f;
    float anchorV = 0.5f;
    LatLng location;
    float width;
    float height;
    LatLngBounds bounds;
    float bearing;
    float zIndex;
    boolean visible = true;
    float transparency;
    boolean clickable;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.location = location;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
