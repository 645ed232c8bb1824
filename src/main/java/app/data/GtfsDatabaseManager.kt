/*
 * Keeps the GTFS database file in the app's database directory, extracts it from a downloaded
 * archive, and deletes it on demand. saveToCache chooses an extraction path by ArchiveFormat,
 * writes the gtfs.db contents to the cached file and removes the downloaded source; any failure
 * reaches the caller as GtfsStreamSavingException. Both force-delete entry points share one
 * routine. It removes the file, clears stored GTFS info and reports the deletion, then optionally
 * notifies state listeners and logs whether a user or the system triggered it.
 */
package app.data

import app.crash.CrashReporter
import app.device.AndroidVersion
import app.maps.ByteFormatter
import app.notifier.GtfsDatabaseStateNotifier
import app.preferences.AppPreferences
import app.settings2.ArchiveFormat
import app.sevenzip.SevenZipArchive
import app.zip.LegacyZipFile
import hu.hd.jalterix.modul.gtfs.exception.GtfsStreamSavingException
import hu.hd.jalterix.modul.report.FlowHelper
import log.LogFacade
import okhttp3.internal.closeQuietly
import org.apache.commons.compress.archivers.zip.ZipFile
import java.io.Closeable
import java.io.File
import java.io.InputStream

object GtfsDatabaseManager {
    /**
     * Base names of the two files: gtfs2 is the cached file that saveToCache writes, and gtfs is
     * the file forceDeleteDatabase removes.
     */
    private const val gtfsDirName = "gtfs"
    private const val gtfs2DirName = "gtfs2"
    private const val databaseDirName = "database"
    /**
     * Archive entry name that the ZIP and 7z lookups must match exactly.
     */
    private const val dbFileName = "gtfs.db"

    private fun databaseTag() = "GTFS_DATABASE"

    private fun forceDeleteMessage(userAction: Boolean, file: File): String {
        return "Force delete by ${if (userAction) "userAction" else "system"} at => '${file.absolutePath}'"
    }

    /**
     * Returns true only when the file existed and every later step finished. A missing file
     * returns false without touching preferences. Any exception is reported and also yields false,
     * even if the file was already deleted by then.
     */
    private fun forceDelete(gtfsFile: File, userAction: Boolean, notifyAndLog: Boolean): Boolean {
        try {
            if (gtfsFile.exists()) {
                ByteFormatter.deleteFile(gtfsFile)
                AppPreferences.clearGtfsInfo()
                FlowHelper.also {
                    it.onGtfsDeleted()
                }
                LogFacade.instance.error(tag = { databaseTag() }, message = {
                    forceDeleteMessage(
                        userAction = userAction,
                        file = gtfsFile
                    )
                })
                // Only with notifyAndLog set are listeners told the database is gone and the
                // action logged as user-triggered or automatic.
                if (notifyAndLog) {
                    GtfsDatabaseStateNotifier.onDatabaseState(false)
                    if (userAction) {
                        FlowHelper.logAction(FlowHelper.ActionType.GTFS_FORCE_DELETED_USER)
                    } else {
                        FlowHelper.logAction(FlowHelper.ActionType.GTFS_FORCE_DELETED_AUTO)
                    }
                }
                return true
            }
        } catch (e: Exception) {
            CrashReporter.report(e)
        }
        return false
    }

    fun forceDeleteCached(userAction: Boolean, notifyAndLog: Boolean = true): Boolean {
        return forceDelete(
            gtfsFile = getCachedGtfsFile(),
            userAction = userAction,
            notifyAndLog = notifyAndLog
        )
    }

    /**
     * Deletes the gtfs file silently: no state notification and no action log, and the log message
     * labels it as a system deletion.
     */
    fun forceDeleteDatabase(): Boolean {
        return forceDelete(
            gtfsFile = getDatabaseFile(),
            userAction = false,
            notifyAndLog = false
        )
    }

    fun getGtfsDir(): File = ByteFormatter.getOrCreateFilesDir(databaseDirName)

