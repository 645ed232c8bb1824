/*
 * Wraps one search text. parse trims it, and the normalized form is lower-cased, split into base
 * letters and marks with NFD, and stripped of the combining marks. Equality, hashing and covers
 * all compare that normalized form, while toString gives back the trimmed text as typed.
 */
package app.search

import java.text.Normalizer

/**
 * A search text as the GTFS search uses it: trimmed, lower-cased and without accents, like the
 * database's normalized columns. Its level (the text's length) decides which kinds are searched.
 */
class SearchQuery private constructor(val displayText: String) {

    /** the normalized text matched against the `*_normalized` columns */
    val text: String = Normalizer.normalize(displayText.lowercase(), Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")

    /**
     * For example, "  Éva " is trimmed to "Éva" and normalized to "eva", so its level is 3.
     */
    val level: Int get() = text.length

    val isSearchable: Boolean get() = text.isNotBlank()

    /** a text with no letter (a route number) is not looked up among the stop names */
    val allowsStops: Boolean get() = text.any { it.isLetter() }

    /** whether results of [other] answer this query as well */
    fun covers(other: SearchQuery) = text == other.text

    override fun equals(other: Any?) = other is SearchQuery && text == other.text

    override fun hashCode() = text.hashCode()

    override fun toString() = displayText

    companion object {
        fun parse(rawText: String) = SearchQuery(rawText.trim())

        fun of(rawText: String) = parse(rawText)
    }
}
