/*
 * Keeps the directions whose stop keys contain the given keys in order, and returns their stop set
 * ids.
 */
package finder

import app.timetable.Direction

/**
 * Finds the directions a sequenced pre-config can stand on.
 */
object PreConfigResolver {

    /**
     * @return the stop set ids of the [directions] (kept by [filter] when given) whose stops hold
     * [sequenceKeys] in that order, or null when none does.
     */
    fun resolve(sequenceKeys: List<Int>, directions: List<Direction>, filter: ((Direction) -> Boolean)?): List<Int>? =
        directions
            .filter { filter?.invoke(it) ?: true }
            .filter { dir ->
                var next = 0
                // A greedy in-order match that allows other stops between the keys. Stops 3, 7, 9
                // match [7, 9] and [3, 9] but not [9, 7]. An empty key list matches every
                // direction.
                dir.stops.forEach { if (next < sequenceKeys.size && it.stopKey == sequenceKeys[next]) next++ }
                next == sequenceKeys.size
            }
            .map { it.stopSetId }
            .takeIf { it.isNotEmpty() }
}
