/*
 * An open NullPointerException subclass for the app's missing-value errors, with or without a
 * message.
 */
package hu.hd.sdk.startalizer.exception._base

/**
 * Thrown when a value that must be present is missing.
 */
open class StartalizerNullPointerException : NullPointerException {
    constructor() : super()
    constructor(message: String?) : super(message)
}
