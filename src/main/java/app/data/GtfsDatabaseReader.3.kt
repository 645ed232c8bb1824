package app.data

import agencylink.AgencyKeyLink
import android.database.Cursor
import app.crash.CrashReporter
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.search.SearchRouteResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchStopResult
import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult.Meta
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import io.requery.android.database.sqlite.SQLiteDatabase
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import okhttp3.internal.closeQuietly
import ordering.RouteOrder
import app.preferences.AppPreferences
import app.map2.RouteIndex
import app.timetable.StopPoint

object GtfsDatabaseReader {
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    private val database = DatabaseHolder { openDatabase() }

    private fun searchRoutesByColumn(
        column: String,
        value: String,
        containsEnabled: Boolean,
        withPlaceIDs: List<Int>?,
    ): List<SearchRouteResult>? {
        // runQuery fills this holder: the first callback creates the list and the second adds one
        // row. If the first callback never runs, element stays null and the cast returns null.
        val returnValue = Ref.ObjectRef<Any?>()
        // Quotes are doubled so the search text stays a string literal in the query.
        val safeValue = value.replace("'", "''")
        // With the contains test off, the column is fixed to 0. The where and order by clauses can
        // then still refer to v_contains.
        val containsCase =
            if (containsEnabled) "case when r.$column like '%$safeValue%' then 1 else 0 end" else "0"
        val orderBy = RouteOrder.orderByClause()
        // Dynamic routes are left out only when matching on a short-name column. Other columns
        // also return dynamic routes.
        val dynamicRouteFilter =
            if (column != "short_name" && column != "short_name_normalized") "" else "and r.dynamic_route = 0"
        // The configured route order wins over match quality. Exact, prefix, suffix and contains
        // matches only rank routes the route order treats as equal.
        runQuery(
            """
            select 	
            	(case when r.$column = '$safeValue' then 1 else 0 end) v_equals,
            	(case when r.$column like '$safeValue%' then 1 else 0 end) v_starts_with,
            	(case when r.$column like '%$safeValue' then 1 else 0 end) v_ends_with,
            	($containsCase) v_contains,

                r.$column,
                r.key, group_concat(rp.place_id) as places
            from route r, route_places rp
            where r.key = rp.route_key
            	and (v_equals = 1 or v_starts_with = 1 or v_ends_with = 1 or v_contains = 1)
                $dynamicRouteFilter
                ${if (withPlaceIDs.isNullOrEmpty()) "" else "and rp.place_id in (${withPlaceIDs.joinToString(",")})"}
            group by r.key
            order by $orderBy,
            	v_equals = 1 desc, v_starts_with = 1 desc, v_ends_with = 1 desc, v_contains = 1 desc
            """.trimIndent(),
            { newSearchList(returnValue) },
        ) { addRouteResult(returnValue, this) }
        @Suppress("UNCHECKED_CAST")
        return returnValue.element as List<SearchRouteResult>?
    }

    private fun searchStopsByColumn(
        column: String,
        value: String,
        withPlaceIDs: List<Int>?,
    ): List<SearchStopResult>? {
        val returnValue = Ref.ObjectRef<Any?>()
        // Quotes are doubled so the search text stays a string literal in the query.
        val safeValue = value.replace("'", "''")
        // The column indexes read in addStopResult follow this select list exactly. Reordering or
        // adding columns shifts every index after the change.
        val query = """
            select
                (case when si.$column = '$safeValue' then 1 else 0 end) v_equals,
                (case when si.$column like '$safeValue%' then 1 else 0 end) v_starts_with,
                (case when si.$column like '%$safeValue' then 1 else 0 end) v_ends_with,
                (case when si.$column like '%$safeValue%' then 1 else 0 end) v_contains,
                si.$column,
                s.key, s.id, s.info_id, s.group_id, si.name, si.normalized_name, s.description, s.latitude, s.longitude,
                s.place_id, s.frequency, s.enter_exit, s.agency_ids
            from stop s, stop_info si
            where s.info_id = si.id
                and (v_equals = 1 or v_starts_with = 1 or v_ends_with = 1 or v_contains = 1)
                ${if (withPlaceIDs.isNullOrEmpty()) "" else "and s.place_id in (${withPlaceIDs.joinToString(",")})"}
            order by v_equals = 1 desc, v_starts_with = 1 desc, v_ends_with = 1 desc, v_contains = 1 desc,
                order_id
            """.trimIndent()
        // This cache lives for one query only, so stops sharing a place or parent look it up once.
        val cache = HashMap<Int, Place>()
        runQuery(query, { newStopResultList(returnValue) }) { addStopResult(cache, returnValue, this) }
        @Suppress("UNCHECKED_CAST")
        return returnValue.element as List<SearchStopResult>?
    }

