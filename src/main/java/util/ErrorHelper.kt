/*
 * fail throws IllegalStateException through error(), using a default message when none is given.
 */
package util

import cache.CacheKey
import java.util.concurrent.ConcurrentHashMap

object ErrorHelper {

    fun fail(message: String = "should not be called"): Nothing {
        error(message)
    }

    private val cache: ConcurrentHashMap<CacheKey<*>, Any> = ConcurrentHashMap()

}
