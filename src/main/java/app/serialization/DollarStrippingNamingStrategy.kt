package app.serialization

import com.google.gson.FieldNamingPolicy
import com.google.gson.FieldNamingStrategy
import java.lang.reflect.Field

/**
 * Gson [FieldNamingStrategy] that removes the "$delegate" suffix from the name
 * produced by [delegate].
 */
class DollarStrippingNamingStrategy(
    private val delegate: FieldNamingStrategy = FieldNamingPolicy.IDENTITY
) : FieldNamingStrategy {

    override fun translateName(f: Field): String {
        val result = delegate.translateName(f)
        // Delegated Kotlin properties keep their value in a backing field named with a "$delegate"
        // suffix, so a field "token$delegate" is written and read as "token". Names without the
        // suffix pass through unchanged.
        return result.removeSuffix("\$delegate")
    }
}
