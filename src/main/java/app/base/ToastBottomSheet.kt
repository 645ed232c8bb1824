/*
 * Sets the presenter's message type to Toast and adds Reportable, with no members of its own.
 */
package app.base

import android.widget.Toast
import androidx.viewbinding.ViewBinding
import app.ui.messages.Reportable
import app.ui.base3.HostActivity as BaseActivity

open class ToastBottomSheet<A : BaseActivity<*>, V : ViewBinding> :
    BasePresenterBottomSheet<A, Toast, V>(),
    Reportable
