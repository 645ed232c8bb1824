/*
 * Functional interface that accepts one non-null value and returns nothing.
 */
package pool

fun interface ValueConsumer<T : Any> {

    fun accept(value: T)
}
