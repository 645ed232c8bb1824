/*
 * Opens a 7z file when constructed and hands out its entries and each entry's stream from that one
 * archive, which stays open until close is called.
 */
package app.sevenzip

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry
import org.apache.commons.compress.archivers.sevenz.SevenZFile
import java.io.Closeable
import java.io.File
import java.io.InputStream

/**
 * A 7z archive on disk (commons-compress with xz for LZMA), read entry by entry.
 */
class SevenZipArchive(file: File) : Closeable {
    private val archive = SevenZFile.builder().setFile(file).get()

    fun getEntries(): Iterable<SevenZArchiveEntry> = archive.entries

    fun getInputStream(entry: SevenZArchiveEntry): InputStream = archive.getInputStream(entry)

    override fun close() = archive.close()
}
