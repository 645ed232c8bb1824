/*
 * Declares a Throwable subclass carrying only a message.
 */
package app.support

class LayoutResourceException(msg: String) : Throwable(msg)
