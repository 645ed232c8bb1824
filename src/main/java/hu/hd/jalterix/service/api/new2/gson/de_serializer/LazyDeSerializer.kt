/*
 * Lets Gson read and write Kotlin Lazy values: reading decodes the inner type right away and wraps
 * it in an already-initialized Lazy, and writing serializes the unwrapped value.
 */
package hu.hd.jalterix.service.api.new2.gson.de_serializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object LazyDeSerializer : JsonSerializer<Lazy<*>>, JsonDeserializer<Lazy<*>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Lazy<*> {
        // The declared type must be parameterized: for Lazy<User> the argument is User, and a raw
        // Lazy fails this cast.
        val argumentType = (typeOfT as ParameterizedType).actualTypeArguments[0]
        val value = context.deserialize<Any?>(json, argumentType)
        return lazyOf(value)
    }

    override fun serialize(
        src: Lazy<*>,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Reading value runs the initializer if it has not run yet.
        return context.serialize(src.value)
    }
}
