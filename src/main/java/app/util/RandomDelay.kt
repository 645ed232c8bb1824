/*
 * Draws delays, values in a range and letter tags from Kotlin's default Random. For example,
 * randomDelay(200, 50) gives 200 to 250 inclusive, because the bound of nextLong is exclusive.
 */
package app.util

import kotlin.random.Random

/**
 * Random values for the small variations of the UI: delays, tilts and unique tags.
 */
object RandomDelay {
    val instance: RandomDelay
        get() = this

    private const val LETTERS = "abcdefghijklmnopqrstuvwxyz"

    /** [base] milliseconds plus a random part of at most [spread]. */
    fun randomDelay(base: Long, spread: Long): Long = base + Random.nextLong(spread + 1)

    /** A random value between [a] and [b], in either order. */
    fun between(a: Double, b: Double): Double = if (a == b) a else Random.nextDouble(minOf(a, b), maxOf(a, b))

    fun randomString(length: Int, upperCase: Boolean): String {
        // Letters may repeat, and a length of 0 or less gives an empty string.
        val text = (1..length).map { LETTERS[Random.nextInt(LETTERS.length)] }.joinToString("")
        return if (upperCase) text.uppercase() else text
    }
}
