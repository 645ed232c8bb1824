/*
 * Base for search hits that Gson deserializes. Each hit holds the matched text and a Meta of
 * match-kind flags. Hits are compared by text alone, and each subclass adds a check on its own
 * entity. The text is split into words lazily on the first call to getWords, and the result is
 * cached for the life of the object.
 */
package hu.hd.jalterix.modul.gtfs.model.search._base

import com.google.gson.annotations.SerializedName

import format.TimeFormatter

import app.model.SerializableBase

abstract class GtfsSearchResult(
	@SerializedName("meta") open val meta: Meta,
	@SerializedName("value") open val value: String
) : SerializableBase() {
	private val normalizedValue: Lazy<String> = lazy { normalizeValue(this) }
	private val words: Lazy<List<String>> = lazy { splitWords(this) }
	private val normalizedWords: Lazy<List<String>> = lazy { normalizeWords(this) }

	/**
	 * Splits on single spaces only, so runs of spaces leave empty entries. For example, "a  b"
	 * gives [a, "", b].
	 */
	private fun splitWords(result: GtfsSearchResult): List<String> {
		return result.value.split(" ")
	}

	private fun normalizeWords(result: GtfsSearchResult): List<String> {
		return result.getWords().map { TimeFormatter.normalize(it) }
	}

	private fun normalizeValue(result: GtfsSearchResult): String {
		return TimeFormatter.normalize(result.value)
	}

	/**
	 * Ignores meta and the runtime class, so at this level hits of different subclasses with equal
	 * text match. The subclasses narrow this with their own is-check.
	 */
	override fun equals(other: Any?): Boolean {
		return other is GtfsSearchResult && value == other.value
	}

	fun getWords(): List<String> {
		return words.value
	}

	/**
	 * Final, so every subclass prints just its matched text.
	 */
	final override fun toString(): String {
		return value
	}

	/**
	 * Boolean flags read by Gson from the keys equals, starts_with, ends_with and contains. They
	 * describe how the search matched the text.
	 */
	class Meta(
		@Suppress("UNUSED") @SerializedName("equals") val isEquals: Boolean,
		@Suppress("UNUSED") @SerializedName("starts_with") val isStartsWith: Boolean,
		@Suppress("UNUSED") @SerializedName("ends_with") val isEndsWith: Boolean,
		@Suppress("UNUSED") @SerializedName("contains") val isContains: Boolean
	) : SerializableBase() {

		companion object {
			private val NONE = Meta(isEquals = false, isStartsWith = false, isEndsWith = false, isContains = false)
		}
	}
}
