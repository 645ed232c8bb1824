/*
 * Adds message and error display to the system-bar activity stack. Every show and error call goes
 * to a Presenter that is built on first use. messageHelper and presenter both resolve to that one
 * lazy instance unless a subclass overrides them. Each run of setupSystemBars also calls
 * LifecycleMessageObserver.create.
 */
package app.ui.base3

import app.message.LifecycleMessageObserver
import app.presenter.Presenter
import handlers.ErrorHandler
import androidx.viewbinding.ViewBinding

public abstract class MessageScreen<T, V : ViewBinding>  : BottomSheetStateHolder<V>(),
    ErrorHandler<T> {
    open val showMessages: Boolean
        get() = false
    override val messageHelper: Presenter<T>
        get() = messageHolder
    open val presenter: Presenter<T>
        get() = messageHelper
    /**
     * by lazy defers creation until first access, so showMessages, which subclasses may override,
     * is read then rather than during base-class construction.
     */
    private val messageHolder: Presenter<T> by lazy { createMessageHolder(this) }


    open fun showErrorRes(message: Int): T = presenter.showErrorRes(message)


    private fun createMessageHolder(screen: MessageScreen<T, V>): Presenter<T> {
        return Presenter.create(screen, showMessages)
    }


    override fun setupSystemBars() {
        super.setupSystemBars()
        // This runs after every setContentView, so a second content view calls create again.
        LifecycleMessageObserver.create(this)
    }
    open fun showMessageWithVibration(message:String,vibrate:Boolean)=  presenter.showWithVibration(message,vibrate)
    open fun showMessageRes(message: Int): T {
        return presenter.showRes(message)
    }

    public override fun showMessage(message: String): T {
        return presenter.show(message)
    }


    override fun onError(message: String): T {
        return presenter.error(message)
    }
}
