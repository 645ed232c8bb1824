/*
 * Fixes MessageFragment's message result type to Snackbar and adds the Notifiable interface.
 */
package app.fragment

import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import app.ui.messages.SnackbarMessenger as Notifiable
import app.ui.base3.BottomSheetStateHolder as ThemedPresenter

abstract class SnackbarFragment<A : ThemedPresenter<*>, V : ViewBinding> : MessageFragment<A, Snackbar, V>(), Notifiable
