package gtfsserver

import java.io.File

/**
 * Stand-in for the server side that produces the GTFS SQLite database the app downloads: builds a
 * `gtfs.db` file from the SQL text kept in the project (`schema.sql`, then `sample.sql`) with
 * sqlite-jdbc. The SQL directory is the system property `gtfs.server.dir`, by default
 * `stubs/gtfs-server` relative to the working directory (the project root).
 */
object GtfsSampleDatabase {

    /** Writes a fresh database to [target] (an existing file is replaced) and returns it. */
    fun build(target: File): File {
        val dir = File(System.getProperty("gtfs.server.dir", "stubs/gtfs-server"))
        target.absoluteFile.parentFile?.mkdirs()
        target.delete()
        org.sqlite.JDBC.createConnection("jdbc:sqlite:" + target.absolutePath, java.util.Properties()).use { connection ->
            connection.autoCommit = false
            connection.createStatement().use { statement ->
                for (name in listOf("schema.sql", "sample.sql")) {
                    statements(File(dir, name).readText()).forEach { statement.executeUpdate(it) }
                }
            }
            connection.commit()
        }
        return target
    }

    /** Splits SQL text at the semicolons that end a line, leaving out `--` comment lines. */
    private fun statements(sql: String): List<String> =
        sql.lineSequence()
            .filterNot { it.trimStart().startsWith("--") }
            .joinToString("\n")
            .split(Regex(";\\s*(\\n|$)"))
            .map { it.trim() }
            .filter { it.isNotEmpty() }
}
