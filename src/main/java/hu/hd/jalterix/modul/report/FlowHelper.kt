package hu.hd.jalterix.modul.report

/**
 * FlowComparator sorts by sortValue in descending order, because rhs is compared against lhs.
 */
class FlowHelper {
    class FlowComparator<T> : Comparator<T> {
        override fun compare(lhs: T, rhs: T): Int {
            // Throws when either element is null or not a BaseFlow.
            return compareValues(
                (rhs as BaseFlow?)!!.sortValue(),
                (lhs as BaseFlow?)!!.sortValue())
        }
    }
}
