/*
 * View helpers without state. getActivity walks a view's context chain to find its activity. The
 * other helpers make text bold and single-line, set the theme's ripple background, and pad a view
 * by the system bars.
 */
package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Finding a view's activity, and the small view set-ups several screens share.
 */
object ContextUtils {
    /** The context of [view] with its wrappers, or null for a view without one. */
    fun findContext(view: View?): Context? = view?.context

    /** The activity [view] is shown in, found through the context wrappers; null if none. */
    fun getActivity(view: View?): Activity? {
        // A view's context may be a wrapper around the activity, such as a themed one, so the
        // chain is unwrapped one step at a time.
        var context = findContext(view)
        // The loop stops at the first context that is not a wrapper, and the result is then null.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    /** The bold, single-line style of badge and message texts. */
    fun applyTextStyle(textView: TextView) {
        // The current typeface family is kept and only bold is added.
        textView.setTypeface(textView.typeface, Typeface.BOLD)
        textView.maxLines = 1
    }

    /** The ripple of a clickable row, from the theme. */
    fun setSelectableBackground(view: View) {
        val value = TypedValue()
        // true resolves references, so resourceId names the drawable itself.
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        view.setBackgroundResource(value.resourceId)
    }

    /** Pads [view] by the system bars: the top, bottom and side insets each when asked. */
    fun applyWindowInsets(view: View, top: Boolean, bottom: Boolean, sides: Boolean) {
        // A view holds one insets listener, so this replaces any listener set earlier.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Sides not asked for keep their current padding.
            v.updatePadding(
                left = if (sides) bars.left else v.paddingLeft,
                top = if (top) bars.top else v.paddingTop,
                right = if (sides) bars.right else v.paddingRight,
                bottom = if (bottom) bars.bottom else v.paddingBottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Requests a fresh insets pass, so the padding applies without waiting for one.
        ViewCompat.requestApplyInsets(view)
    }
}
