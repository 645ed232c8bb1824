/*
 * Routes info and error messages to a MessageHelper created on first use from this fragment and
 * isToastEnabled. Every show method returns that helper's result of type T. Because creation is
 * lazy, an override of isToastEnabled is read only once, at the first message.
 */
package app.fragment

import androidx.viewbinding.ViewBinding
import handlers.ErrorHandler
import app.presenter.Presenter as MessageHelper
import app.ui.base3.BottomSheetStateHolder as ThemedPresenter

abstract class MessageFragment<A : ThemedPresenter<*>, T, V : ViewBinding> : ContentFragment<A, V>(), ErrorHandler<T> {

    private val messageHelperLazy = lazy { MessageHelper.create<T>(this, isToastEnabled()) }

    override val messageHelper: MessageHelper<T>
        get() = messageHelperLazy.value

    open fun isToastEnabled(): Boolean = false

    open fun showInfo(message: Int): T =
        messageHelper.showRes(message)

    open fun showError(message: Int): T =
        messageHelper.showErrorRes(message)

    override fun showErrorMessage(message: String): T =
        messageHelper.showErrorMessage(message)

    override fun onError(message: String): T =
        messageHelper.onError(message)
}
