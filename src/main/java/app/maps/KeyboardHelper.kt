/*
 * Shows or hides the soft keyboard for a view after a delay, through a Handler on the main looper.
 * Each request first clears every pending message, so only the latest show or hide runs. The view
 * travels inside a WeakReference, so a queued message does not keep it alive, and a collected view
 * makes the message do nothing.
 */
package app.maps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.base.ComponentBase
import java.lang.ref.WeakReference

object KeyboardHelper : ComponentBase() {

  private val handler = Handler(Looper.getMainLooper(), Handler.Callback(::handleMessage))

  // Message codes: 1 shows the soft input, 2 hides it.
  @Suppress("UNCHECKED_CAST")
  private fun handleMessage(msg: Message): Boolean {
    (msg.obj as WeakReference<View?>).get()?.let {
      (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
          ?.let { imm ->
            when (msg.what) {
              1 -> imm.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
              2 -> imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
          }
    }
    // Reports every message as handled, including ones whose view is gone or whose code is neither
    // 1 nor 2.
    return true
  }

  fun hideKeyboard(view: View, delay: Int = 50) {
    handler.run {
      // Passing null removes all pending messages on this handler. A show followed by a hide
      // within 50 ms therefore runs only the hide.
      removeCallbacksAndMessages(null)
      sendMessageDelayed(
          Message.obtain(this, 2, WeakReference(view)), delay.toLong())
    }
  }

  fun showKeyboard(view: View, delay: Int = 50) {
    handler.run {
      // Drops any queued hide, so that a later hide call likewise cancels this show if it arrives
      // before the delay ends.
      removeCallbacksAndMessages(null)
      sendMessageDelayed(
          Message.obtain(this, 1, WeakReference(view)), delay.toLong())
    }
  }
}
