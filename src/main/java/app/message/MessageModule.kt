/*
 * A forwarding front: all five names call InnerMessageModul.post with the same message.
 */
package app.message

import app.message2.Message2

/**
 * Where the app's parts send a message for the screen in front: each one goes to the
 * [InnerMessageModul] subscribers (LifecycleMessageObserver), which show it.
 */
object MessageModule {
    fun post(message: Message2) = InnerMessageModul.post(message)

    fun send(message: Message2) = post(message)

    fun sendMessage(message: Message2) = post(message)

    fun show(message: Message2) = post(message)

    fun showMessage(message: Message2) = post(message)
}
