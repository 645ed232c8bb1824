/*
 * Supplies the directions SwipeAction.config starts with, which is every direction except None.
 */
package app.swipe3

internal class DefaultSwipeConfig: SwipeDirectionSet {
    override val directions: List<SwipeAction.SwipeDirection> = listOf(
        SwipeAction.SwipeDirection.Start,
        SwipeAction.SwipeDirection.End,
        SwipeAction.SwipeDirection.Up,
        SwipeAction.SwipeDirection.Down
    )
}
