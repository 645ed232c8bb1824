/*
 * An item type built only through its nested Builder, which passes itself on to ItemBuilder's
 * constructor.
 */
package app.adapter.departures

import app.items.ItemBuilder
import java.io.Serializable

class BuiltMessage private constructor(builder: ItemBuilder.ItemBuilderStep<*, *>) : ItemBuilder(builder) {

    class Builder : ItemBuilder.ItemBuilderStep<BuiltMessage, Serializable>() {
        override fun build(): BuiltMessage {
            return BuiltMessage(this)
        }
    }

}
