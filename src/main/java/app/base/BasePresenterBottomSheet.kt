/*
 * Adds message and error reporting to the bottom sheet through a lazily created Presenter of
 * message type T. Every onError and onMessage overload forwards to that presenter, and presenter
 * and messageHelper return the same instance.
 */
package app.base

import androidx.viewbinding.ViewBinding
import handlers.ErrorHandler
import app.presenter.Presenter
import app.ui.base3.HostActivity as BaseActivity

abstract class BasePresenterBottomSheet<out A : BaseActivity<*>, T, V : ViewBinding> :
    BaseBottomSheet<A, V>(),
    ErrorHandler<T> {
    /**
     * shouldAutoAttach() is read only once, on first access, so an override must return its final
     * answer by then.
     */
    private val presenterLazy: Lazy<Presenter<T>> = lazy { Presenter.create(this, shouldAutoAttach = shouldAutoAttach()) }

    open fun onError(message: Int): T {
        return presenter.onError(message)
    }

    open fun onMessage(message: Int): T {
        return presenter.onMessage(message)
    }

    override fun onMessage(message: String): T {
        return presenter.onMessage(message)
    }

    override val messageHelper: Presenter<T>
        get() = presenterLazy.value

    open val presenter: Presenter<T>
        get() = messageHelper

    override fun onError(message: String): T {
        return presenter.onError(message)
    }

    open fun shouldAutoAttach(): Boolean {
        return false
    }
}
