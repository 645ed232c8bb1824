/*
 * An open unchecked exception, built with nothing, a message or a cause, for the app's error types
 * to extend.
 */
package hu.hd.sdk.startalizer.exception._base

/**
 * Base of the app's unchecked exceptions; subclasses give a fixed message or wrap a cause.
 */
open class StartalizerRuntimeException : RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
