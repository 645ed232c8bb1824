package app.adapter.departures

import app.stops.ui.StopItemBase
import app.routedetails.StopSequence
import app.ui.tree.FastAdapter

/**
 * Base for stop-item lists that are both FastAdapter adapters and StopSequence sources.
 */
abstract class ItemListBase<O: StopItemBase>(
        itemsData: List<O>?) : FastAdapter<O>(itemsData), StopSequence
