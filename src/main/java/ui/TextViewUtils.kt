package ui

import android.widget.TextView

/**
 * Reading the text of the contact form's fields.
 */
object TextViewUtils {
    /** The text [view] holds as a plain string; an empty field gives an empty string. */
    fun textOf(view: TextView): String? = view.text?.toString()
}
