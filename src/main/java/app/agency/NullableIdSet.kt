/*
 * Wraps a set of integer ids, delegating the Collection calls to it and adding list and route
 * conversions.
 */
package app.agency

import app.data.GtfsDatabaseReader
import app.timetable.Route
import java.io.Serializable

/**
 * A set of database ids (route keys, stop set ids ...) read from a comma-separated column; a
 * column that may be NULL is held as a nullable NullableIdSet.
 */
open class NullableIdSet(val ids: Set<Int>) : Collection<Int> by ids, Serializable {

    /** The ids as a list, in their stored order. */
    fun agencyIds(): List<Int> = ids.toList()

    fun routeIds(): List<Int> = ids.toList()

    /** The routes of these keys, read from the reader's route cache (loading the missing ones). */
    fun asRouteList(): List<Route> = ids.map { GtfsDatabaseReader.getRoute(it) }

    fun toRouteList() = asRouteList()

    /**
     * Compares ids only, and Set equality ignores order, so an AgencyCollection equals a plain
     * NullableIdSet with the same ids.
     */
    override fun equals(other: Any?) = other is NullableIdSet && ids == other.ids

    override fun hashCode() = ids.hashCode()

    /**
     * Joined with commas and no spaces, in iteration order.
     */
    override fun toString() = ids.joinToString(",")
}
