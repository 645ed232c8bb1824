/*
 * One string extension that cuts out the text between two markers.
 */
package strings

/**
 * The text between the first [start] and the following [end], or null when either is missing;
 * "Szeged (Tápé)".textBetween("(", ")") gives "Tápé".
 */
fun String.textBetween(start: String, end: String): String? {
    val from = indexOf(start).takeIf { it >= 0 }?.plus(start.length) ?: return null
    // The end is searched only after the start, so equal markers still work: "\"x\"" with both as
    // a quote gives "x".
    val to = indexOf(end, from).takeIf { it >= 0 } ?: return null
    return substring(from, to)
}
