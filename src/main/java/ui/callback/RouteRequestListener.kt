/*
 * Callbacks for a route request: its load state changing, or a departure being selected, with an
 * optional next StopTime and a fromService flag.
 */
package ui.callback

import listener.ProviderListener
import state.LoadState
import app.model.holder.DetailHolder
import app.timetable.StopTime
import config.RouteConfig

interface RouteRequestListener : ProviderListener {
    fun onRequestStateChanged(request: RouteConfig, state: LoadState)
    fun onDepartureSelected(request: RouteConfig, departureResponse: DetailHolder, nextDeparture: StopTime?, fromService: Boolean)
}
