package codec

import android.util.Base64

/**
 * The text encoding of a push message's payload: JSON written as Base64 text.
 */
object StringDecoder {
    /**
     * Gives the JSON that [payload] carries; text that is no Base64 throws
     * [IllegalArgumentException].
     */
    fun decode(payload: String): String = String(Base64.decode(payload, Base64.DEFAULT), Charsets.UTF_8)
}
