/*
 * Stand-in for the app's REST server (not in the project, can't be had): app status, GTFS info,
 * GTFS download and news, on loopback, with the JDK's com.sun.net.httpserver.
 * Paths are the ones network.ApiService names: app/updates, gtfs/info, gtfs/download, news.
 */
package gtfsserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream
import org.sqlite.SQLiteDataSource
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.createTempDirectory

/**
 * Serves [database] (a GTFS SQLite file) for the configs in [configIds], and the news of
 * `news.json` in [dataDir]. Errors come in the server's envelope
 * `{"result":"error","errorInfo":<ApiError name>,"errorDetails":...}`: with HTTP 400 on the JSON
 * endpoints, with 200 and `application/json` on the download (the client reads a JSON download
 * body as an error).
 */
class GtfsServer(
    val database: File,
    private val dataDir: File = File(System.getProperty("gtfs.server.dir", "stubs/gtfs-server")),
    private var requestedPort: Int = 0
) {
    /** The app status it answers: `enabled`, `update_available` or `not_supported`. */
    @Volatile
    var appState: String = System.getProperty("gtfsserver.app.state", "enabled")

    /** The config ids it has a database for. */
    @Volatile
    var configIds: Set<String> = System.getProperty("gtfsserver.configs", "mav_volan").split(",").toSet()

    /** The name of the database inside the archives it packs. */
    @Volatile
    var archiveEntryName: String = "gtfs.db"

    private val gson = GsonBuilder().serializeNulls().create()
    private val dateFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
    private val workDir by lazy { File(database.parentFile, "packed").apply { mkdirs() } }
    private lateinit var server: HttpServer

    val port: Int get() = server.address.port

    /** The query of the last request to each path (e.g. `/gtfs/info`), as it arrived. */
    val lastQueries: MutableMap<String, Map<String, String>> = ConcurrentHashMap()

    /** The checksum it reports for [database] (SHA-256, hex). */
    val checksum: String get() = checksum(database)

    /** The base URL the app's RestApi takes (`jalterix.api.url`). */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): GtfsServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        server.createContext("/app/updates") { handle(it) { appUpdates() } }
        server.createContext("/gtfs/info") { handle(it) { gtfsInfo(query(it)) } }
        server.createContext("/gtfs/download") { handle(it) { download(it, query(it)) } }
        server.createContext("/news") { handle(it) { news(query(it)) } }
        server.start()
        // A restart after stop() comes back on the same port
        requestedPort = port
        return this
    }

    fun stop() = server.stop(0)

    //region Endpoints
    private fun appUpdates() = Reply(200, success(JsonObject().apply {
        addProperty("state", appState)
        addProperty("deploy_date", dateFormat.format(Date(database.lastModified())))
        add("extra_button_title", null)
        add("extra_button_url", null)
    }))

    private fun gtfsInfo(query: Map<String, String>): Reply {
        val configId = query["config_id"] ?: return error(400, "ERROR_MISSING_CONFIG_ID_PARAMETER")
        if (configId !in configIds || !database.isFile) return error(400, "ERROR_NO_GTFS_FILE", "No database for '$configId'")
        val (tripsBegin, tripsEnd) = tripsRange()
        return Reply(200, success(JsonObject().apply {
            addProperty("checksum", checksum(database))
            addProperty("trips_begin", tripsBegin)
            addProperty("trips_end", tripsEnd)
            addProperty("created", dateFormat.format(Date(database.lastModified())))
            addProperty("config_id", configId)
            addProperty("db_version", DB_VERSION)
            add("included_configs", gson.toJsonTree(listOf(configId)))
        }))
    }

    private fun download(exchange: HttpExchange, query: Map<String, String>): Reply? {
        val configId = query["config_id"] ?: return error(200, "ERROR_MISSING_CONFIG_ID_PARAMETER")
        val type = query["type"] ?: return error(200, "ERROR_MISSING_TYPE_PARAMETER")
        if (configId !in configIds || !database.isFile) return error(200, "ERROR_NO_GTFS_FILE", "No database for '$configId'")
        val (file, contentType) = when (type) {
            "7z" -> pack7z() to "application/x-7z-compressed"
            "zip" -> packZip() to "application/zip"
            "db" -> database to "application/vnd.sqlite3"
            else -> return error(200, "ERROR_MISSING_TYPE_PARAMETER", "Unknown type '$type'")
        }
        exchange.responseHeaders.apply {
            add("Content-Type", contentType)
            add("Content-Description", "File Transfer")
            add("Content-Disposition", "attachment; filename=\"gtfs.$type\"")
            add("Gtfs-File-Length-With-Uncompress", database.length().toString())
        }
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
        return null
    }

    /**
     * One page of the news that match the categories, places, feed group and locale asked for;
     * `places` counts the news of each place among those of the categories asked for.
     */
    private fun news(query: Map<String, String>): Reply {
        val root = JsonParser.parseString(File(dataDir, "news.json").readText()).asJsonObject
        val categories = query["categories"]?.split(",")?.toSet()
        // No place chosen (an empty list) filters no place out
        val placeIds = query["place_ids"]?.takeIf { it.isNotEmpty() }?.split(",")?.mapNotNull { it.toIntOrNull() }?.toSet()
        val feedGroup = query["feed_group_id"]?.toIntOrNull()
        val locale = query["locale"]
        val ofCategories = root.getAsJsonArray("news").map { it.asJsonObject }
            .filter { categories == null || it["category"].asString in categories }
            .filter { locale == null || it["locale"].asString == locale }
            .filter { feedGroup == null || it["feed_group_id"].asInt == feedGroup }
        val matching = ofCategories
            .filter { placeIds == null || it.intOrNull("place_id") in placeIds }
            .sortedByDescending { it["updated_at"].asString }
        val counts = ofCategories.groupingBy { it.intOrNull("place_id") }.eachCount()
        val places = root.getAsJsonArray("places").map { it.asJsonObject }
            .filter { (counts[it["place_id"].asInt] ?: 0) > 0 }
            .onEach { it.addProperty("news_count", counts[it["place_id"].asInt]) }

        val page = (query["page_requested"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (query["page_size"]?.toIntOrNull() ?: 10).coerceAtLeast(1)
        val items = matching.drop((page - 1) * size).take(size)
        val remaining = (matching.size - (page - 1) * size - items.size).coerceAtLeast(0)
        return Reply(200, success(JsonObject().apply {
            addProperty("page_current", page)
            addProperty("page_next", if (remaining > 0) page + 1 else null)
            addProperty("page_total_size", (matching.size + size - 1) / size)
            addProperty("page_remaining_count", remaining)
            add("data", JsonObject().apply {
                add("places", gson.toJsonTree(places))
                add("news", gson.toJsonTree(items))
            })
        }))
    }
    //endregion

    //region Helpers
    private class Reply(val status: Int, val body: JsonObject)

    private fun handle(exchange: HttpExchange, endpoint: () -> Reply?) {
        // Every answer closes its connection, so a stopped server leaves no pooled client
        // connection behind that a later request would wait on.
        exchange.responseHeaders.add("Connection", "close")
        exchange.use {
            lastQueries[it.requestURI.path] = query(it)
            val reply = try {
                if (it.requestMethod != "GET") error(405, "UNKNOWN") else endpoint()
            } catch (t: Exception) {
                error(500, "INTERNAL_SERVER_ERROR", t.toString())
            } ?: return
            val bytes = gson.toJson(reply.body).toByteArray()
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(reply.status, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }

    private fun success(data: JsonObject) = JsonObject().apply {
        addProperty("result", "success")
        add("data", data)
    }

    private fun error(status: Int, name: String, details: String? = null) = Reply(status, JsonObject().apply {
        addProperty("result", "error")
        addProperty("data", "")
        addProperty("errorInfo", name)
        addProperty("errorDetails", details)
    })

    private fun JsonObject.intOrNull(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asInt

    private fun checksum(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** The first and last service dates of the routes, or nulls when the database has none. */
    private fun tripsRange(): Pair<String?, String?> = try {
        SQLiteDataSource().apply { url = "jdbc:sqlite:${database.path}" }.connection.use { connection ->
            connection.createStatement().executeQuery("select min(trips_begin), max(trips_end) from route").use {
                if (it.next()) it.getString(1) to it.getString(2) else null to null
            }
        }
    } catch (e: Exception) {
        null to null
    }

    @Synchronized
    private fun pack7z(): File = packed("7z") { target ->
        SevenZOutputFile(target).use { out ->
            out.putArchiveEntry(out.createArchiveEntry(database, archiveEntryName))
            out.write(database.readBytes())
            out.closeArchiveEntry()
        }
    }

    @Synchronized
    private fun packZip(): File = packed("zip") { target ->
        ZipArchiveOutputStream(target).use { out ->
            out.putArchiveEntry(ZipArchiveEntry(database, archiveEntryName))
            database.inputStream().use { it.copyTo(out) }
            out.closeArchiveEntry()
        }
    }

    /** Packs again whenever the database or the entry name changed since the last packing. */
    private fun packed(type: String, pack: (File) -> Unit): File {
        val target = File(workDir, "${checksum(database)}-$archiveEntryName.$type")
        if (!target.isFile) {
            val partial = File(workDir, "${target.name}.part")
            pack(partial)
            partial.renameTo(target)
        }
        return target
    }
    //endregion

    companion object {
        const val DB_VERSION = 5

        /**
         * Started by hand: `[port [database file]]`, port 8080 and the sample database
         * ([GtfsSampleDatabase], built afresh) by default.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8080
            val database = args.getOrNull(1)?.let(::File)
                ?: GtfsSampleDatabase.build(File(createTempDirectory("gtfs-server").toFile(), "gtfs.db"))
            val server = GtfsServer(database, requestedPort = port).start()
            println("GTFS server stand-in at ${server.baseUrl} serving $database (app state '${server.appState}')")
        }
    }
}

/** The request's query parameters, decoded (both stand-ins read them so). */
internal fun query(exchange: HttpExchange): Map<String, String> =
    exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
        val (key, value) = it.split("=", limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }
