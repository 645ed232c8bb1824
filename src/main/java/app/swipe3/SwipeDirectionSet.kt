/*
 * Lists the swipe directions a SwipeAction allows.
 */
package app.swipe3

interface SwipeDirectionSet {
    val directions: List<SwipeAction.SwipeDirection>
}
