package app.swipe

import app.events.SwipeAction.SwipeDirection

/**
 * Swipe direction for an item; Metadata falls back to SwipeDirection.None when absent.
 */
interface SwipeMetadata {
    val swipeDirection: SwipeDirection
}
