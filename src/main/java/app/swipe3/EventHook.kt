/*
 * Holds an optional item callback, and tag, the class's simple name, is its key in
 * SwipeActionState, also for subclasses.
 */
package app.swipe3

import animation.Item
import app.swipe.Metadata as ItemMetadata
import app.swipe.ViewBinder

open class EventHook<M: Item>:EventHookBase<M>(){
    var handler: ((
            item:M,
            viewBinder:ViewBinder,
            metadata:ItemMetadata
    ) -> Unit)? = null
        private set
    companion object {
        val tag = EventHook::class.java.simpleName
    }
}
