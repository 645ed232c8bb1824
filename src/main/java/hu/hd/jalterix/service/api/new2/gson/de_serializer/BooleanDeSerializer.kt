/*
 * Reads a JSON primitive as a Kotlin Boolean, so that true values sent as booleans, numbers or
 * text all decode to true.
 */
package hu.hd.jalterix.service.api.new2.gson.de_serializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

object BooleanDeSerializer : JsonDeserializer<Boolean> {

    private val TRUE_VALUES: MutableSet<String> = HashSet(listOf("true", "1", "yes"))

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Boolean {
        val primitive = json.asJsonPrimitive

        return when {
            primitive.isBoolean -> primitive.asBoolean
            // toInt truncates first, so 1.7 counts as true while 2 and 0 count as false.
            primitive.isNumber -> primitive.asNumber.toInt() == 1
            // Lowercasing lets "YES" and "True" match; any other text is false.
            primitive.isString -> TRUE_VALUES.contains(primitive.asString.lowercase())
            else -> false
        }
    }
}
