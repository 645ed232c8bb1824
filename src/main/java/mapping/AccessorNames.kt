@file:JvmName("AccessorNames")

package mapping

import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * Identifiers of the first and last element accessors
 */
val firstAccessorName = Name.identifier("getFirst")
/**
 * Built once when this file's class loads, as a pair with firstAccessorName.
 */
val lastAccessorName = Name.identifier("getLast")
