/*
 * Singleton that relays a chosen RouteType to RouteTypeSelectorListener instances; getInstance
 * exposes it to Java callers as a static method.
 */
package app.notifier

import app.model.route.RouteType
import app.observer.ObservableHandler

object RouteTypeSelectorNotifier : ObservableHandler<RouteTypeSelectorNotifier.RouteTypeSelectorListener>() {

    @JvmStatic
    fun getInstance(): RouteTypeSelectorNotifier = this

    interface RouteTypeSelectorListener {
        fun onRouteTypeSelected(type: RouteType)
    }

    fun notifyOnRouteTypesSelected(type: RouteType)
            = onNotifyData { callback -> callback.onRouteTypeSelected(type) }
}
