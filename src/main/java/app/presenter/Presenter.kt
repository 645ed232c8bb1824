/*
 * Every public call funnels into present, which picks the form of the message. It shows a snackbar
 * when the presenter was made with auto attach, or the owner is a SnackbarMessenger, and a view
 * can be found. Otherwise it shows a toast. Resource ids become text through the owner's context,
 * and errors stay on screen longer than info messages.
 */
package app.presenter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.context.AppContext
import app.device2.Vibration
import app.ui.messages.SnackbarMessenger
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a screen's info and error messages. Attached ([shouldAutoAttach]) or for an owner whose
 * messages are snackbars ([SnackbarMessenger]), they are snackbars on the owner's view (a toast
 * while there is no view at all); otherwise toasts. Each call returns
 * what it showed, the Toast or the Snackbar the owner's ErrorHandler type names.
 */
class Presenter<T> private constructor(private val owner: Any, private val shouldAutoAttach: Boolean) {

    companion object {
        fun <T> create(owner: Any, shouldAutoAttach: Boolean = false): Presenter<T> = Presenter(owner, shouldAutoAttach)

    }

    /**
     * The owner's context, or the application context when there is none. That covers a fragment
     * not yet attached and an owner that is neither a fragment nor a context.
     */
    private val context: Context
        get() = when (owner) {
            is Fragment -> owner.context
            is Context -> owner
            else -> null
        } ?: AppContext.context

    /**
     * A fragment's root view or an activity's content frame. It is null for other owners and for a
     * fragment whose view has not been created yet.
     */
    private val view: View?
        get() = when (owner) {
            is Fragment -> owner.view
            is Activity -> owner.findViewById(android.R.id.content)
            else -> null
        }

    @Suppress("UNCHECKED_CAST")
    private fun present(message: String, isError: Boolean): T {
        // An owner whose messages are typed as snackbars (SnackbarMessenger) always gets one: on
        // its view, or on its activity's content while it has none (a fragment inside onCreateView).
        val snackbarOwner = owner is SnackbarMessenger
        val view = view ?: (owner as? Fragment)?.activity?.findViewById(android.R.id.content)
        // For example, a plain activity made without auto attach gets a toast even though its
        // content view exists. A SnackbarMessenger fragment with no view yet gets a snackbar on
        // its activity's content, and a toast only when it has no activity either.
        return if (!(shouldAutoAttach || snackbarOwner) || view == null) {
            // T is erased here, so the cast checks nothing. A mismatch between T and the shown
            // Toast or Snackbar surfaces only where the caller uses the result as T.
            Toast.makeText(context, message, if (isError) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).apply { show() } as T
        } else {
            Snackbar.make(view, message, if (isError) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).apply { show() } as T
        }
    }

    /**
     * Resolves the string with the same context the toast would use.
     */
    private fun text(message: Int): String = context.getString(message)

    //region Info messages
    fun show(message: String): T = present(message, false)

    fun showRes(message: Int): T = show(text(message))

    fun onMessage(message: String): T = show(message)

    fun onMessage(message: Int): T = showRes(message)

    fun showWithVibration(message: String, vibrate: Boolean): T {
        // Vibrates only when asked; the message is shown either way.
        if (vibrate) Vibration.vibrateMedium()
        return show(message)
    }
    //endregion

    //region Error messages
    fun error(message: String): T = present(message, true)

    fun onError(message: String): T = error(message)

    /**
     * The resource-id variants resolve the text first and then take the error path, with its long
     * duration.
     */
    fun onError(message: Int): T = error(text(message))

    fun showErrorMessage(message: String): T = error(message)

    fun showErrorRes(message: Int): T = onError(message)

    fun showErrorResource(message: Int): T = onError(message)
    //endregion
}
