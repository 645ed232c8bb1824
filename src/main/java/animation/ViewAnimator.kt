/*
 * Installs press animations as OnTouchListeners. touch builds a listener that runs a pressed
 * action on ACTION_DOWN and a released one on ACTION_UP or ACTION_CANCEL, and scaleOnTouch and
 * dimOnTouch fill those actions with ViewPropertyAnimator calls. attach also returns an Animator,
 * which sets click and long-click listeners and can reinstall the touch listener with its own
 * duration or handler. A view holds only one touch listener, so the last install wins.
 */
package animation

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Touch feedback for the app's buttons, chips and rows: a pressed view shrinks a little (or dims,
 * for the icons of the sheets' headers) and springs back when released. The builder forms attach
 * the click listeners at the same time.
 */
object ViewAnimator {
    /**
     * Pressed views shrink to 94% of their size or fade to half opacity, over 120 ms unless
     * duration changes it.
     */
    private const val PRESSED_SCALE = 0.94f
    private const val PRESSED_ALPHA = 0.5f
    private const val DURATION_MS = 120L

    /** A view with the press animation; its click listeners are set through this builder. */
    class Animator internal constructor(private val view: View) {
        /**
         * Kept so that duration can reinstall the touch listener without dropping a handler set by
         * onTouch; pressDuration likewise lets onTouch keep a chosen duration.
         */
        private var touchHandler: (View, MotionEvent) -> Boolean = { _, _ -> false }
        private var pressDuration: Long = DURATION_MS
        fun onClick(block: (View) -> Unit): Animator = apply { view.setOnClickListener { block(it) } }

        fun click(block: (View) -> Unit): Animator = onClick(block)

        fun click_(block: (View) -> Unit): Animator = onClick(block)

        fun setListener(block: (View?) -> Unit): Animator = onClick(block)

        fun setOnClickListener(listener: View.OnClickListener?): Animator = apply { view.setOnClickListener(listener) }

        /**
         * A Boolean result tells whether the long press is consumed; any other result, such as
         * Unit or null, counts as true.
         */
        fun onLongClick(block: (View) -> Any?): Animator = apply {
            view.setOnLongClickListener { block(it) as? Boolean ?: true }
        }

        /** Every touch event goes to [block] after the press animation has seen it. */
        fun onTouch(block: (View, MotionEvent) -> Boolean): Animator = apply {
            // Reinstalls the whole touch listener, replacing the one attach set.
            touchHandler = block
            scaleOnTouch(view, pressDuration, block)
        }

        fun longClick(block: (View) -> Any?): Animator = onLongClick(block)

        /** Sets how long the press animation runs. */
        fun duration(ms: Long): Animator = apply {
            pressDuration = ms
            scaleOnTouch(view, ms, touchHandler)
        }
    }

    /**
     * The listener returns the handler's answer. The default false lets the view's own touch
     * handling run, which is what fires its click and long-click listeners; a handler returning
     * true on ACTION_UP keeps the click from firing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun touch(
        view: View,
        pressed: View.() -> Unit,
        released: View.() -> Unit,
        handler: (View, MotionEvent) -> Boolean = { _, _ -> false }
    ) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.pressed()
                // ACTION_CANCEL counts as a release, so a view whose gesture is taken over, for
                // example by a scrolling parent, still springs back. Move events change nothing.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.released()
            }
            handler(v, event)
        }
    }

    private fun scaleOnTouch(
        view: View,
        duration: Long = DURATION_MS,
        handler: (View, MotionEvent) -> Boolean = { _, _ -> false }
    ) = touch(view,
        { animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(duration).start() },
        { animate().scaleX(1f).scaleY(1f).setDuration(duration).start() },
        handler)

    /**
     * Always uses the default duration and no handler.
     */
    private fun dimOnTouch(view: View) = touch(view,
        { animate().alpha(PRESSED_ALPHA).setDuration(DURATION_MS).start() },
        { animate().alpha(1f).setDuration(DURATION_MS).start() })

    //region Press animation with click listeners
    fun attach(view: View): Animator = Animator(view).also { scaleOnTouch(view) }

    /**
     * These names all call attach, which installs the default scale animation before the builder
     * is returned.
     */
    fun listen(view: View): Animator = attach(view)

    fun animate(view: View): Animator = attach(view)

    fun of(view: View): Animator = attach(view)

    fun animator(view: View): Animator = attach(view)

    fun forView(view: View): Animator = attach(view)

    fun applyAnimationOnClick(view: View): Animator = attach(view)

    fun prepare(view: View): Animator = attach(view)

    fun animateFab(view: View): Animator = attach(view)

    fun animateClick(view: View): Animator = attach(view)

    fun pressFeedback(view: View): Animator = attach(view)
    //endregion

    //region Press animation on several views
    fun apply(vararg views: View) = views.forEach { scaleOnTouch(it) }

    /**
     * These all call apply, which installs only the scale animation, with no handler, replacing
     * any touch listener a view had.
     */
    fun addTouchAnimation(vararg views: View) = apply(*views)

    fun applyTouchAnimation(views: Array<out View>) = apply(*views)

    fun prepare(vararg views: View) = apply(*views)

    fun animateViews(vararg views: View) = apply(*views)
    //endregion

    //region Dimming on touch, for the icons of the sheet headers
    fun dim(vararg views: View) = views.forEach { dimOnTouch(it) }

    /**
     * Whatever their names, these all install dimOnTouch and leave the alpha alone until the view
     * is pressed.
     */
    fun fadeIn(vararg views: View) = dim(*views)

    fun fade(vararg views: View) = dim(*views)

    fun hideViews(vararg views: View) = dim(*views)

    fun setAlpha(vararg views: View) = dim(*views)

    fun setInitialAlpha(vararg views: View) = dim(*views)

    fun applyAlpha(vararg views: View) = dim(*views)

    fun animateAlpha(vararg views: View) = dim(*views)

    fun animateIn(vararg views: View) = dim(*views)

    fun applyTo(vararg views: View) = dim(*views)
    //endregion
}
