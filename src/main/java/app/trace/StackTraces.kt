/*
 * One shared empty stack trace array, returned on every read instead of allocating a new one.
 */
package app.trace

private val EMPTY_ARRAY: Array<StackTraceElement> = arrayOf()
val empty: Array<StackTraceElement>
    get() = EMPTY_ARRAY
