/*
 * Collects email-style share data (subject, body, recipients, an optional attachment and MIME
 * type) and turns it into a ShareCompat chooser. Instances come only from create, and the setters
 * return this so calls can chain. share calls createIntentBuilder, starts the chooser and maps the
 * outcome onto the callbacks and a Boolean result. The recipient sets keep insertion order and
 * store each address once.
 */
package app.maps

import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.core.app.ShareCompat
import app.crash.CrashReporter
import app.ui.base3.HostActivity
import java.util.LinkedHashSet

class ShareBuilder private constructor(private val activity: HostActivity<*>) {
    private var subject: String? = null
    private var body: String? = null
    private var attachment: Uri? = null
    private var mimeType: String? = null
    private val toRecipients = LinkedHashSet<String>()
    private val ccRecipients = LinkedHashSet<String>()
    private val bccRecipients = LinkedHashSet<String>()

    fun createIntentBuilder(): ShareCompat.IntentBuilder {
        return ShareCompat.IntentBuilder(activity).apply {
            // Without a MIME type the share uses message/rfc822.
            setType(mimeType ?: "message/rfc822")

            // Empty sets are skipped, so the intent gets no empty address arrays.
            if (toRecipients.isNotEmpty()) {
                setEmailTo(toRecipients.toTypedArray())
            }

            if (ccRecipients.isNotEmpty()) {
                setEmailCc(ccRecipients.toTypedArray())
            }

            if (bccRecipients.isNotEmpty()) {
                setEmailBcc(bccRecipients.toTypedArray())
            }

            subject?.let {
                setSubject(it)
            }

            body?.let {
                setText(it)
            }

            attachment?.let {
                // The read grant lets the receiving app open the attached content Uri.
                intent.apply {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                setStream(it)
            }
        }
    }

    fun share(@StringRes chooserTitle: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?): Boolean {
        val title = activity.resources.getString(chooserTitle)
        return share(title, onSuccess, onError)
    }

    /**
     * onSuccess runs only after the chooser starts. Any exception from building or starting is
     * reported, calls onError and gives false.
     */
    fun share(chooserTitle: String, onSuccess: (() -> Unit)?, onError: (() -> Unit)?): Boolean {
        return runCatching {
            createIntentBuilder()
                .setChooserTitle(chooserTitle)
                .startChooser()
        }.onSuccess {
            onSuccess?.invoke()
        }.onFailure {
            CrashReporter.report(it)
            onError?.invoke()
        }.isSuccess
    }

    fun setSubject(subject: String?): ShareBuilder {
        if (subject != null) {
            // A subject with CR or LF throws IllegalArgumentException before assignment, so the
            // previous subject stays.
            subject.checkNoLineBreaks()
        }

        this.subject = subject

        return this
    }

    fun addRecipient(to: String): ShareBuilder {
        // A duplicate address is ignored and keeps its first position.
        toRecipients.add(to)
        return this
    }

    fun setBody(body: String?): ShareBuilder {
        this.body = body
        return this
    }

    @Suppress("unused")
    companion object ShareBuilderCompanion {
        private fun String.checkNoLineBreaks() {
            require(!contains('\r') && !contains('\n')) { "Argument must not contain line breaks" }
        }

        fun create(context: HostActivity<*>): ShareBuilder {
            return ShareBuilder(context)
        }
    }
}
