package items

import app.adapter.lines.LineAdapterRouteInfoItem
import app.gtfs.GtfsMemoryLoader
import app.items.AbstractItem
import app.map2.RouteIndex.RouteIndexHelper.sortRoutes
import hu.hd.jalterix.modul.gtfs.model.Agency

/**
 * Item lists built from the loaded data.
 */
object Adapters {

    /**
     * A route row for each route of [agency] in the loaded route index, by name.
     */
    fun getAgencyRoutes(agency: Agency): List<AbstractItem<*>> =
        GtfsMemoryLoader.store.allRoutes
            .filter { it.agencyID == agency.id }
            .sortRoutes()
            .map { LineAdapterRouteInfoItem(it) }
}
