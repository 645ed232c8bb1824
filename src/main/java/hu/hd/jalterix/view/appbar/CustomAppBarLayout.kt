/*
 * Sorts the app bar's scroll offset into three states and calls a single listener only when the
 * state changes. The state starts as EXPANDED, so the first report at offset 0 stays silent.
 * expandAppBar only moves the bar, and the state then follows through the offset callback.
 */
package hu.hd.jalterix.view.appbar

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * The app's [AppBarLayout]: it keeps whether it is expanded, collapsed or in between, and tells a
 * listener when that changes.
 */
class CustomAppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppBarLayout(context, attrs) {

    enum class State { EXPANDED, COLLAPSED, IDLE }

    var currentState: State = State.EXPANDED
        private set

    private var stateListener: ((State) -> Unit)? = null

    init {
        addOnOffsetChangedListener { appBar, verticalOffset ->
            val newState = when {
                verticalOffset == 0 -> State.EXPANDED
                // Offsets are 0 or negative: with a range of 300, -150 gives IDLE and -300 gives
                // COLLAPSED. A range of 0 never reaches this branch, because offset 0 matched
                // above.
                abs(verticalOffset) >= appBar.totalScrollRange -> State.COLLAPSED
                else -> State.IDLE
            }
            if (newState != currentState) {
                currentState = newState
                stateListener?.invoke(newState)
            }
        }
    }

    /**
     * Replaces any earlier listener.
     */
    fun setOnStateChangeListener(listener: (State) -> Unit) {
        stateListener = listener
    }

    fun expandAppBar(expanded: Boolean, animate: Boolean) {
        setExpanded(expanded, animate)
    }
}
