/*
 * Holds a list item's position and binding flags, and answers the animation, selection and swipe
 * questions by reading optional nested metadata.
 */
package app.swipe

import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import app.swipe3.SwipeAction.SwipeDirection

data class Metadata(
    val position: Int = NO_POSITION,
    val isRebinding: Boolean,
    val isFirst: Boolean,
    val isLast: Boolean,
    val animationMetadata: AnimationMetadata? = null,
    val selectionMetadata: SelectionMetadata? = null,
    val swipeMetadata: SwipeMetadata? = null
) : AnimationMetadata, SelectionMetadata, SwipeMetadata {

    /**
     * These values are taken once at construction, so a missing part reads as false or None, and
     * changes must go through copy.
     */
    override val isAnimated: Boolean = animationMetadata?.isAnimated ?: false
    override val isSelected: Boolean = selectionMetadata?.isSelected ?: false
    override val swipeDirection: SwipeDirection = swipeMetadata?.swipeDirection ?: SwipeDirection.None
}
