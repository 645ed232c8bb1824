/*
 * Gives the view-owning part of a screen empty lifecycle hooks that subclasses override as they
 * need; getView is the only required member.
 */
package delegate

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * The part of a screen that owns its view (bound with a [V]) and follows the screen's lifecycle.
 */
abstract class BaseViewDelegate<V : ViewBinding> {

    /** The screen's view, null while it has none. */
    abstract fun getView(): View?

    open fun onStart() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onStop() {}

    open fun onDestroy() {}
}
