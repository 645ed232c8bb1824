package handlers

import app.presenter.Presenter

/**
 * A screen that shows info and error messages of type [T] (a Toast or a Snackbar) through its
 * [presenter].
 */
interface ErrorHandler<T> {
    val presenter: Presenter<T>

    fun presenter(): Presenter<T> = presenter

    fun onError(message: String): T = presenter.onError(message)

    fun onInfo(message: String): T = presenter.onMessage(message)

    fun onMessage(message: String): T = presenter.onMessage(message)

    fun showMessage(message: String): T = presenter.show(message)

    fun showErrorMessage(message: String): T = presenter.showErrorMessage(message)
}
