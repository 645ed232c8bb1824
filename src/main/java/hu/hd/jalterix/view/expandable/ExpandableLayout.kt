package hu.hd.jalterix.view.expandable

import animation.Interpolators
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import app.device.AndroidVersion
import resources.R

/**
 * Android layout view for expanding layouts by changing the view frame dimensions.
 */
class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    enum class ExpansionState {
        /** Fully collapsed to 0 visible. */
        COLLAPSED,

        /** Fully collapsed to custom `minExpansion` visible. */
        COLLAPSED_CUSTOM,

        /** Currently collapsing in the process to 0 visible. */
        COLLAPSING,

        /** Currently animating towards a non-zero expansion. */
        EXPANDING,

        /** Partially expanded between 0 and 1. */
        HALF_EXPANDED,

        /** Fully expanded to 1 visible. */
        EXPANDED,

        /** Fully expanded to custom `maxExpansion` visible. */
        EXPANDED_CUSTOM
    }

    private val KEY_SUPER_STATE = "KEY_SUPER_STATE"
    private val KEY_EXPANSION = "KEY_EXPANSION"

    val HORIZONTAL = LinearLayout.HORIZONTAL
    val VERTICAL = LinearLayout.VERTICAL

    private val DEFAULT_DURATION = 300

    /** Duration of the animation. */
    var duration = DEFAULT_DURATION

    /** How much to move an expanding and collapsing child view. */
    var parallax: Float = 0.toFloat()
        set(value) {
            // Clamped to 0..1. For example, 1.5 becomes 1 and -0.2 becomes 0.
            field = Math.min(1f, Math.max(0f, value))
        }


    /** Fraction of minimum expansion. */
    var minExpansion: Float? = 0.toFloat()
        set(value) {
            // Null means the 0 default. A value outside 0..1 throws IllegalArgumentException.
            if (value == null) {
                field = value
                return
            }
            require(!(value < 0 || value > 1)) { "Minimum expansion must be 0..1" }
            field = value
        }

    /** Fraction of maximum expansion. */
    var maxExpansion: Float? = 0.toFloat()
        set(value) {
            // Null means the 1 default. A value outside 0..1 throws IllegalArgumentException.
            if (value == null) {
                field = value
                return
            }
            require(!(value < 0 || value > 1)) { "Maximum expansion must be 0..1" }
            field = value
        }

    /** Orientation for moving views during expansion and collapse. */
    var orientation = HORIZONTAL
        set(value) {
            // Anything other than 0 or 1 throws IllegalStateException, including during inflation
            // from XML.
            check(!(value != HORIZONTAL && value != VERTICAL)) {
                "Orientation must be either 0 (horizontal) or 1 (vertical)"
            }
            field = value
        }

    /** Current expansion state. */
    lateinit var state: ExpansionState
        private set

    /** Interpolator to use when animating. */
    var interpolator: Interpolator? = Interpolators.DEFAULT

    /** Current expansion fraction. Views will be laid out to this value. */
    var expansion: Float = 0.toFloat()
        private set

    private var animator: ValueAnimator? = null

    private var expansionListener: OnExpansionUpdateListener? = null

    /**
     * Listener interface for update events while values change.
     */
    fun interface OnExpansionUpdateListener {
        /**
         * Called when the expansion value changes during animation or user action. See [ExpansionState]
         * to find out what state is currently active when the callback occurs.
         *
         * @param expansionFraction Current expansion value `0..1` (`1` is fully visible). */
        fun onExpansionUpdate(expansionFraction: Float, state: ExpansionState)
    }

    private val minExpansionOrDefault: Float
        get() = if (minExpansion == null) {
            DEFAULT_MIN_EXPANSION
        } else minExpansion!!

    private val maxExpansionOrDefault: Float
        get() = if (maxExpansion == null) {
            DEFAULT_MAX_EXPANSION
        } else maxExpansion!!

    init {
        // Attributes are read by index: 0 orientation, 1 duration, 2 expanded, 3 max, 4 min, 5
        // parallax.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout)

        duration = array.getInt(1, DEFAULT_DURATION)

        // The limits must be read before expansion, because expansion is derived from them.
        minExpansion =
            if (array.hasValue(4)) array.getFloat(4, 0f) else null
        maxExpansion =
            if (array.hasValue(3)) array.getFloat(3, 1f) else null
        expansion =
            if (array.getBoolean(2, DEFAULT_EXPANDED)) maxExpansionOrDefault else minExpansionOrDefault
        orientation = array.getInt(0, VERTICAL)
        parallax = array.getFloat(5, 0f)

        array.recycle()

        // Sets the initial state from the expansion value.
        updateState(expansion)
    }

    /**
     * Determines whether layout is collapsed.
     *
     * @return `true` when layout is fully collapsed.
     */
    @get:SuppressWarnings("unused")
    val isCollapsed: Boolean
        get() = expansion == MIN_EXPANSION

    /**
     * Determines whether layout is partially expanded.
     *
     * @return `true` when expansion value is between collapsed and expanded (`1`).
     */
    @get:SuppressWarnings("unused")
    val isPartiallyExpanded: Boolean
        get() = expansion > MIN_EXPANSION && expansion <= MAX_EXPANSION

    /**
     * Animates and reaches to the maximum or minimum expansion.
     *
     * @param expanded Parameter to animate expanded or collapsed. `true` for expand animation.
     * @param animate Whether to animate the expansion value or only move to the [.maxExpansion] or [.minExpansion] value.
     */
    @SuppressWarnings("unused")
    @JvmOverloads
    fun changeExpansion(expanded: Boolean, animate: Boolean = true) {
        val fullExpansion = if (expanded) maxExpansionOrDefault else minExpansionOrDefault

        // Going to same expansion
        if (expansion == fullExpansion) {
            expansionListener?.onExpansionUpdate(expansion, state)
            return
        }

        if (animate) {
            animateToExpansion(fullExpansion)
        } else {
            setExpansion(fullExpansion)
        }
    }

    /**
     * Animates the expansion to the maximum value. Will not animate if already expanded.
     */
    @SuppressWarnings("unused")
    fun expand(animate: Boolean) {
        changeExpansion(true, animate)
    }

    /**
     * Animates the expansion to the minimum value. Will not animate if already collapsed.
     */
    @SuppressWarnings("unused")
    fun collapse(animate: Boolean) {
        changeExpansion(false, animate)
    }

    /**
     * Toggles expansion to either extreme, to minimum if there is some visible content and
     * to maximum when expansion is not on maximum.
     */
    @SuppressWarnings("unused")
    @JvmOverloads
    fun toggle(animate: Boolean = true, onAfter: Runnable? = null) {
        when {
            // A null limit never equals expansion. Then 1 falls under isPartiallyExpanded, whose
            // upper bound is inclusive, and collapses, while 0 expands.
            expansion.equals(minExpansion) -> expand(animate)
            expansion.equals(maxExpansion) -> collapse(animate)
            isPartiallyExpanded -> collapse(animate)
            else -> expand(animate)
        }
        onAfter?.let {
            // The callback is always posted, even with a 0 delay, so it never runs inside this
            // call.
            postDelayed(it, if (animate) duration.toLong() else 0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Cancelling marks the listener as cancelled, so the layout stays at the last animated
        // value instead of jumping to the target.
        if (animator != null) {
            animator?.cancel()
        }

        super.onConfigurationChanged(newConfig)
    }

    /**
     * Triggers the layout of the view and updates the dimensions according
     * to the expansion state.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        val height = measuredHeight

        val size: Int = if (orientation == HORIZONTAL) width else height

        // Do not show view when fully collapsed and no size is left
        visibility = if (expansion == MIN_EXPANSION && size == 0) View.GONE else View.VISIBLE

        // Example: height 200 at expansion 0.25 gives delta 150 and a measured height of 50. With
        // parallax 0.5, children shift by -75.
        val delta = size - Math.round(size * expansion)
        if (parallax > 0) {
            val translation = delta * parallax
            val count = childCount
            for (index in 0 until count) {
                val child = getChildAt(index)
                if (orientation == HORIZONTAL) {
                    // Horizontal children shift left (-1), or right (+1) in RTL when layout
                    // direction is supported.
                    val direction = if (!AndroidVersion.supportsLayoutDirection()) -1 else if (layoutDirection == View.LAYOUT_DIRECTION_RTL) 1 else -1
                    child.translationX = direction * translation
                } else {
                    child.translationY = -translation
                }
            }
        }

        if (orientation == HORIZONTAL) {
            setMeasuredDimension(width - delta, height)
        } else {
            setMeasuredDimension(width, height - delta)
        }
    }

    override fun onRestoreInstanceState(parcelable: Parcelable) {
        // This relies on onSaveInstanceState returning a Bundle. Restoring neither animates nor
        // notifies the listener.
        val bundle = parcelable as Bundle
        expansion = bundle.getFloat(KEY_EXPANSION)
        updateState(expansion)
        val superState = bundle.getParcelable<Parcelable>(KEY_SUPER_STATE)
        super.onRestoreInstanceState(superState)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putFloat(KEY_EXPANSION, expansion)
        bundle.putParcelable(KEY_SUPER_STATE, superState)
        return bundle
    }

    fun setExpanded(expanded: Boolean) {
        // This always animates, through changeExpansion's default.
        changeExpansion(expanded)
    }

    fun setOnExpansionUpdateListener(listener: OnExpansionUpdateListener) {
        this.expansionListener = listener
    }

    private fun animateToExpansion(targetExpansion: Float) {
        if (expansion == targetExpansion) return
        // This stops the old animator, so two animations never drive expansion at once.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(expansion, targetExpansion).apply {
            interpolator = this@ExpandableLayout.interpolator
            duration = this@ExpandableLayout.duration.toLong()
            addUpdateListener { valueAnimator -> setExpansion(valueAnimator.animatedValue as Float) }
            // The end handler settles exactly on the target. If the last frame already reached it,
            // setExpansion returns without a second callback.
            addListener(ExpansionAnimatorListener(targetExpansion))
            start()
        }
    }

    private fun setExpansion(expansion: Float) {
        // An unchanged value produces no layout pass and no listener call.
        if (this.expansion == expansion) return

        // State is computed from the new value before it is stored. Frames therefore replace
        // COLLAPSING or EXPANDING with HALF_EXPANDED or a custom state.
        updateState(expansion)

        visibility = if (state == ExpansionState.COLLAPSED) View.GONE else View.VISIBLE

        this.expansion = expansion
        requestLayout()

        expansionListener?.onExpansionUpdate(this.expansion, state)
    }

    private fun updateState(expansion: Float) {
        when {
            // Exact 0 and 1 are checked before the custom limits, so a limit of 0 reports
            // COLLAPSED. Values outside 0..1 leave the state unchanged.
            expansion == MIN_EXPANSION -> state = ExpansionState.COLLAPSED
            expansion == MAX_EXPANSION -> state = ExpansionState.EXPANDED
            expansion.equals(minExpansion) -> state = ExpansionState.COLLAPSED_CUSTOM
            expansion.equals(maxExpansion) -> state = ExpansionState.EXPANDED_CUSTOM
            expansion in MIN_EXPANSION..MAX_EXPANSION -> state = ExpansionState.HALF_EXPANDED
        }
    }

    private inner class ExpansionAnimatorListener(private val targetExpansion: Float) : AnimatorListenerAdapter() {

        private var cancelled: Boolean = false

        override fun onAnimationCancel(animation: Animator) {
            // Android calls onAnimationEnd after a cancel as well, so this flag stops the snap to
            // the target.
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            if (!cancelled) {
                setExpansion(targetExpansion)
            }
        }

        override fun onAnimationStart(animation: Animator) {
            // COLLAPSING is used only when the target is exactly 0. Moving toward a custom minimum
            // reports EXPANDING.
            val state = if (targetExpansion == MIN_EXPANSION) ExpansionState.COLLAPSING else ExpansionState.EXPANDING
            this@ExpandableLayout.state = state
        }
    }

    companion object {
        private val MIN_EXPANSION = 0f
        private val MAX_EXPANSION = 1f

        private val DEFAULT_MIN_EXPANSION = MIN_EXPANSION
        private val DEFAULT_MAX_EXPANSION = MAX_EXPANSION

        private val DEFAULT_EXPANDED = false
    }
}
