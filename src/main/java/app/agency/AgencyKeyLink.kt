/*
 * Holds only companion functions that build id sets from id collections and load their routes or
 * agencies through GtfsDatabaseReader; the private constructor prevents instances.
 */
package app.agency

import app.data.GtfsDatabaseReader
import app.timetable.Route
import hu.hd.jalterix.modul.gtfs.model.Agency

/**
 * Links the id lists read from the database to their id sets and to the agencies they name.
 */
class AgencyKeyLink private constructor() {

    companion object {
        /** Ids as an agency collection, duplicates dropped, order kept. */
        fun Collection<Int>.toAgencyCollection() = AgencyCollection(toSet())

        /** Ids (route keys, stop ids ...) as an id set, duplicates dropped, order kept. */
        fun Collection<Int>.toNullableIdSet() = NullableIdSet(toSet())

        /**
         * fromKeys and agenciesByIds both end here.
         */
        fun fromIds(ids: Collection<Int>) = ids.toAgencyCollection()

        fun fromKeys(ids: Collection<Int>) = fromIds(ids)

        fun agenciesByIds(ids: Collection<Int>) = fromIds(ids)

        /** The routes of [keys], loaded into the reader's cache first. */
        fun routesByIds(keys: Collection<Int>): List<Route> {
            // The batch load comes first so that the per-key getRoute calls read the cache.
            GtfsDatabaseReader.loadRoutes(keys)
            return keys.toNullableIdSet().asRouteList()
        }

        fun resolve(ids: Collection<Int>) = findAgencies(ids)

        /** The agencies of [ids], loaded into the reader's cache first. */
        fun findAgencies(ids: Collection<Int>): List<Agency> {
            GtfsDatabaseReader.loadAgencies(ids)
            // Duplicates give one agency each: ids [3, 3, 5] yield the agencies for 3 and 5.
            return ids.distinct().map { GtfsDatabaseReader.getAgency(it) }
        }
    }
}
