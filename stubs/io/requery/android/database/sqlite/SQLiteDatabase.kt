package io.requery.android.database.sqlite

import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteException
import org.sqlite.SQLiteConfig
import org.sqlite.SQLiteErrorCode
import java.io.Closeable
import java.sql.Connection
import java.sql.SQLException

/**
 * Stand-in for requery's sqlite-android SQLiteDatabase (its own SQLite engine; not served): opens
 * the file through org.xerial:sqlite-jdbc, whose SQLite has the math functions (acos, cos, sin,
 * radians) the nearby queries use, and hands query results back as android.database.Cursor.
 */
class SQLiteDatabase private constructor(private val connection: Connection, val path: String) : Closeable {

    /** Builds cursors in requery's API; this stand-in has no custom cursors. */
    interface CursorFactory

    val isOpen: Boolean get() = !connection.isClosed

    /** Runs [sql] and returns all its rows (read at once) as a cursor before its first row. */
    fun query(sql: String): Cursor = rawQuery(sql, null)

    /**
     * Reads all rows into a MatrixCursor at once; requery's cursor pages them through a window.
     */
    fun rawQuery(sql: String, selectionArgs: Array<out Any?>?): Cursor = translated {
        connection.prepareStatement(sql).use { statement ->
            selectionArgs?.forEachIndexed { i, arg -> statement.setObject(i + 1, arg) }
            statement.executeQuery().use { rows ->
                val meta = rows.metaData
                val cursor = MatrixCursor(Array(meta.columnCount) { meta.getColumnLabel(it + 1) })
                while (rows.next()) {
                    cursor.addRow(Array<Any?>(meta.columnCount) { rows.getObject(it + 1) })
                }
                cursor
            }
        }
    }

    override fun close() = connection.close()

    override fun toString() = "SQLiteDatabase: $path"

    companion object {
        const val OPEN_READONLY = 0x00000001

        @JvmStatic
        fun openDatabase(path: String, factory: CursorFactory?, flags: Int): SQLiteDatabase = translated {
            val config = SQLiteConfig()
            config.setReadOnly(flags and OPEN_READONLY != 0)
            SQLiteDatabase(org.sqlite.JDBC.createConnection("jdbc:sqlite:$path", config.toProperties()), path)
        }

        /** SQLite's corrupt-file errors become the Android exception the app deletes the file on. */
        private fun <T> translated(block: () -> T): T = try {
            block()
        } catch (e: SQLException) {
            val code = e.errorCode and 0xff
            if (code == SQLiteErrorCode.SQLITE_CORRUPT.code || code == SQLiteErrorCode.SQLITE_NOTADB.code) {
                throw SQLiteDatabaseCorruptException(e.message)
            }
            throw SQLiteException(e.message, e)
        }
    }
}
