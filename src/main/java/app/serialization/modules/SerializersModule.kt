package app.serialization.modules

import reflection.ClassRef
import serialization.Serializer

sealed class SerializersModule {
    abstract fun <T : Any> findPolymorphic(
            baseClass: ClassRef<in T>,
            value: T
    ): Serializer<T>?
}
