/*
 * Thin wrappers over Kotlin's File extensions for recursive deletion, where a null or missing file
 * counts as deleted, and for reading a whole file as text.
 */
package app.io

import java.io.File
import java.nio.charset.Charset

/**
 * File operations of the clean-up and download code.
 */
object FileHelper {
    /** Deletes [dir] with everything under it; true when nothing is left. */
    fun deleteDir(dir: File): Boolean = dir.deleteRecursively()

    /** Deletes a file (a folder with its contents); a missing file counts as deleted. */
    fun delete(file: File?): Boolean = file == null || !file.exists() || file.deleteRecursively()

    fun readText(file: File, charset: Charset): String = file.readText(charset)
}
