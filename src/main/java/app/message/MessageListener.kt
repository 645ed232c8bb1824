/*
 * Callback contract through which InnerMessageModul delivers each posted Message2.
 */
package app.message

import app.message2.Message2

interface MessageListener {
    fun onMessage(message: Message2)
}