    /**
     * Only builds the path and does not create the file, so it may not exist yet.
     */
    fun getCachedGtfsFile(): File = getGtfsDir()
        .let {
            File(it.path, "$gtfs2DirName.${ArchiveFormat.RAW_DB.extension2}")
        }

    private fun getDatabaseFile(): File = getGtfsDir()
        .let {
            File(it.path, "$gtfsDirName.${ArchiveFormat.RAW_DB.extension2}")
        }

    /**
     * Requires a regular file, so a directory with this name counts as absent.
     */
    fun hasCachedGtfs(): Boolean {
        return getCachedGtfsFile()
            .let { it.exists() && it.isFile }
    }

    fun saveToCache(cachedFile: File, requestedFormat: ArchiveFormat) {
        extractToFormat(
            cachedFile = cachedFile,
            requestedFormat = requestedFormat,
            targetFile = getCachedGtfsFile()
        )
    }

    /**
     * Removes the previous target before extraction starts, so an old copy never survives a new
     * save attempt unless that delete fails.
     */
    private fun extractToFormat(
        cachedFile: File,
        targetFile: File,
        requestedFormat: ArchiveFormat
    ) {
        if (targetFile.exists()) {
            targetFile.delete()
        }
        val errorMsg = "Not found $dbFileName at zip file"
        try {
            when (requestedFormat) {
                ArchiveFormat.ZIP -> {
                    var inputStream: InputStream
                    // Commons Compress reads the zip from Oreo on, the legacy reader below it
                    val zipFile = if (AndroidVersion.instance.isAtLeastOreo()) {
                        val zip = ZipFile(cachedFile)
                        // A missing entry throws at once, so the target is not created and the
                        // downloaded archive is kept.
                        val zipEntry = zip.getEntry(dbFileName) ?: throw GtfsStreamSavingException(errorMsg)
                        inputStream = zip.getInputStream(zipEntry)
                        // Upcast so both branches yield one Closeable, which is closed after the
                        // copy.
                        zip as Closeable
                    } else {
                        val zip = LegacyZipFile(cachedFile)
                        val zipEntry = zip.getEntry(dbFileName) ?: throw GtfsStreamSavingException(errorMsg)
                        inputStream = zip.getInputStream(zipEntry)
                        zip as Closeable
                    }
                    targetFile.createNewFile()
                    ByteFormatter.copyStreamToFile(inputStream = inputStream, targetFile = targetFile)
                    zipFile.closeQuietly()
                    // The source archive is removed only after a successful copy; a failed delete
                    // is reported, not thrown.
                    deleteFileQuietly(file = cachedFile)
                }

                ArchiveFormat.SEVENZIP -> {
                    // 7z is rejected below Oreo before the archive is opened.
                    if (AndroidVersion.instance.isBelowOreo()) {
                        throw GtfsStreamSavingException(message = "The 7z file format not supported under android 8")
                    }
                    val sevenZFile = SevenZipArchive(cachedFile)
                    val document = sevenZFile
                        .getEntries()
                        .firstOrNull { dbFileName == it.getName() }
                        ?: throw GtfsStreamSavingException(errorMsg)
                    val inputStream = sevenZFile.getInputStream(document)
                    targetFile.createNewFile()
                    ByteFormatter.copyStreamToFile(inputStream = inputStream, targetFile = targetFile)
                    sevenZFile.closeQuietly()
                    deleteFileQuietly(file = cachedFile)
                }

                // A raw database is copied as is, and unlike the archive cases the source file is
                // kept.
                ArchiveFormat.RAW_DB -> ByteFormatter.copyFile(
                    srcFile = cachedFile,
                    destFile = targetFile
                )
            }
        } catch (e: Exception) {
            // GtfsStreamSavingException passes through unchanged and every other exception is
            // wrapped in it, so callers handle a single type.
            if (e is GtfsStreamSavingException) {
                throw e
            } else {
                throw GtfsStreamSavingException(e)
            }
        }
    }

    private fun deleteFileQuietly(file: File) {
        try {
            ByteFormatter.deleteFile(file)
        } catch (e: Exception) {
            CrashReporter.report(e)
        }
    }
}
