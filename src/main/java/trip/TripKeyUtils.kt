/*
 * Turns realtime trip ids into keys that can be compared.
 */
package trip

/**
 * Trip ids of the realtime source come with an agency prefix ("BKK_B12345"); trips are compared by
 * the part after the first underscore.
 */
object TripKeyUtils {
    /**
     * A null id gives an empty key; an id with no underscore is kept whole.
     */
    fun toKey(tripID: String?): String = tripID?.substringAfter('_') ?: ""
}
