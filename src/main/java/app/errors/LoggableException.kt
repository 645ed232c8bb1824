/*
 * Implemented by exceptions that tell debug builds whether to print their stack trace.
 */
package app.errors

/**
 * An exception that decides itself whether debug builds print its stack trace.
 */
interface LoggableException {
    val isLoggable: Boolean
}
