package app.fragment

import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import feedback.Notifiable
import presenter.ThemedPresenter

/**
 * Message fragment whose messages are shown as Snackbars.
 */
abstract class SnackbarFragment<A : ThemedPresenter<*>, V : ViewBinding> : MessageFragment<A, Snackbar, V>(), Notifiable
