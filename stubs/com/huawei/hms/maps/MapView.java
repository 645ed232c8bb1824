package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Huawei HMS Map Kit {@code MapView}: a plain, empty FrameLayout that takes the
 * touches reaching it (a drag pans the map). {@link #onCreate} makes the (stand-in)
 * {@link HuaweiMap}; every callback handed in before or after gets it on the main looper, in the
 * order they were handed in.
 */
public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private HuaweiMap map;
    private float lastX;
    private float lastY;

    public MapView(Context context, HuaweiMapOptions options) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new HuaweiMap(getWidth(), getHeight());
        }
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        HuaweiMap ready = map;
        handler.post(() -> callback.onMapReady(ready));
    }

    /** The map takes the touches that reach it, as a map view takes its gestures: a drag pans it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag pans the map. There is no pinch zoom, fling, rotation or tilt
        // gesture, and a tap is not reported as a map click.
        if (map != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            map.panBy(event.getX() - lastX, event.getY() - lastY);
        } else if (map != null && (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            map.panEnded();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** A map pans either way. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    /**
     * These lifecycle calls do nothing here. The HMS view needs them forwarded to start, pause and
     * release its map.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /** The map is dropped; a later {@link #onCreate} makes a new one. */
    public void onDestroy() {
        map = null;
        pending.clear();
    }
}
