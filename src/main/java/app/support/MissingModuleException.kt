/*
 * Declares a Throwable subclass carrying only a message.
 */
package app.support

class MissingModuleException(msg: String) : Throwable(msg)
