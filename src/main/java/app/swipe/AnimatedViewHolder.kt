/*
 * A RecyclerView view holder base that inflates its layout, plays a first-bind animator and routes
 * clicks and swipes to abstract hooks that subclasses implement. Call initViewBinder first: it
 * creates the ViewBinder, attaches the click listener and then calls onViewCreated. bind stores
 * the model and metadata that the click and swipe paths later read, so these lateinit fields must
 * be set before any click or swipe arrives.
 */
package app.swipe

import android.animation.Animator
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import app.config.ValueMap
import app.swipe3.SwipeAction.SwipeDirection
import app.swipe3.SwipeActionState
import animation.Item
import app.util.inflate

internal abstract class AnimatedViewHolder<M : Item> (
    parent: ViewGroup,
    @LayoutRes layoutResourceId: Int,
    firstBindAnimation: Animator?,
    private val statesHooksMap: ValueMap<M>?,
    val eventsHooksMap: SwipeActionState<M>?
) : RecyclerView.ViewHolder(inflate(parent.context, layoutResourceId, parent, false)) {

    /**
     * The passed animator is cloned, so this holder runs its own copy instead of sharing one
     * instance and its target with other holders.
     */
    val firstBindAnimator: Animator? = firstBindAnimation?.clone()
    var attached: Boolean = false

    lateinit var viewBinder: ViewBinder
    lateinit var model: M
    lateinit var metadata: Metadata

    abstract fun onViewCreated()

    abstract fun onBind(model: M)

    abstract fun onUnbind(model: M)

    abstract fun onItemClicked(model: M)

    abstract fun onSwiped(model: M, swipeDirection: SwipeDirection)

    abstract fun drawOverlay(canvas: Canvas, xAxisOffset: Float)

    private fun playFirstBindAnimation() {
        // When the item is not animated, end() jumps any running animation to its final values, so
        // the view is not left part-way through.
        if (metadata.isAnimated) {
            firstBindAnimator?.setTarget(itemView)
            firstBindAnimator?.start()
        } else {
            firstBindAnimator?.end()
        }
    }

    private fun setupClickListener() {
        // The click listener is only attached when the events hooks exist and report hasEventHook,
        // so other item views get no listener.
        eventsHooksMap?.takeIf { it.hasEventHook }?.let {
            itemView.setOnClickListener { view -> onItemClick(this, view)}
        }
    }

    fun bind(model: M, metadata: Metadata) {
        this.model = model
        this.metadata = metadata

        playFirstBindAnimation()

        onBind(model)
    }

    fun initViewBinder() {
        viewBinder = ViewBinder(itemView)
        setupClickListener()
        onViewCreated()
    }

    fun draw(canvas: Canvas, xAxisOffset: Float) {
        drawOverlay(canvas, xAxisOffset)
        
    }

    fun swipe(swipeDirection: SwipeDirection) {
        // Override the default swipe direction for this item
        eventsHooksMap?.takeIf { it.hasSwipeHook }?.let {
            // copy runs the constructor again, so the new Metadata's swipeDirection reports the
            // direction that was actually swiped.
            metadata = metadata.copy(swipeMetadata = FixedSwipeMetadata(swipeDirection))
            onSwiped(model, swipeDirection)
        }
    }

    private class FixedSwipeMetadata(private val direction: SwipeDirection) : SwipeMetadata {
        override val swipeDirection: SwipeDirection
            get() = direction
    }

    companion object {
        private fun <M : Item> onItemClick(viewHolder: AnimatedViewHolder<M>, view: View) {
            // A holder not bound to an adapter position ignores clicks.
            if (viewHolder.metadata.position != NO_POSITION) {
                viewHolder.onItemClicked(viewHolder.model)
            }
        }
    }
}
