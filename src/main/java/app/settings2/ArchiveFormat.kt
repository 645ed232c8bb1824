/*
 * Lists archive formats by file extension, each with a display string resource and a flag for
 * whether it may be offered for saving. toString returns the extension, so the extension serves as
 * the key that the findBy lookups resolve back to an entry.
 */
package app.settings2

import app.device.AndroidVersion
import app.runtime.AppConfig
import hu.hd.jalterix.R

enum class ArchiveFormat(
    val extension: String,
    private val description: Int,
    private val sdkCondition: Boolean,
    private val saveable: Boolean) {

    SEVENZIP("7z", R.string.archive_format_sevenzip, AndroidVersion.isAtLeastOreo, saveable = true),

    ZIP("zip", R.string.archive_format_zip, true, true),

    RAW_DB("db", R.string.archive_format_raw_db, true, AppConfig.isDebug);

    override fun toString(): String {
        return extension
    }

    val isDescriptionRes: Int
        get() = description

    val extension2: String
        get() = extension

    val isSaveable: Boolean
        get() = saveable

    companion object {
        /**
         * Throws NoSuchElementException when no entry matches, while the OrNull variant returns
         * null instead.
         */
        fun findByExtension(extension: String) =
            entries.first { it.extension2 == extension }

        fun findByExtensionOrNull(extension: String) =
            entries.firstOrNull { it.extension2 == extension }

        fun findByExtensionOrDefault(extension: String?, other: () -> ArchiveFormat) =
            extension?.let { ArchiveFormat.findByExtensionOrNull(extension) } ?: other()

        /**
         * SEVENZIP requires Oreo or later and RAW_DB a debug build, and sorting by ordinal keeps
         * the declaration order.
         */
        val saveableFormats: List<ArchiveFormat>
            get() = entries
                .filter { it.sdkCondition && it.isSaveable }
                .sortedBy { it.ordinal }
    }
}
