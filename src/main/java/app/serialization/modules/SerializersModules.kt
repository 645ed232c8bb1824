/*
 * Exposes the shared empty module from getEmpty under a second public name.
 */
@file:JvmName("SerializersModules")

package app.serialization.modules

public fun getEmptyModule(): SerializersModule = getEmpty()
