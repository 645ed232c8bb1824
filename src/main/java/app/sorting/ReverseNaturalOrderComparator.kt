/*
 * Descending comparator that swaps the operands; reversed returns the ascending singleton.
 */
package app.sorting

internal object ReverseNaturalOrderComparator : Comparator<Comparable<Any?>> {

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any?>> {
        return NaturalOrderComparator
    }
}
