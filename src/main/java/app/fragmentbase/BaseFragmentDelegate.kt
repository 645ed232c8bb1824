/*
 * Holds the view-side logic for a fragment, keeping the fragment, its host activity typed as A,
 * and its view binding of type V. The host is stored by onCreate, onAttachContext or
 * onAttachActivity through an unchecked cast, and whichever runs last wins. The binding must be
 * supplied through setViewBinder before onCreateView returns its root. Lifecycle overrides are
 * empty hooks for subclasses, and argument lookups go through a type-checked bundle read.
 */
package app.fragmentbase

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.ui.base3.HostActivity
import delegate.BaseViewDelegate
import delegate.HostActivityProvider
import kotlin.reflect.KClass

open class BaseFragmentDelegate<F : Fragment, A : HostActivity<*>, V : ViewBinding>(
    protected val fragment: F
) : BaseViewDelegate<V>(), HostActivityProvider {

    /**
     * lateinit: getView guards it with isInitialized, but getViewBinder and onCreateView do not,
     * so reading it before setViewBinder throws.
     */
    private lateinit var viewBinder: V

    private lateinit var activity: A

    protected fun setActivity(activity: A) {
        this.activity = activity
    }

    open fun setViewBinder(viewBinder: V) {
        this.viewBinder = viewBinder
    }


    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }


    override fun getResources(): Resources {
       return fragment.resources
    }

    open fun getBackPressedDispatcher(): OnBackPressedDispatcher {
        return requireHostActivity().onBackPressedDispatcher
    }

    open fun onCreate(savedInstanceState: Bundle?) {
        // The cast is unchecked, so a host that is not an A fails only where the activity is later
        // used as A.
        setActivity(fragment.requireActivity() as A)
    }

    open fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getViewBinder().root
    }



    override fun onPause() {
    }

    override fun onResume() {

    }

    open fun onDetachView() {}


    override fun getView(): View? {
        // Returns null until setViewBinder has run, instead of throwing like getViewBinder.
        return if (::viewBinder.isInitialized) getViewBinder().root else null
    }

    open fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {}

    open fun onConfigChanged(newConfig: Configuration) {}

    open fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {}

    open fun onAttachContext(context: Context) {
        setActivity(context as A)
    }

    open fun onAttachActivity(activity: Activity) {
        setActivity(activity as A)
    }

    open fun runOnActivityThread(runnable: Runnable) {
        // When the fragment has no activity, the runnable is dropped without running.
        fragment.activity?.runOnUiThread(runnable)
    }

    protected fun requireHostActivity(): A = activity

    override fun getHostActivity(): A = requireHostActivity()

    // Returns the stored value only when it is an instance of the requested type.
    open fun <T : Any> getBundleValue(bundle: Bundle?, key: String, type: KClass<T>): T? =
        bundle?.get(key)
            ?.takeIf { type.java.isAssignableFrom(it::class.java) }
            ?.let { it as T }

    /**
     * A fragment without arguments yields null, as getBundleValue returns null for a null
     * bundle.
     */
    open fun <T : Any> getArgument(key: String, type: KClass<T>): T? = getBundleValue(
        fragment.arguments,
        key,
        type
    )

    /**
     * Needs the host set first; reading it before onCreate or an attach call throws on the
     * lateinit activity.
     */
    open val layoutResId: Int
        get() = getActivityInstance().layoutId

    open fun getActivityInstance(): A = requireHostActivity()

    open fun getViewBinder(): V = viewBinder
}
