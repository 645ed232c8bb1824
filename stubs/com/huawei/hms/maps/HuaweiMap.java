package com.huawei.hms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polygon;
import com.huawei.hms.maps.model.PolygonOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;
import com.huawei.hms.maps.model.TileOverlay;
import com.huawei.hms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Huawei HMS Map Kit {@code HuaweiMap} (not served by any registry). It draws
 * nothing: it keeps the markers, circles, polygons, polylines and tile overlays added to it until
 * they are removed or cleared, keeps the camera (clamped to the camera-target bounds and the
 * minimum zoom), the padding, the settings and the listeners. A camera change reports move-started
 * (developer animation), move and idle to the listeners on the main looper, as a real map does after
 * it has moved; a finger's drag on the {@link MapView} pans it (move-started by gesture, moves, then
 * idle when the finger leaves).
 */
public class HuaweiMap {
    /** {@link OnCameraMoveStartedListener} reason of a move the user's finger made. */
    public static final int REASON_GESTURE = 1;
    /** {@link OnCameraMoveStartedListener} reason of a move made by the app. */
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    // Package-visible: what the map holds, as a test looks at it.
    final List<Object> markers = new ArrayList<>();
    final List<Object> circles = new ArrayList<>();
    final List<Object> polygons = new ArrayList<>();
    final List<Object> polylines = new ArrayList<>();
    final List<Object> tileOverlays = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final int widthPx;
    private final int heightPx;

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private LatLngBounds cameraTargetBounds;
    private float minZoom = 3f;
    private final int[] padding = new int[4];
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private boolean indoorEnabled;
    private boolean trafficEnabled;
    private boolean watermarkEnabled = true;
    private LocationSource locationSource;
    private Location myLocation;

    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCircleClickListener circleClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMapClickListener mapClickListener;
    private boolean panning;

    /** Made by {@link MapView} for a view of the given size in pixels. */
    HuaweiMap(int widthPx, int heightPx) {
        // The size is fixed when the map is made, and a zero size (a view not yet laid out) is
        // taken as 1080 by 1920 pixels. A real map follows the view's size as it changes.
        this.widthPx = widthPx > 0 ? widthPx : 1080;
        this.heightPx = heightPx > 0 ? heightPx : 1920;
    }

    //region Drawn objects

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, polygons);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(options, tileOverlays);
    }

    /** Removes every drawn object. */
    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    //endregion

    //region Camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, widthPx - padding[0] - padding[2], heightPx - padding[1] - padding[3]);
    }

    /** A null bounds lifts the limit. */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        // The bounds are checked only at the next animateCamera or pan, so the current camera may
        // stay outside them. A real map moves the camera inside the new bounds at once.
        cameraTargetBounds = bounds;
    }

    public void setMinZoomPreference(float minZoom) {
        // Like the bounds, this is checked only at the next animateCamera, and there is no maximum
        // zoom. A real map applies the new limit to the camera at once and also caps the zoom at
        // its maximum level.
        this.minZoom = minZoom;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera takes the new position at once; the duration is not waited for. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition position = update.position;
        cameraPosition = new CameraPosition(clamped(position.target), Math.max(minZoom, position.zoom), position.tilt, position.bearing);
        // A whole move is reported in one post, with a single move call. A real animated move
        // reports moves frame by frame for its duration, and it calls onCancel when a later move
        // interrupts it. This stub never calls onCancel.
        handler.post(() -> {
            if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (callback != null) callback.onFinish();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /**
     * A finger dragged the map by ({@code dx}, {@code dy}) pixels: the camera target moves the
     * other way, and the listeners hear the move (move-started by gesture first).
     */
    void panBy(float dx, float dy) {
        double degreesPerPx = Projection.degreesPerPx(cameraPosition.zoom);
        LatLng target = cameraPosition.target;
        cameraPosition = new CameraPosition(clamped(new LatLng(
                target.latitude + dy * degreesPerPx * Math.cos(Math.toRadians(target.latitude)),
                target.longitude - dx * degreesPerPx)), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        if (!panning && cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(REASON_GESTURE);
        panning = true;
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    /** The finger left the map: a pan ends with the camera idle. */
    void panEnded() {
        if (panning && cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        panning = false;
    }

    /** The target kept within the camera-target bounds. */
    private LatLng clamped(LatLng target) {
        if (cameraTargetBounds == null) return target;
        return new LatLng(
                clamp(target.latitude, cameraTargetBounds.southwest.latitude, cameraTargetBounds.northeast.latitude),
                clamp(target.longitude, cameraTargetBounds.southwest.longitude, cameraTargetBounds.northeast.longitude));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    //endregion

    //region Settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Turning it on activates the location source, if one is set. */
    public void setMyLocationEnabled(boolean enabled) {
        // Turning the layer off leaves the location source active, and each call with true
        // activates the source again. A real map deactivates the source when the layer is turned
        // off. No my-location dot is drawn here.
        myLocationEnabled = enabled;
        activateLocationSource();
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null) locationSource.deactivate();
        locationSource = source;
        activateLocationSource();
    }

    private void activateLocationSource() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(location -> myLocation = location);
        }
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setWatermarkEnabled(boolean enabled) {
        watermarkEnabled = enabled;
    }

    //endregion

    //region Listeners

    /** Called once the map has "loaded": right after it is set, on the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    /**
     * The click listeners set here and below are stored but never called, because the map takes no
     * taps and shows no info windows. A real map calls them when the map, a shape or an info
     * window is tapped, or when an info window closes.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    /** The app hands in no adapter of its own; the stand-in shows no windows. */
    public interface InfoWindowAdapter {
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    //endregion
}
