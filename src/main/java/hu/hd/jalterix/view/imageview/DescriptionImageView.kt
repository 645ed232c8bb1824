/*
 * Image view that shows its content description as a text message through MessageModule when
 * long-pressed. The listener is rebuilt at construction and again each time the description is
 * set. A null or empty description installs a null listener, and a non-empty one installs the
 * message listener. In the layout editor nothing is installed.
 */
package hu.hd.jalterix.view.imageview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.message.MessageModule
import app.message.payload.TextMessage

/**
 * ImageView que con long click hint
 */
class DescriptionImageView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context!!, attrs, defStyleAttr) {

    private fun updateLongClickListener() {
        if (isInEditMode) return

        val listener = if (!hasDescription()) {
            null
        } else {
            View.OnLongClickListener { v ->
                MessageModule.showMessage(TextMessage(contentDescription.toString()))
                // Returning true consumes the long press, so no other long-click handling runs
                // after the message is shown.
                true
            }
        }
        setOnLongClickListener(listener)
    }

    init {
        updateLongClickListener()
    }

    fun hasDescription(): Boolean {
        return contentDescription?.let { contentDescription ->
            contentDescription.isNotEmpty()
        } ?: false
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        super.setContentDescription(contentDescription)
        updateLongClickListener()
    }
}
