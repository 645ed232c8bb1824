package app.payload

import app.items.DataItem
import app.viewholder.BaseViewHolder
import java.io.Serializable

/** Base item that carries optional serializable data and is presented with a view holder of type [VH]. */
abstract class PayloadHolder<O : Serializable, VH: BaseViewHolder>(
    data: O? = null
) : DataItem<O, VH>(data)
