/*
 * Builds a reusable bottom-sheet dialog fragment that hands nearly all of its work to one lazily
 * created BottomSheetDelegate. Each lifecycle callback is forwarded to the delegate in a fixed
 * order. On the way up (create, start, resume, configuration and window-mode changes) the
 * superclass runs first. On the way down (stop, destroy view, destroy) the delegate runs first.
 * Binding, behavior, dialog creation, argument lookup and slide dismissal all read or change state
 * held by that delegate.
 */
package app.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import app.ui.bottomsheet.BottomSheetContract
import app.ui.bottomsheet.BottomSheetDelegate
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.ui.base3.HostActivity as BaseActivity
import kotlin.reflect.KClass

abstract class BaseBottomSheet<out A : BaseActivity<*>, V : ViewBinding> :
    BottomSheetDialogFragment(),
    BottomSheetContract<A, V> {

    /**
     * Built on first use, which is normally the attach callbacks, so every member below shares
     * this single delegate instance and its state.
     */
    private val delegate: BottomSheetDelegate<BaseBottomSheet<A, V>, A, V> by lazy {
        BottomSheetDelegate(this)
    }

    override fun setupBottomSheet(bottomSheet: View, behavior: BottomSheetBehavior<*>) {
        this.delegate.setupBottomSheet(bottomSheet, behavior)
    }

    override val layoutResId: Int
        get() = delegate.layoutResId

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return delegate.onCreateDialog(savedInstanceState)
    }

    override fun dismissBySlide(onAfter: (() -> Unit)?) {
        delegate.dismissBySlide(onAfter)
    }

    override val contentView: View
        get() = delegate.contentView

    /**
     * Narrows the platform's nullable context: this throws NullPointerException if called while
     * the fragment has no host.
     */
    override fun getContext(): Context {
        return super.getContext()!!
    }

    override val lifecycle: Lifecycle
        get() = super.lifecycle

    override val childManager: FragmentManager
        get() = this.delegate.childManager

    override fun forceDismissBySlide(onAfter: (() -> Unit)?) {
        delegate.forceDismissBySlide(onAfter)
    }

    override val themeResId: Int
        get() = delegate.themeResId

    /**
     * The delegate receives the context before the superclass attach runs; the superclass then
     * goes on to call the Activity overload below.
     */
    override fun onAttach(context: Context) {
        delegate.onAttachContext(context)
        super.onAttach(context)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    /**
     * The superclass finishes its own creation before the delegate's onCreate, so the delegate can
     * rely on fragment state being restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return delegate.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Teardown runs the delegate before the superclass, while the fragment's state is still
     * intact.
     */
    override fun onDestroy() {
        delegate.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        delegate.onDestroyView()
        super.onDestroyView()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        delegate.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    override fun onPause() {
        super.onPause()
        delegate.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        delegate.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onResume() {
        super.onResume()
        delegate.onResume()
    }

    override fun onStart() {
        super.onStart()
        delegate.onStart()
    }

    /**
     * Unlike onStart, the delegate stops before the superclass does, mirroring the start order in
     * reverse.
     */
    override fun onStop() {
        delegate.onStop()
        super.onStop()
    }

    open val sheetBehavior: BottomSheetBehavior<View>?
        get() = delegate.behavior

    /**
     * Returns [BaseActivity] activity of type [A]
     */
    open val baseActivity: A
        get() = delegate.baseActivity

    open fun <T : Any> getArgumentValue(key: String, type: KClass<T>): T? {
        return delegate.getArgumentValue(key, type)
    }

    open fun <T : Any> getBundleValue(
        bundle: Bundle?,
        key: String,
        type: KClass<T>
    ): T? {
        return delegate.getBundleValue(bundle, key, type)
    }

    open fun isInitialized(): Boolean {
        return delegate.isInitialized()
    }

    /**
     * This runs after onAttachContext when the superclass forwards the Context attach here, so the
     * delegate sees the context first and the activity second.
     */
    override fun onAttach(activity: Activity) {
        delegate.onAttachActivity(activity)
        super.onAttach(activity)
    }

    /**
     * Both reads and writes go straight to the delegate, so a binding set here is the same one the
     * delegate uses.
     */
    open var binding: V
        get() = delegate.binding
        set(value) {
            delegate.binding = value
        }

    override fun getDefaultState(): Int {
        return delegate.getDefaultState()
    }
}
