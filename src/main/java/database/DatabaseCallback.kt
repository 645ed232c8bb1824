/*
 * Declares a hook invoked with the requery SQLite database on creation.
 */
package database

import io.requery.android.database.sqlite.SQLiteDatabase as Database

interface DatabaseCallback {
    fun onCreate(db: Database)
}
