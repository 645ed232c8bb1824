/*
 * Gives a result that depends on the map implementation: resolveExtension returns the stop result
 * for a Huawei adapter and the trip result for a Google map view, and throws for any other
 * extension.
 */
package app.extension

import app.map3.MapExtension
import app.map4.GoogleMapView
import huawei.map.adapter.HuaweiMapAdapter

abstract class ProviderBase(val clickable: Boolean?, tag: Any?) {

    var tag: Any? = tag
        private set

    protected abstract fun createStopResult(): Any?

    protected abstract fun createTripResult(): Any?

    fun resolveExtension(extension: MapExtension): Any? {
        if (extension is HuaweiMapAdapter)
            return createStopResult()

        if (extension !is GoogleMapView)
            throw RuntimeException("Unsupported provider request")

        return createTripResult()
    }
}
