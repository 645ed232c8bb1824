/*
 * MessageFragment with Toast as the message result type, also implementing Reportable.
 */
package app.fragment

import android.widget.Toast
import androidx.viewbinding.ViewBinding
import app.ui.messages.Reportable
import app.ui.base3.BottomSheetStateHolder as ThemedPresenter

abstract class ToastFragment<A : ThemedPresenter<*>, V : ViewBinding> : MessageFragment<A, Toast, V>(), Reportable
