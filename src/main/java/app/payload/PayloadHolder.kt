package app.payload

import app.items.DataItem
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable

/** Base item that carries optional serializable data and is presented with a view holder of type [VH]. */
abstract class PayloadHolder<O : Serializable, VH: FlexibleViewHolder>(
    data: O? = null
) : DataItem<O, VH>(data)
