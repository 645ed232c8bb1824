package app.base

import android.widget.Toast
import androidx.viewbinding.ViewBinding
import app.report.Reportable
import hu.hd.sdk.startalizer.extension.pageable.activity._framweork.BaseActivity

/**
 * Fixes the presenter result type to Toast, so onError and onMessage return a Toast.
 */
open class ToastBottomSheet<A : BaseActivity<*>, V : ViewBinding> :
    BasePresenterBottomSheet<A, Toast, V>(),
    Reportable
