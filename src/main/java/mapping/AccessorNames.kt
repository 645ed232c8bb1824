@file:JvmName("AccessorNames")

package mapping

import mb.f_2

/**
 * Identifiers of the first and last element accessors
 */
val firstAccessorName = f_2.j("getFirst")
/**
 * Built once when this file's class loads, as a pair with firstAccessorName.
 */
val lastAccessorName = f_2.j("getLast")
