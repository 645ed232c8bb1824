package text

/**
 * Small string helpers of the contact form.
 */
object StringHelper {
    /** The length of [text], 0 for null. */
    fun lengthOf(text: String?): Int = text?.length ?: 0
}
