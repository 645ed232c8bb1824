/*
 * Gson adapter that yields null for JSON null or any JSON object, and otherwise deserializes the
 * element as the requested type.
 */
package hu.hd.jalterix.service.api.new2.gson.de_serializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ObjectOrNullJsonDeserializer<T> : JsonDeserializer<T> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T? {
        return if (json.isJsonNull || json.isJsonObject) null else context.deserialize<T>(json, typeOfT)
    }
}
