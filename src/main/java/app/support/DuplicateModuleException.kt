/*
 * Declares a Throwable subclass carrying only a message.
 */
package app.support

class DuplicateModuleException(msg: String) : Throwable(msg)
