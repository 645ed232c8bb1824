/*
 * Adapts BaseFragmentDelegate to DelegateContract. Each property and method forwards to a base
 * member or to the wrapped fragment, and the class keeps no state of its own. getTheme and
 * canDismiss are open defaults a subclass can override. Since themeResId reads getTheme, one
 * override changes both.
 */
package app.ui.base

import android.content.res.Configuration
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import app.fragmentbase.BaseFragmentDelegate
import app.ui.base3.HostActivity
import kotlin.reflect.KClass

/**
 * The delegate a fragment screen hands its work to: [BaseFragmentDelegate] with the forms the
 * screens call (binding, host activity, arguments, theme, content view).
 */
open class FragmentDelegate<F : Fragment, A : HostActivity<*>, V : ViewBinding>(fragment: F) :
    BaseFragmentDelegate<F, A, V>(fragment), DelegateContract<A, V> {

    //region Views
    var binding: V
        get() = getViewBinder()
        set(value) = setViewBinder(value)

    /**
     * Reads the binder on every access, so it follows a binding replaced through the binding
     * setter.
     */
    override val contentView: View
        get() = getViewBinder().root

    override val childManager: FragmentManager
        get() = fragment.childFragmentManager

    /** True once the screen has its view. */
    fun isInitialized(): Boolean = getView() != null
    //endregion

    //region Theme
    /** The theme of the screen's window, 0 for the host's own. */
    open fun getTheme(): Int = 0

    override val themeResId: Int
        get() = getTheme()

    /** Whether a back press or a tap outside may close the screen. */
    open fun canDismiss(): Boolean = true
    //endregion

    //region Host
    val baseActivity: A
        get() = getHostActivity()

    /**
     * Forwards the key and class to getArgument; T follows the class passed, so a call with
     * Long::class returns Long?.
     */
    fun <T : Any> getArgumentValue(key: String, type: KClass<T>): T? = getArgument(key, type)
    //endregion

    //region Lifecycle
    fun onConfigurationChanged(newConfig: Configuration) = onConfigChanged(newConfig)

    fun onDestroyView() = onDetachView()
    //endregion
}
