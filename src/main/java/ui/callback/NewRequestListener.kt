/*
 * Callback through which a ProviderListener receives a new RouteConfig.
 */
package ui.callback

import listener.ProviderListener
import config.RouteConfig

interface NewRequestListener : ProviderListener {
    fun onNewRequest(newRequest: RouteConfig)
}
