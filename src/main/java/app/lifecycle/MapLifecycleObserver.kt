/*
 * Forwards each lifecycle event of a screen to its MapViewFrame; it registers when built and
 * unregisters on destroy.
 */
package app.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import hu.hd.sdk.startalizer.extension.maps.view.MapViewFrame

/**
 * Hands the screen's lifecycle on to its map frame (a map view must hear start, resume, pause,
 * stop and destroy). It registers itself when made and lets go when the screen is destroyed.
 */
class MapLifecycleObserver(private val lifecycle: Lifecycle, private val mapViewFrame: MapViewFrame) : DefaultLifecycleObserver {

    init {
        // A new observer is brought up to the lifecycle's current state, so an observer built late
        // still delivers the start and resume it missed.
        lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        mapViewFrame.onStart()
    }

    override fun onResume(owner: LifecycleOwner) {
        mapViewFrame.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        mapViewFrame.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        mapViewFrame.onStop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mapViewFrame.onDestroy()
        // Removed only after the frame's destroy call.
        lifecycle.removeObserver(this)
    }
}
