/*
 * Message screen whose message calls return Snackbar, joined with SnackbarMessenger.
 */
package app.ui.base3

import app.ui.messages.SnackbarMessenger
import com.google.android.material.snackbar.Snackbar
import androidx.viewbinding.ViewBinding

abstract class SnackbarScreen<V : ViewBinding>  : MessageScreen<Snackbar,V>(),SnackbarMessenger