    private fun addStopResult(
        cache: HashMap<Int, Place>,
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        // Column 14 is s.place_id. A place missing from the database makes the double-bang throw
        // and aborts the whole search.
        val placeID = cursor.getInt(14)
        val place = cache[placeID]
            ?: getPlace(placeID)!!
            .also { cache[placeID] = it }
        // A top-level place serves as its own parent. Otherwise the parent is fetched and cached
        // under its own id.
        val parentPlace = if (place.isTopLevel) place
        else cache[place.parentPlaceID]
            ?: getParentPlace(place.parentPlaceID)!!
            .also { cache[place.parentPlaceID] = it }

        // StopPoint takes s.key (5), s.info_id (7) and s.id (6) in that order, not in select
        // order. Columns 11 and 16 may be null.
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<SearchStopResult>)
            .add(
                SearchStopResult(
                    Meta(
                        cursor.readBoolean(0),
                        cursor.readBoolean(1),
                        cursor.readBoolean(2),
                        cursor.readBoolean(3),
                    ),
                    cursor.getString(4),
                    StopPoint(
                        cursor.getInt(5),
                        cursor.getInt(7),
                        cursor.getString(6),
                        cursor.getInt(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        if (cursor.isNull(11)) null else cursor.getString(11),
                        cursor.getDouble(12),
                        cursor.getDouble(13),
                        cursor.getInt(15),
                        if (cursor.isNull(16)) null else cursor.getString(16),
                        place,
                        parentPlace,
                        AgencyKeyLink.fromDatabase(cursor.readIntList(17)!!),
                    )
                )
            )
    }

