/*
 * Holds one shared module built from five empty maps, returned by getEmpty.
 */
@file:JvmName("EmptySerializersModule")

package app.serialization.modules

private val EMPTY: SerializersModule = SerializersModuleImpl(
        emptyMap(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        emptyMap()
)

fun getEmpty(): SerializersModule = EMPTY
