package app.adapter.departures

import app.stops.ui.StopItemBase
import app.routedetails.StopSequence
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * Base for stop-item lists that are both FlexibleAdapter adapters and StopSequence sources.
 */
abstract class ItemListBase<O: StopItemBase>(
        itemsData: List<O>?) : FlexibleAdapter<O>(itemsData), StopSequence
