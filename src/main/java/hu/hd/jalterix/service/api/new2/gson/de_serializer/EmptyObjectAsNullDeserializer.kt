/*
 * Gson adapter that turns a blank or whitespace-only JSON string into null and trims any other
 * string, while every non-string element is deserialized normally as the requested type.
 */
package hu.hd.jalterix.service.api.new2.gson.de_serializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class EmptyObjectAsNullDeserializer : JsonDeserializer<Any?> {

    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type, context: JsonDeserializationContext): Any? {
        if (jsonElement.isJsonPrimitive) {
            val jsonPrimitive = jsonElement.asJsonPrimitive
            if (jsonPrimitive.isString) {
                // For example, "  ok " yields "ok" and "   " yields null.
                return jsonPrimitive.asString?.let { it.trim().takeIf { it.isNotEmpty() } }
            }
        }

        return context.deserialize(jsonElement, type)
    }
}
