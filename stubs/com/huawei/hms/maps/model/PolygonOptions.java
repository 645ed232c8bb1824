package com.huawei.hms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Huawei HMS Map Kit {@code PolygonOptions}: holds the outline, holes and styling
 * a polygon is drawn with. The point and hole lists are the options' own, open to additions.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private final List<List<LatLng>> holes = new ArrayList<>();
    float strokeWidth = 10f;
    int strokeColor;
    int fillColor;
    float zIndex;
    boolean visible = true;
    boolean geodesic;
    boolean clickable;
    int strokeJointType;
    List<PatternItem> strokePattern;

    /**
     * The Map Kit class's add and addHole calls are missing here, so points and holes can only go
     * in through the lists these two getters return.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public PolygonOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public PolygonOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolygonOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public PolygonOptions strokeJointType(int strokeJointType) {
        this.strokeJointType = strokeJointType;
        return this;
    }

    public PolygonOptions strokePattern(List<PatternItem> strokePattern) {
        this.strokePattern = strokePattern;
        return this;
    }
}
