package app.swipe

/**
 * Selection state for an item; Metadata reports false when no SelectionMetadata is given.
 */
interface SelectionMetadata {

    /** Checks whether this item is currently selected. */
    val isSelected: Boolean
}
