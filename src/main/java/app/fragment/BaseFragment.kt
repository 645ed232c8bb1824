/*
 * Fragment base that hands nearly all of its work to a PresenterHelper built lazily around itself.
 * The binding, the host activity (typed A), the layout id, argument values and the content view
 * all come from that helper. The fragment keeps no state of its own besides the helper. Creation,
 * start, resume, pause and mode-change callbacks call super first and then the helper. The attach,
 * stop, destroy-view and destroy callbacks call the helper first and super after it, so the helper
 * handles teardown before the framework does.
 */
package app.fragment

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedDispatcher
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import app.ui.base.FragmentDelegate as PresenterHelper
import app.ui.base3.HostActivity as BasePresenter
import screen.Presenter
import kotlin.lazy
import kotlin.reflect.KClass

abstract class BaseFragment<A : BasePresenter<*>, V : ViewBinding> : Fragment(), Presenter {

    /**
     * Lazy, so the helper is built on first access rather than during construction.
     */
    private val presenterLazy = lazy { PresenterHelper<BaseFragment<A, V>, A, V>(this) }
    private val presenterHelper: PresenterHelper<BaseFragment<A, V>, A, V> get() = presenterLazy.value

    override val colorValue: Int
        get() = presenterHelper.baseActivity.contentColor

    @LayoutRes
    open fun getLayoutResId() =
        presenterHelper.layoutResId

    /**
     * Narrowed to non-null: the double-bang throws NullPointerException when the fragment has no
     * context, for example before attach or after detach.
     */
    override fun getContext(): Context =
        super.getContext()!!

    open val backPressedDispatcher: OnBackPressedDispatcher
        get() = presenterHelper.getBackPressedDispatcher()

    open fun <T : Any> getStoredValue(key: String, type: KClass<T>): T? =
        presenterHelper.getArgumentValue(key, type)

    /**
     * getModel and presenter both return the same helper baseActivity, so overriding one does not
     * change the other.
     */
    override fun getModel(): A =
        presenterHelper.baseActivity

    open val presenter: A
        get() = presenterHelper.baseActivity

    open val binding: V
        get() = presenterHelper.binding

    /**
     * Reports the helper's own initialized state, which is separate from the fragment's added or
     * resumed state.
     */
    open val isLoaded: Boolean
        get() = presenterHelper.isInitialized()

    override val contentView: View?
        get() = presenterHelper.contentView

    /**
     * Returns the fragment's own lifecycle, not one from the helper.
     */
    override val lifecycle: Lifecycle
        get() = super.lifecycle

    open fun runWhenReady(runnable: Runnable) =
        presenterHelper.runOnActivityThread(runnable)

    open fun setBinding(value: V) =
        presenterHelper.setViewBinder(value)

    @CallSuper
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        presenterHelper.onConfigurationChanged(newConfig)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenterHelper.onCreate(savedInstanceState)
    }

    @CallSuper
    @Deprecated("Deprecated in Java")
    override fun onAttach(activity: Activity) {
        // The helper sees the activity before super runs, the same order as the Context overload
        // below.
        presenterHelper.onAttachActivity(activity)

        super.onAttach(activity)
    }

    @CallSuper
    override fun onAttach(context: Context) {
        presenterHelper.onAttachContext(context)

        super.onAttach(context)
    }

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        presenterHelper.onCreateView(inflater, container, savedInstanceState)

    @CallSuper
    override fun onPause() {
        super.onPause()

        presenterHelper.onPause()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()

        presenterHelper.onResume()
    }

    @CallSuper
    override fun onStop() {
        presenterHelper.onStop()

        super.onStop()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()

        presenterHelper.onStart()
    }

    @CallSuper
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)

        presenterHelper.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    @CallSuper
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        presenterHelper.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    @CallSuper
    override fun onDestroyView() {
        // The helper runs before super, while getView still returns the view.
        presenterHelper.onDestroyView()

        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        presenterHelper.onDestroy()

        super.onDestroy()
    }

}
