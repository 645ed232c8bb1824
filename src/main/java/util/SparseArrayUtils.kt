/*
 * Copies keys out of a SparseIntArray, by position, into plain int arrays.
 */
package util

import android.util.SparseIntArray

/**
 * Helpers for Android's sparse arrays.
 */
class SparseArrayUtils {

    /** The keys of [array], in its (ascending) order. */
    fun keys(array: SparseIntArray) = IntArray(array.size()) { array.keyAt(it) }

    /** The keys of [array] at the positions [from] (inclusive) to [to] (exclusive). */
    fun sliceIndexes(array: SparseIntArray, from: Int, to: Int) = IntArray(to - from) { array.keyAt(from + it) }

    companion object {
        /**
         * JvmField exposes the shared instance to Java callers as a plain static field.
         */
        @JvmField
        val instance = SparseArrayUtils()
    }
}
