/*
 * Declares the bottom-sheet operations that a fragment and its delegate share: the state the sheet
 * opens in, the hook that configures the sheet view and its behavior, and slide-to-dismiss with an
 * optional completion callback.
 */
package app.ui.bottomsheet

import android.view.View
import app.ui.base3.HostActivity
import app.ui.base.DelegateContract
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior

interface BottomSheetContract<out A, V : ViewBinding> : DelegateContract<A, V>
        where A : HostActivity<*> {

    fun getDefaultState(): Int

    fun setupBottomSheet(bottomSheet: View, behavior: BottomSheetBehavior<*>)

    fun dismissBySlide(onAfter: (() -> Unit)? = null)

    fun forceDismissBySlide(onAfter: (() -> Unit)? = null)
}
