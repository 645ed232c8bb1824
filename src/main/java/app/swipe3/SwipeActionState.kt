/*
 * Keeps hooks in a map keyed by class tag. The getters cast each lookup, so a mismatched entry
 * under a tag throws ClassCastException.
 */
package app.swipe3

import animation.Item

class SwipeActionState<M: Item>: HashMap<String, EventHookBase<M>>() {
    val eventHook: EventHook<M>?
        get() = this[EventHook.tag] as EventHook<M>?

    val swipeHook: SwipeAction<M>?
        get() = this[SwipeAction.tag] as SwipeAction<M>?

    val hasEventHook: Boolean
        get() = eventHook != null

    val hasSwipeHook: Boolean
        get() = swipeHook != null
}
