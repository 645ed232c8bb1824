/*
 * Adds to NullableIdSet a way to turn its ids into Agency objects, one per id, in set order.
 */
package app.agency

import app.data.GtfsDatabaseReader
import hu.hd.jalterix.modul.gtfs.model.Agency

/**
 * The agency ids of a place, stop, stop group or search result.
 */
class AgencyCollection(ids: Set<Int>) : NullableIdSet(ids) {

    /** The agencies of these ids, from the reader's agency cache (loading the missing ones). */
    fun agencies(): List<Agency> = ids.map { GtfsDatabaseReader.getAgency(it) }

    /**
     * This and toAgencyList are aliases of agencies().
     */
    fun agencyList() = agencies()

    fun toAgencyList() = agencies()
}
