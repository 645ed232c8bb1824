/*
 * Draws a route's trip shape as a polyline and its selected direction's stops as markers, and
 * moves the camera when asked. buildItems reads the provider's config on the calling thread and
 * posts requests to a worker handler. The worker prepares marker lists and polyline options and
 * forwards them to a main-thread handler, which clears and redraws the map. Message code 1 carries
 * markers and a camera target, and code 2 carries a shape. Each send first drops any pending
 * message with the same code, so only the latest request runs.
 */
package app.routedetails

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.context.AppContext
import app.map3.MapExtension
import app.maps.HmsAvailability
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import app.route.provider.RouteProvider
import app.threading.ThreadFactoryHolder
import app.timetable.Direction
import app.timetable.ShapePoint as Shape
import app.timetable.StopAsPayload
import app.map5.Marker2 as MapMarkerOption
import app.map5.Polyline2 as MapPolylineOption
import hu.hd.jalterix.R

class MapItemBuilder(private val map: MapExtension, private val isBlocked: () -> Boolean) {
    /**
     * The shape ID of the polyline last drawn. The main handler sets it after drawing, and the
     * worker skips shapes that have this ID.
     */
    private var lastShapeId: Int? = null
    /**
     * mainHandler runs on the main looper and changes the map. workerHandler prepares data away
     * from it.
     */
    private val mainHandler: Handler
    private val workerHandler: Handler

    init {
        // All builders share one worker thread, started on first use.
        val routeHandlerCallback = RouteHandlerCallback()
        workerHandler = ThreadFactoryHolder.createHandler("MapItemBuilder") { routeHandlerCallback.handleMessage(it) }
        mainHandler = Handler(Looper.getMainLooper(), MapUpdateCallback())
    }

    /**
     * Asks for the stop's options menu through MoreOptionsNotifier. It does not touch the map.
     */
    fun showStopMenu(payload: StopAsPayload) {
        MoreOptionsNotifier.requireOptionSingle(RouteDetailsAction.ROUTE_DETAILS_SHOW_STOP_MENU, payload)
    }

    /**
     * Nothing is built while the map is not attached; otherwise work starts only when forced or when
     * the map holds no items yet.
     */
    fun buildItems(provider: RouteProvider, force: Boolean, zoomTo: Pair<Double, Double>?) {
        if (!map.hasMap()) return

        // The shape is queued before the direction, both with no delay, so the worker handles the
        // polyline request first.
        if (force || map.hasNoItems()) {
            sendShapeMessage(provider)
            sendDirectionMessage(provider, zoomTo)
        }
    }

    private fun sendDirectionMessage(provider: RouteProvider, polylineVisible: Pair<Double, Double>?) {
        // Without a config nothing happens. For a direction with no stops, the old markers are
        // cleared at once instead of being queued.
        if (provider.hasConfig()) {
            val selectedDirection = provider.config!!.selectedDirection
            if (selectedDirection.stops.isNullOrEmpty()) {
                map.clearMarkers()
            } else {
                workerHandler.removeMessages(1)
                // The array packs the direction and the camera target, and the worker unpacks them
                // in this order.
                workerHandler.sendMessageDelayed(Message.obtain(workerHandler, 1, arrayOf<Any?>(selectedDirection, polylineVisible)), 0)
            }
        }
    }

    private fun sendShapeMessage(provider: RouteProvider) {
        // A null or empty selection clears the polylines directly on the calling thread.
        val preSelectedTrip = provider.requireConfig().selectedStopTimes
        if (!preSelectedTrip.isNullOrEmpty()) {
            workerHandler.removeMessages(2)
            // The list is non-empty here, and the worker relies on that when it calls first().
            workerHandler.sendMessageDelayed(Message.obtain(workerHandler, 2, preSelectedTrip), 0)
        } else {
            map.clearPolylines()
        }
    }

    private inner class RouteHandlerCallback : Handler.Callback {
        private fun toLatLngPairs(points: List<Shape>): List<Pair<Double, Double>> {
            return points.map { it.latitude to it.longitude }
        }

        override fun handleMessage(msg: Message): Boolean {
            // While blocked, returning false marks the message as unhandled, so nothing is
            // forwarded to the main thread.
            if (isBlocked()) {
                return false
            }
            when (msg.what) {
                1 -> {
                    msg.obj?.let {
                        val (selectedDirection, polylineVisible) = it as Array<*>
                        // The marker options come from the Direction and are sent to the main
                        // thread together with the camera target.
                        val markers = (selectedDirection as Direction).markers
                        mainHandler.removeMessages(1)
                        mainHandler.sendMessage(Message.obtain(mainHandler, 1, arrayOf<Any?>(markers, polylineVisible as Pair<Double, Double>?)))
                    }
                }
                2 -> msg.obj?.let {
                    val item = it as List<Shape>
                    val shapeId = item.first().shapeID
                    // If this shape is already drawn, nothing is sent and the current polyline
                    // stays.
                    if (lastShapeId != null && lastShapeId == shapeId) return true
                    mainHandler.removeMessages(2)
                    // The polyline gets width 7 when Huawei services are available and 13
                    // otherwise, drawn in the route colour. Its points are given as a lambda that
                    // converts the shape list when it is invoked.
                    mainHandler.sendMessage(
                            Message.obtain(mainHandler, 2, arrayOf<Any>(shapeId, MapPolylineOption(
                                    {
                                        item.toLatLngs()
                                    },
                                    if (HmsAvailability.isHuaweiServicesAvailable()) 7f else 13f,
                                    AppContext.resources.getColor(R.color.google_routedetails_route))))
                    )
                }
                else -> return false
            }
            return true
        }

        private fun List<Shape>.toLatLngs(): List<Pair<Double, Double>> = toLatLngPairs(this)
    }

    private inner class MapUpdateCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (isBlocked()) {
                return false
            }
            when (msg.what) {
                1 -> {
                    msg.obj?.let {
                        val (markers, polylineVisible) = it as Array<*>
                        // Markers are cleared first in every case, so a null list leaves the map
                        // with no markers.
                        map.clearMarkers()
                        if (markers != null) {
                            map.addMarkers(markers as List<MapMarkerOption>)
                        }
                        // The camera moves only when a target was given.
                        if (polylineVisible != null) {
                            moveCamera(polylineVisible as Pair<Double, Double>?)
                        }
                    }
                }
                2 -> msg.obj?.let {
                    val (shapeId, polyline) = it as Array<*>
                    // Only one route polyline is kept, because the old ones are cleared before the
                    // new one is added.
                    map.clearPolylines()
                    map.addPolyline(polyline as MapPolylineOption)
                    // This is recorded only after drawing, and from then on the worker skips
                    // requests for this shape.
                    lastShapeId = shapeId as Int
                }
                else -> return false
            }
            return true
        }

    }

    /**
     * Zooms to the given point, else out to the current centre when a map is attached, else moves to
     * the default city position.
     */
    private fun moveCamera(polylineVisible: Pair<Double, Double>?) {
        // With a target, moves to zoom 15; the second argument is true only while the map is not
        // moving. Without a target, moves to zoom 12 around the current centre.
        if (polylineVisible != null) {
            map.moveToPosition(polylineVisible, !map.isMoving(), 15f)
        } else if (map.hasMap()) {
            map.moveToPosition(map.center, zoom = 12f)
        } else {
            map.moveToDefaultCityPosition()
        }
    }

}
