/*
 * Gives the swipe direction of an item.
 */
package app.swipe

import app.swipe3.SwipeAction.SwipeDirection

interface SwipeMetadata {
    val swipeDirection: SwipeDirection
}
