// Stand-in for the stepper-view library's VerticalStepperItemView (not served by a registry): one
// step of a vertical stepper, with a title, a summary and a state (normal, selected, done). Only
// the members the app calls.
package moe.feng.common.stepperview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes

class VerticalStepperItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var state = STATE_NORMAL
    private val summaryView = TextView(context)
    private var summaryFinished: CharSequence? = null
    private var prevStepView: VerticalStepperItemView? = null
    private var nextStepView: VerticalStepperItemView? = null

    /**
     * Only a summary text view is added here, unlike the library's item, which inflates its own
     * layout with a step number, a title and a summary.
     */
    init {
        orientation = VERTICAL
        addView(summaryView)
    }

    fun getState(): Int = state

    /** Sets the state; a done step shows its finished summary. */
    fun setState(state: Int) {
        this.state = state
        if (state == STATE_DONE && summaryFinished != null) summaryView.text = summaryFinished
    }

    fun setSummaryFinished(summary: CharSequence?) {
        summaryFinished = summary
        if (state == STATE_DONE) summaryView.text = summary
    }

    fun setSummaryFinished(@StringRes summaryRes: Int) {
        setSummaryFinished(context.getString(summaryRes))
    }

    /** Marks this step done and selects the next step beside it, if any. */
    fun nextStep() {
        setState(STATE_DONE)
        sibling(+1)?.setState(STATE_SELECTED)
    }

    /** Puts this step back to normal and selects the step before it again, if any. */
    fun prevStep() {
        setState(STATE_NORMAL)
        sibling(-1)?.setState(STATE_SELECTED)
    }

    /**
     * The stepper item [offset] places away: the one linked by [bindSteppers], else among the
     * parent's stepper items.
     */
    private fun sibling(offset: Int): VerticalStepperItemView? {
        (if (offset > 0) nextStepView else prevStepView)?.let { return it }
        val group = parent as? android.view.ViewGroup ?: return null
        val steps = (0 until group.childCount).map { group.getChildAt(it) }
            .filterIsInstance<VerticalStepperItemView>()
        return steps.getOrNull(steps.indexOf(this) + offset)
    }

    /** Shows an error instead of the summary. */
    fun setErrorText(@StringRes errorRes: Int) {
        summaryView.text = context.getString(errorRes)
    }

    companion object {
        const val STATE_NORMAL = 0
        const val STATE_SELECTED = 1
        const val STATE_DONE = 2

        /** Links the items into one stepper, in the order given, for nextStep and prevStep. */
        @JvmStatic
        fun bindSteppers(vararg items: VerticalStepperItemView) {
            items.forEachIndexed { index, item ->
                item.prevStepView = items.getOrNull(index - 1)
                item.nextStepView = items.getOrNull(index + 1)
            }
        }
    }
}
