package app.swipe

/**
 * Animation state for an item; Metadata reports false when no AnimationMetadata is given.
 */
interface AnimationMetadata {

    /** Whether the item plays its first-bind animation. */
    val isAnimated: Boolean
}
