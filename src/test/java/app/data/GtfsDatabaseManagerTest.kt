/*
 * Robolectric tests of saving, deleting and refusing the cached GTFS database file. Each test runs
 * in a fresh temp directory and builds the sample database on first use. Before each test, a
 * download time is stored in AppPreferences and the reader's cache is initialized. saveToCache
 * receives the same database as a zip, a 7z and a raw file, and each time the cached copy must
 * match it byte for byte. Reads through GtfsDatabaseReader must return null and remove the cached
 * file when it is deleted, marked with an old db_version, or not SQLite at all.
 */
package app.data

import app.preferences.AppPreferences
import app.settings2.ArchiveFormat
import gtfsserver.GtfsSampleDatabase
import hu.hd.jalterix.modul.gtfs.exception.GtfsStreamSavingException
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Installing, refusing and deleting the cached GTFS database. */
@RunWith(RobolectricTestRunner::class)
class GtfsDatabaseManagerTest {
    /**
     * A getter, so each use asks the manager for the cached file anew.
     */
    private val cached get() = GtfsDatabaseManager.getCachedGtfsFile()
    private val work = Files.createTempDirectory("gtfs").toFile()
    /**
     * Built lazily, on first use, inside the temp directory.
     */
    private val sample by lazy { GtfsSampleDatabase.build(File(work, "gtfs.db")) }

    @Before
    fun markDownloaded() {
        // A download time is stored before each test; the second test below calls this again
        // between its reads.
        AppPreferences.updateGtfsInfo { it.downloadedTime = "2026-01-01T00:00:00+0100" }
        GtfsDatabaseReader.isCacheInitialized()
    }

    @Test
    fun savesTheDatabaseFromZip7zOrRawFile() {
        cached.delete()
        val zip = File(work, "a.zip").also { f ->
            ZipOutputStream(f.outputStream()).use { it.putNextEntry(ZipEntry("gtfs.db")); sample.inputStream().copyTo(it) }
        }
        val sevenZip = File(work, "a.7z").also { f ->
            SevenZOutputFile(f).use { it.putArchiveEntry(it.createArchiveEntry(sample, "gtfs.db")); it.write(sample.readBytes()); it.closeArchiveEntry() }
        }
        val raw = sample.copyTo(File(work, "raw.db"))
        for ((file, format) in listOf(zip to ArchiveFormat.ZIP, sevenZip to ArchiveFormat.SEVENZIP, raw to ArchiveFormat.RAW_DB)) {
            cached.delete()
            GtfsDatabaseManager.saveToCache(file, format)
            // Each format must produce exactly the sample's bytes.
            assertTrue(sample.readBytes().contentEquals(cached.readBytes()))
        }
        // The zip source file no longer exists after it has been saved.
        assertFalse(zip.exists())
        val noDatabase = File(work, "b.zip").also { f -> ZipOutputStream(f.outputStream()).use { it.putNextEntry(ZipEntry("x.txt")) } }
        // An archive without a gtfs.db entry must throw GtfsStreamSavingException.
        assertTrue(runCatching { GtfsDatabaseManager.saveToCache(noDatabase, ArchiveFormat.ZIP) }.exceptionOrNull() is GtfsStreamSavingException)
    }

    @Test
    fun forceDeleteRemovesTheCachedDatabase() {
        GtfsSampleDatabase.build(cached)
        // The first delete returns true; the second, with nothing left to delete, returns false.
        assertTrue(GtfsDatabaseManager.forceDeleteCached(true))
        assertFalse(cached.exists())
        assertFalse(GtfsDatabaseManager.forceDeleteCached(true))
        // Without a cached file, the reader gives null for the agency ids.
        assertNull(GtfsDatabaseReader.getAllAgencyIds())
    }

    @Test
    fun refusesAndDeletesAnOldOrCorruptDatabase() {
        GtfsSampleDatabase.build(cached)
        // Writes db_version 4 straight through the SQLite JDBC driver; the reader must then refuse
        // and delete the file.
        org.sqlite.JDBC.createConnection("jdbc:sqlite:" + cached.path, java.util.Properties()).use {
            it.createStatement().executeUpdate("update app_meta set value = '4' where key = 'db_version'")
        }
        assertNull(GtfsDatabaseReader.getAllAgencyIds())
        assertFalse(cached.exists())

        cached.writeText("not a database")
        // The downloaded state is set again before the second read, this time of a text file that
        // is not a database.
        markDownloaded()
        assertNull(GtfsDatabaseReader.getAllAgencyIds())
        assertFalse(cached.exists())
    }
}
