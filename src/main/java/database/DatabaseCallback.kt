package database

import sqlite.Database

/**
 * Receives the database when it is first created, so setup can run once.
 */
interface DatabaseCallback {
    fun onCreate(db: Database)
}
