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

    /** Shows an error instead of the summary. */
    fun setErrorText(@StringRes errorRes: Int) {
        summaryView.text = context.getString(errorRes)
    }

    companion object {
        const val STATE_NORMAL = 0
        const val STATE_SELECTED = 1
        const val STATE_DONE = 2
    }
}
