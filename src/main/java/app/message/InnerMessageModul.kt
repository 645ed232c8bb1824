/*
 * Singleton message bus: post hands each Message2 to every listener the ObservableHandler base
 * iterates over.
 */
package app.message

import app.message2.Message2
import app.observer.ObservableHandler
import kotlinx.coroutines.Dispatchers

object InnerMessageModul :
    ObservableHandler<MessageListener>(Dispatchers.Default) {

    fun post(message: Message2) {
        this.forEach {
            it.onMessage(message)
        }
    }
}
