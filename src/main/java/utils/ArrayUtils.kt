/*
 * Helpers for primitive arrays: shared empty arrays, binary search over a sorted prefix, and
 * capacity rounding for growable arrays.
 */
package utils

object ArrayUtils {
    val EMPTY_INTS = IntArray(0)
    val EMPTY_LONGS = LongArray(0)
    val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls(0)

    /**
     * Searches the first size elements, which must be in ascending order, and returns a match
     * index or the inverted insertion point; for example, searching [1,3,5] for 4 ends with low 2
     * and returns -3. The ushr keeps the midpoint right even if low+high overflows.
     */
    fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
        var low = 0
        var high = size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> low = mid + 1
                midVal > value -> high = mid - 1
                else -> return mid
            }
        }
        return low.inv()
    }

    fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
        var low = 0
        var high = size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> low = mid + 1
                midVal > value -> high = mid - 1
                else -> return mid
            }
        }
        return low.inv()
    }

    fun objectsEqual(a: Any?, b: Any?): Boolean = a == b

    /**
     * Rounds up to the smallest 2^i - 12, for i from 4 to 31, that is at least need: 20 stays 20
     * and 21 becomes 52, while larger needs come back unchanged.
     */
    fun idealByteArraySize(need: Int): Int {
        for (i in 4..31) {
            val limit = (1 shl i) - 12
            if (need <= limit) return limit
        }
        return need
    }

    /**
     * need * 4 overflows Int once need exceeds 536870911.
     */
    fun idealIntArraySize(need: Int): Int = idealByteArraySize(need * 4) / 4

    fun idealLongArraySize(need: Int): Int = idealByteArraySize(need * 8) / 8
}