    private fun newStopResultList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<SearchStopResult>()
    }

    private fun newSearchList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<SearchRouteResult>()
    }

    private fun addRouteResult(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        // Column 5 is r.key, counted from the select list where the four match flags are columns 0
        // to 3.
        val route = getRoute(cursor.getInt(5), true)
        // Column 6 is the group_concat of place ids, for example "3,17". The inner join with
        // route_places means every grouped route has at least one, so the column is never null
        // here.
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<SearchRouteResult>)
            .add(
                SearchRouteResult(
                    Meta(
                        cursor.readBoolean(0),
                        cursor.readBoolean(1),
                        cursor.readBoolean(2),
                        cursor.readBoolean(3),
                    ),
                    cursor.getString(4),
                    route,
                    cursor.readIntList(6)!!,
                )
            )
    }

    private fun addStopPlace(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Place>)
            .add(
                Place(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getDouble(7),
                    cursor.getDouble(8),
                    cursor.getFloat(9),
                    cursor.getFloat(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    AgencyKeyLink.fromDatabase(cursor.readIntList(14)!!),
                ).also {
                    // Column 15 is a distance the calling query must select after the fifteen
                    // place columns.
                    it.cachedDistance = cursor.getFloat(15)

                    // The four values come from the parent place's coordinates. When there are
                    // none, these fields keep their defaults.
                    findPlaceCoordinates(it.parentPlaceID)?.let { centerCoordinates ->
                        it.bestValue = centerCoordinates[0]
                        it.worstValue = centerCoordinates[1]
                        it.lastValue = centerCoordinates[2]
                        it.tempValue = centerCoordinates[3]
                    }
                }
            )
    }

    private fun newPlaceList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Place>()
    }

    private fun addPlaceWithDistance(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Place>)
            .add(
                Place(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getDouble(7),
                    cursor.getDouble(8),
                    cursor.getFloat(9),
                    cursor.getFloat(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    AgencyKeyLink.fromDatabase(cursor.readIntList(14)!!),
                ).also {
                    it.cachedDistance = cursor.getFloat(15)

                    findPlaceCoordinates(it.parentPlaceID)?.let { centerCoordinates ->
                        it.bestValue = centerCoordinates[0]
                        it.worstValue = centerCoordinates[1]
                        it.lastValue = centerCoordinates[2]
                        it.tempValue = centerCoordinates[3]
                    }
                }
            )
    }

    private fun newPlaceIdList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Int>()
    }

    private fun queryAgencies(agencyIDs: List<Int>?): List<Agency>? {
        val returnValue = Ref.ObjectRef<Any?>()
        // The left join keeps agencies that have no routes, with route_count 0. A null or empty id
        // list returns every agency.
        runQuery(
            """
            select a.id, a.parent_id, a.place_id, a.name, a.name_normalized, a.long_name, a.long_name_normalized,
                a.description, a.description_normalized, a.favicon_url, a.url,
                a.color, a.timezone, a.lang, a.phone, a.email, a.fare_url,
                a.icon_150_base64, a.icon_500_base64,
                    count(r.key) route_count
            from agency a
            left join route r
                on a.id = r.agency_id
            ${if (agencyIDs.isNullOrEmpty()) "" else "where a.id in(${agencyIDs.joinToString(",")})"}
            group by a.id
            order by a.id
            """.trimIndent(),
            { newAgencyList(returnValue) },
        ) { addAgency(returnValue, this) }
        @Suppress("UNCHECKED_CAST")
        return returnValue.element as List<Agency>?
    }

    private fun collectPlaceIdRow(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Int>)
            .add(cursor.getInt(0))
    }

    private fun collectStopIdRow(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Int>)
            .add(cursor.getInt(0))
    }

    private fun collectRouteIdRow(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Int>)
            .add(cursor.getInt(0))
    }

    private fun newAgencyList(returnValue: Ref.ObjectRef<Any?>) {
        // Created as ArrayList<Any?>, but addAgency and queryAgencies treat it as a list of
        // Agency.
        returnValue.element = ArrayList<Any?>()
    }

    private fun collectAgencyIdRow(
        returnValue: Ref.ObjectRef<Any?>,
        cursor: Cursor,
    ) {
        @Suppress("UNCHECKED_CAST")
        (returnValue.element as ArrayList<Int>)
            .add(cursor.getInt(0))
    }

    private fun readFirstRoutePlace(cursor: Cursor): Place {
        val value = Place(
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            cursor.getDouble(5),
            cursor.getDouble(6),
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getFloat(9),
            cursor.getFloat(10),
            cursor.getInt(11),
            cursor.getInt(12),
            cursor.getInt(13),
            AgencyKeyLink.fromDatabase(cursor.readIntList(14)!!),
        )
        // Same parent-coordinate copy as in the place readers above. A null result leaves the four
        // fields unset.
        findPlaceCoordinates(value.parentPlaceID)?.let { centerCoordinates ->
            value.bestValue = centerCoordinates[0]
            value.worstValue = centerCoordinates[1]
            value.lastValue = centerCoordinates[2]
            value.tempValue = centerCoordinates[3]
        }
        return value
    }

    private fun newSearchPlaceList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Place>()
    }

    private fun readFirstStopPlace(cursor: Cursor): Place {
        val value = Place(
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            cursor.getDouble(5),
            cursor.getDouble(6),
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getFloat(9),
            cursor.getFloat(10),
            cursor.getInt(11),
            cursor.getInt(12),
            cursor.getInt(13),
            AgencyKeyLink.fromDatabase(cursor.readIntList(14)!!),
        )
        findPlaceCoordinates(value.parentPlaceID)?.let { centerCoordinates ->
            value.bestValue = centerCoordinates[0]
            value.worstValue = centerCoordinates[1]
            value.lastValue = centerCoordinates[2]
            value.tempValue = centerCoordinates[3]
        }
        return value
    }

    private fun readFirstPlace(cursor: Cursor): Place {
        val value = Place(
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            cursor.getDouble(5),
            cursor.getDouble(6),
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getFloat(9),
            cursor.getFloat(10),
            cursor.getInt(11),
            cursor.getInt(12),
            cursor.getInt(13),
            AgencyKeyLink.fromDatabase(cursor.readIntList(14)!!),
        )
        findPlaceCoordinates(value.parentPlaceID)?.let { centerCoordinates ->
            value.bestValue = centerCoordinates[0]
            value.worstValue = centerCoordinates[1]
            value.lastValue = centerCoordinates[2]
            value.tempValue = centerCoordinates[3]
        }
        return value
    }

    private fun newStopList(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Place>()
    }

    private fun newPlaceList2(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = ArrayList<Place>()
    }

    private fun newResultHolder(returnValue: Ref.ObjectRef<Any?>) {
        returnValue.element = RouteIndex()
    }

    private fun openDatabase(): SQLiteDatabase? {
        return try {
            val info = AppPreferences.getGtfsInfo()
            // No database is opened until a download time is recorded and the cached file exists.
            // Callers get null instead.
            if (info.downloadedTime.isNullOrEmpty() || !GtfsDatabaseManager.getCachedGtfsFile()
                    .exists()
            ) null
            else {
                SQLiteDatabase.openDatabase(
                    GtfsDatabaseManager.getCachedGtfsFile().absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                ).apply {
                    // If app_meta has no db_version row, the version check is skipped and the
                    // database is used as is.
                    val cursor = query("select value from app_meta where key = 'db_version'")

                    if (cursor.moveToFirst()) {
                        val version = cursor.getInt(0)
                        // Do not read the database if the db version is low.
                        if (version < 5) {
                            // Cursor and database are closed before reporting, so the cached file
                            // can be deleted while nothing holds it open.
                            cursor.close()
                            closeQuietly()
                            reportDatabaseError(version)
                            return null
                        }
                    }

                    cursor.close()
                }
            }
        } catch (e: Exception) {
            // Any failure while opening also tries to delete the cached file and reports, then
            // yields null.
            reportDatabaseError(null)
            CrashReporter.report(e)
            null
        }
    }

    private fun reportDatabaseError(
        dbVersion: Int?,
    ) {
        // Deletion is attempted only while the worker is idle. Otherwise cleared is false and the
        // report says so.
        val cleared = (!GtfsDatabaseWorker.isBusy &&
            GtfsDatabaseManager.forceDeleteCached(
                notify = false,
                checkProcess = true,
            ))

        val meta = "versionCode = 401, meta_dbVersion = ${dbVersion ?: "null"}"

        CrashReporter.report(
            RuntimeException(
                "The database ${
                    if (cleared) "cleared"
                    else "do not cleared."
                } ($meta)"
            )
        )
    }

    private fun splitCommas(raw: String): List<String> {
        // An empty string gives a list with one empty element, not an empty list.
        return raw.split(",")
    }

    private fun String.normalizeWhitespace(): String {
        // Every run of whitespace becomes one space before trimming, so "  a \t b " becomes "a b".
        return replace(Regex("\\s+"), " ").trim()
    }

}
