package com.huawei.hms.maps.model;

import java.util.List;

/** Stand-in for the Huawei HMS Map Kit {@code CircleOptions}: holds the values a circle is drawn with. */
public final class CircleOptions {
    /**
     * None of these fields has a getter here, unlike in the Map Kit class, so only code in this
     * package reads them.
     */
    LatLng center;
    double radius;
    int strokeColor;
    float strokeWidth = 10f;
    int fillColor;
    float zIndex;
    boolean visible = true;
    boolean clickable;
    List<PatternItem> strokePattern;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public CircleOptions strokePattern(List<PatternItem> strokePattern) {
        this.strokePattern = strokePattern;
        return this;
    }
}
