/*
 * Sealed root that lets EventHook and SwipeAction share one SwipeActionState map.
 */
package app.swipe3

import animation.Item

sealed class EventHookBase<M: Item>
