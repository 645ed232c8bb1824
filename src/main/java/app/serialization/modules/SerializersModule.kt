/*
 * Sealed module type whose one lookup finds a strategy for a value under a base class, or null.
 */
package app.serialization.modules

import kotlin.reflect.KClass
import kotlinx.serialization.SerializationStrategy

sealed class SerializersModule {
    abstract fun <T : Any> findPolymorphic(
            baseClass: KClass<in T>,
            value: T
    ): SerializationStrategy<T>?
}
