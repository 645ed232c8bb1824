/*
 * Shows short toasts on the main thread whatever thread calls. The resource overloads first
 * resolve their text through the given context or the app context.
 */
package app.ui.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.context.AppContext

/**
 * Short toasts from anywhere; calls from a worker thread are shown on the main thread.
 */
object ToastHelper {
    val instance: ToastHelper
        get() = this

    /**
     * Created on the first call that comes from outside the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun show(context: Context, text: CharSequence) {
        val show = { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
        // A thread without a looper gets null from myLooper, so its toast is posted as well.
        if (Looper.myLooper() == Looper.getMainLooper()) show() else mainHandler.post(show)
    }

    fun show(text: CharSequence) = show(AppContext.context, text)

    fun show(textRes: Int) = show(AppContext.context.getString(textRes))

    fun showToast(context: Context, textRes: Int) = show(context, context.getString(textRes))

    fun showToast(textRes: Int) = show(textRes)
}
