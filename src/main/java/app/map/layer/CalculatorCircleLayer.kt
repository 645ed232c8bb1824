/*
 * Draws one filled circle centred on the camera, with a radius that follows the camera's search
 * radius. Both kinds of camera change go through onLoadAndPost, which rebuilds the circle from the
 * new camera state. It then posts a one-entry map under the fixed key "circle", so each update
 * carries the same key.
 */
package app.map.layer

import app.context.AppContext
import app.data.GtfsDatabaseReader
import jalterix.layer.base.BaseTerkepLayer as MapProviderBase
import jalterix.layer.base.BaseTerkepLayer.Companion.SearchTarget
import jalterix.layer.base.BaseTerkepLayer.MapConfig as CameraState
import hu.hd.jalterix.R
import app.map5.CircleOverlay
import app.model.SerializableBase

class CalculatorCircleLayer : MapProviderBase<SerializableBase>() {

    private val circleColor = AppContext.resources.getColor(R.color.calculator_circle)
    /**
     * Passed as the stroke width of the circle, not its radius.
     */
    private val circleRadius = 5.0f

    override fun onAttach() {
        super.onAttach()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Small moves are handled exactly like a new camera, so the circle tracks every change.
     */
    override suspend fun onLittleCameraChange(newCamera: CameraState, oldCamera: CameraState?, gtfs: GtfsDatabaseReader) {
        onNewCamera(newCamera, oldCamera, gtfs)
    }

    override suspend fun onNewCamera(newCamera: CameraState, oldCamera: CameraState?, gtfs: GtfsDatabaseReader) {
        onLoadAndPost(listOf(), newCamera, oldCamera, gtfs)
    }

    override fun onClear() {
        super.onClear()
    }

    protected suspend fun onLoadAndPost(source: List<SerializableBase>, newCamera: CameraState, oldCamera: CameraState?, gtfs: GtfsDatabaseReader) {
        // For example, a radiusInKm of 1.5 gives a circle 1500.0 metres across from the centre to
        // the edge.
        val latLng = newCamera.center
        // the camera radius is in kilometres
        val radiusMeters = (newCamera.radiusInKm * 1000.0f).toDouble()

        val circle = CircleOverlay(
            location = latLng,
            radius = radiusMeters,
            fillColor = circleColor,
            strokeWidth = circleRadius,
            strokeColor = null,
            zIndex = SearchTarget.CALCULATOR_RADIUS.level,
        )

        // Null is posted first, and then the map holding the new circle.
        postNewItems(null)

        val candidates = buildMap {
            put("circle", circle)
        }

        postNewItems(candidates)
    }
}
