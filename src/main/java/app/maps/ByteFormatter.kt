/*
 * Formats byte counts as text and handles files: copy a stream into a file, delete, move, read
 * text, and get a folder under the app's files directory. Most file methods branch on the Android
 * version, using Apache Commons IO FileUtils on Oreo and above and plain Java or Kotlin file calls
 * below, so a change to one branch must keep the other in step. instance, Formatter and the
 * short-named functions return this object or forward to the main methods.
 */
package app.maps

import app.base.ComponentBase
import app.context.AppContext
import app.crash.CrashReporter
import app.device.AndroidVersion
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.nio.charset.Charset
import org.apache.commons.io.FileUtils

@Suppress("unused")
object ByteFormatter: ComponentBase() {
    //region The names the callers use
    val instance: ByteFormatter
        get() = this

    /** The file helpers, reached as ByteFormatter.Formatter by the database code. */
    val Formatter: ByteFormatter
        get() = this

    fun formatSize(size: Long): String? = formatFileSize(size)

    fun convertBytesToText(size: Long): String? = formatFileSize(size)

    @Throws(IOException::class)
    fun writeToFile(inputStream: InputStream, outFile: File) = copyStreamToFile(inputStream, outFile)

    fun getDirectory(folder: String): File = getOrCreateFilesDir(folder)
    //endregion

    fun formatFileSize(size: Long): String? {
        // Below Oreo the result is always null, so callers must handle a missing size string.
        if (AndroidVersion.isBelowOreo) {
            return null
        }

        val bigSize = BigInteger.valueOf(size)
        // Picks the largest unit whose whole quotient is at least 1 and drops the remainder. With
        // 1024-based units, 1,500,000 bytes gives 1 MB and 1023 gives "1023 bytes". A negative
        // size falls through to bytes.
        return when {
            bigSize.divide(FileUtils.ONE_EB_BI) > BigInteger.ZERO -> "${bigSize.divide(FileUtils.ONE_EB_BI)} EB"
            bigSize.divide(FileUtils.ONE_PB_BI) > BigInteger.ZERO -> "${bigSize.divide(FileUtils.ONE_PB_BI)} PB"
            bigSize.divide(FileUtils.ONE_TB_BI) > BigInteger.ZERO -> "${bigSize.divide(FileUtils.ONE_TB_BI)} TB"
            bigSize.divide(FileUtils.ONE_GB_BI) > BigInteger.ZERO -> "${bigSize.divide(FileUtils.ONE_GB_BI)} GB"
            bigSize.divide(FileUtils.ONE_MB_BI) > BigInteger.ZERO -> "${bigSize.divide(FileUtils.ONE_MB_BI)} MB"
            bigSize.divide(FileUtils.ONE_KB_BI) > BigInteger.ZERO -> "${bigSize.divide(FileUtils.ONE_KB_BI)} KB"
            else -> "$bigSize bytes"
        }
    }

    @Throws(IOException::class)
    fun copyStreamToFile(inputStream: InputStream, targetFile: File) {
        // Below Oreo the copy runs by hand through an 8 KiB buffer until read returns -1. Both
        // streams are closed by use.
        if (!AndroidVersion.isAtLeastOreo) {
            inputStream.use { input ->
                targetFile.outputStream().use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var bytesRead: Int

                    while (input.read(buffer).also { bytesRead = it } >= 0) {
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }

            return
        }

        FileUtils.copyInputStreamToFile(inputStream, targetFile);
    }

    @Throws(IOException::class)
    fun deleteFile(file: File) {
        // On Oreo and above, forceDelete throws IOException when the file can't be removed. Below,
        // a false result from delete is ignored and only thrown exceptions are reported.
        if (AndroidVersion.isAtLeastOreo) {
            FileUtils.forceDelete(file)
        } else {
            try {
                file.delete()
            } catch (e: Exception) {
                CrashReporter.report(e)
            }
        }
    }

    fun getOrCreateFilesDir(folder: String): File {
        // The folder is a path relative to filesDir. The mkdirs result is not checked, so the
        // returned File may not exist.
        val file = File("${AppContext.contextWrapper.filesDir.absolutePath}/$folder");

        if (!file.exists()) {
            file.mkdirs()
        }

        return file;
    }

    @Throws(IOException::class)
    fun copyFile(srcFile: File, destFile: File) {
        // Both branches move the file, so the source is gone afterwards. The Oreo branch goes
        // through FileUtils.moveFile, and the older branch overwrites an existing destination.
        if (AndroidVersion.isAtLeastOreo) {
            FileUtils.moveFile(srcFile, destFile)
        } else {
            srcFile.copyTo(destFile, true)
            srcFile.delete()
        }
    }

    @Throws(IOException::class)
    fun readText(file: File, charset: Charset): String {
        // Both branches read the whole file into memory with the given charset.
        return if (AndroidVersion.isAtLeastOreo) {
            FileUtils.readFileToString(file, charset)
        } else {
            file.readText(charset)
        }
    }
}
