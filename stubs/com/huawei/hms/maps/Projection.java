package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.VisibleRegion;

/**
 * Stand-in for the Huawei HMS Map Kit {@code Projection}: the visible region of a north-up,
 * untilted Web-Mercator view of the given pixel size around the camera target (256 px tiles).
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    /**
     * Tilt and bearing are ignored, and the latitude span is a linear estimate scaled by the
     * cosine of the target's latitude. A real projection follows the camera's tilt and bearing and
     * also converts between screen points and coordinates.
     */
    Projection(CameraPosition camera, int widthPx, int heightPx) {
        double degreesPerPx = degreesPerPx(camera.zoom);
        double halfLng = widthPx / 2.0 * degreesPerPx;
        double halfLat = heightPx / 2.0 * degreesPerPx * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng target = camera.target;
        LatLng nearLeft = new LatLng(target.latitude - halfLat, target.longitude - halfLng);
        LatLng nearRight = new LatLng(target.latitude - halfLat, target.longitude + halfLng);
        LatLng farLeft = new LatLng(target.latitude + halfLat, target.longitude - halfLng);
        LatLng farRight = new LatLng(target.latitude + halfLat, target.longitude + halfLng);
        visibleRegion = new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** Degrees of longitude a pixel spans at {@code zoom} (a degree of latitude takes cos(latitude) of it). */
    static double degreesPerPx(float zoom) {
        return 360.0 / (256.0 * Math.pow(2.0, zoom));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
