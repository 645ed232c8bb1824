/*
 * Forwards every message call to messageHelper and returns whatever the Presenter gives back.
 */
package handlers

import app.presenter.Presenter

/**
 * A screen that shows info and error messages of type [T] (a Toast or a Snackbar) through its
 * [messageHelper].
 */
interface ErrorHandler<T> {
    val messageHelper: Presenter<T>

    fun presenter(): Presenter<T> = messageHelper

    fun onError(message: String): T = messageHelper.onError(message)

    /**
     * Makes the same call as onMessage; both use messageHelper.onMessage.
     */
    fun onInfo(message: String): T = messageHelper.onMessage(message)

    fun onMessage(message: String): T = messageHelper.onMessage(message)

    fun showMessage(message: String): T = messageHelper.show(message)

    fun showErrorMessage(message: String): T = messageHelper.showErrorMessage(message)
}
