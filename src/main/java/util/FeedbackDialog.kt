/*
 * A builder-style sharer. Create it with an activity and set the title, message and body.
 * setAction then sends all three as one plain-text ACTION_SEND intent through a system chooser.
 */
package util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.annotation.StringRes

/**
 * Sends a feedback message through the system share sheet, for when no e-mail app takes it. The
 * title names the addressee, the message is the subject and the body the composed text.
 */
class FeedbackDialog private constructor(private val activity: Activity) {
    /**
     * All three may still be null when setAction runs.
     */
    private var title: String? = null
    private var message: String? = null
    private var body: String? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setBody(body: String) {
        this.body = body
    }

    /**
     * Opens the share sheet titled [chooserTitle]: [onSent] runs once it is open, [onFailed] when
     * no app can share text.
     */
    fun setAction(@StringRes chooserTitle: Int, onSent: () -> Unit, onFailed: () -> Unit) {
        val share = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TITLE, title)
            .putExtra(Intent.EXTRA_SUBJECT, message)
            .putExtra(Intent.EXTRA_TEXT, body)
        try {
            activity.startActivity(Intent.createChooser(share, activity.getString(chooserTitle)))
            // onSent runs right after the chooser starts, not after a target app sends anything.
            onSent()
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught; any other error reaches the caller.
            onFailed()
        }
    }

    companion object {
        fun create(activity: Activity) = FeedbackDialog(activity)
    }
}
