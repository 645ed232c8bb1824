/*
 * Links ItemTouchHelper to rows that are all AnimatedViewHolder instances. Each row's movement
 * flags come from its swipe hook's allowed directions, with drag always disabled. A finished swipe
 * is turned into a layout-relative SwipeDirection and passed to the holder's swipe. Drawing goes
 * to the holder before the default translation. The holder's attached flag is set when a swipe
 * starts and cleared 250 ms after the view is cleared. Any other holder type makes the casts throw
 * ClassCastException.
 */
package app.swipe2

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.layout.LayoutDirectionUtil
import app.swipe3.SwipeAction.SwipeDirection
import app.swipe.AnimatedViewHolder

/**
 * Swipe behaviour is driven by each row's AnimatedViewHolder (its swipe hook and attached flag);
 * the base callback is built with no drag or swipe directions of its own.
 */
class SwipeActionTouchCallback : ItemTouchHelper(SwipeDirectionCallback()) {
    /**
     * With zero base directions, a row with no swipe hook falls back to flags that allow no drag
     * and no swipe.
     */
    class SwipeDirectionCallback : ItemTouchHelper.SimpleCallback(0, 0) {

        /**
         * Returning false rejects every move, so rows are never reordered.
         */
        override fun onMove(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
        ) = false

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Only the start of a swipe marks the holder; idle and drag states leave attached
            // unchanged.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null) {
                (viewHolder as AnimatedViewHolder<*>)?.apply { attached = true }
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Absolute directions become relative to layout direction; for example, LEFT in a
            // right-to-left layout becomes END.
            val swipeDirection = toSwipeDirection(
                direction, LayoutDirectionUtil.getLayoutDirection(viewHolder.itemView)
            )
            // A direction with no matching SwipeDirection is ignored, and the holder is not told.
            if (swipeDirection != null) (viewHolder as AnimatedViewHolder<*>).swipe(swipeDirection)
        }

        // Combines the allowed directions of the item's action into ItemTouchHelper flags
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) = (viewHolder as AnimatedViewHolder<*>)
            .eventsHooksMap?.swipeHook?.let { action ->
                ItemTouchHelper.Callback.makeMovementFlags(
                    0, action.config.directions.map { toActionFlag(it) }.reduce { acc, i -> acc or i }
                )
            } ?: super.getMovementFlags(
            recyclerView, viewHolder
        )

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // attached stays true for 250 ms after the gesture is cleared, then resetHolder sets
            // it to false on the view's handler.
            viewHolder.itemView.handler.postDelayed({ resetHolder(viewHolder) }, 250)
        }

        override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            (viewHolder as AnimatedViewHolder<*>).draw(canvas, dX)
            // The holder draws with the current dX first; the default implementation then
            // translates the item view by dX and dY.
            super.onChildDraw(
                canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
            )
        }

        private fun toActionFlag(swipeDirection: SwipeDirection) = when (swipeDirection) {
            SwipeDirection.Start -> ItemTouchHelper.START
            SwipeDirection.End -> ItemTouchHelper.END
            SwipeDirection.Up -> ItemTouchHelper.UP
            SwipeDirection.Down -> ItemTouchHelper.DOWN
            else -> 0
        }

        private fun toSwipeDirection(itemTouchHelperDirection: Int, layoutDirection: Int) = when (ItemTouchHelper.Callback.convertToRelativeDirection(
            itemTouchHelperDirection, layoutDirection
        )) {
            ItemTouchHelper.START -> SwipeDirection.Start
            ItemTouchHelper.END -> SwipeDirection.End
            ItemTouchHelper.UP -> SwipeDirection.Up
            ItemTouchHelper.DOWN -> SwipeDirection.Down
            else -> null
        }

        companion object {
            /**
             * Needs no callback state, so it sits in the companion and only flips the holder's
             * flag.
             */
            private fun resetHolder(viewHolder: RecyclerView.ViewHolder) {
                (viewHolder as AnimatedViewHolder<*>).apply { attached = false }
            }
        }
    }
}
