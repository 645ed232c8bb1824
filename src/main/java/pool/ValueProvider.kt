/*
 * Functional interface that returns a non-null value on each call.
 */
package pool

fun interface ValueProvider<T : Any> {

    fun get(): T
}
