/*
 * Ascending comparator using each element's own compareTo; reversed returns the descending
 * singleton.
 */
package app.sorting

internal object NaturalOrderComparator : Comparator<Comparable<Any?>> {

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any?>> {
        return ReverseNaturalOrderComparator
    }
}
