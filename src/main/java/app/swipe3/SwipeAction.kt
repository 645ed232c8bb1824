/*
 * Holds a swipe hook with two optional callbacks, one drawing on a canvas with horizontal offset
 * dX and one acting on the item, both settable only inside the class. tag keys it in
 * SwipeActionState.
 */
package app.swipe3

import android.graphics.Canvas
import animation.Item
import app.support.AssignOnceDelegate
import app.swipe.Metadata as ItemMetadata
import app.swipe.ViewBinder

open class SwipeAction<M : Item> : EventHookBase<M>() {

    var canvasHandler:((
            canvas: Canvas,
            dX:Float,
            viewBinder:ViewBinder
    ) -> Unit)? = null
        private set

    var handler:((
            item:M,
            viewBinder:ViewBinder,
            meta:ItemMetadata
            ) -> Unit)? = null
        private set

    enum class SwipeDirection { Start, End, Up, Down, None }

    companion object {
        val tag = SwipeAction::class.java.simpleName
    }

    // falls back to all four directions
    internal val config: SwipeDirectionSet by AssignOnceDelegate<SwipeDirectionSet>(
        storedValue = DefaultSwipeConfig())
}
