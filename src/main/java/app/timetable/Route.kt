/*
 * Holds one route's identity, names, type and service data, and serves as a list item. Identity is
 * the route key: equals, hashCode, isSameItem and itemId all derive from it, so two reads of one
 * route count as the same row. The two type fields are mapped to RouteType on each access.
 */
package app.timetable

import animation.Item
import app.agency.NullableIdSet
import app.model.SerializableBase
import app.model.route.RouteType
import format.TimeFormatter

/**
 * One route (line) of the GTFS database, as GtfsDatabaseReader reads it from the route table with
 * its service dates from route_dates.
 */
class Route(
    val orderInType: Int,
    val key: Int,
    /** the route id of the feed */
    val gtfsRouteID: String,
    /** hash of the feed's route id */
    val id: Int,
    val gtfsID: Int,
    val agencyID: Int,
    val shortName: String,
    val shortNameNormalized: String,
    val hashShortName: Int,
    val longName: String,
    val longNameNormalized: String,
    val description: String?,
    val typeVehicle: Int,
    /** GTFS route type: 0 tram, 1 metro, 2 rail, 3 bus ... */
    val type: Int,
    val isReplacement: Boolean,
    val parentRouteKey: Int?,
    val childRouteKeys: NullableIdSet?,
    val replacementDescription: List<String>?,
    val sequenceInRoute: Int?,
    /** yyyyMMdd */
    val tripsBegin: Int?,
    /** yyyyMMdd */
    val tripsEnd: Int?,
    /** yyyyMMdd service dates, from today on as the database holds them */
    var serviceDates: List<Int>?,
    var firstArrTimes: List<String>?,
    var lastDepTimes: List<String>?,
    val isDynamic: Boolean,
    val network: String?
) : SerializableBase(), Item {

    /** the service dates were read for this route (TripSearcher) */
    var datesLoaded = false

    val hasShortName: Boolean get() = shortName.isNotEmpty()

    val routeType: RouteType get() = RouteType.getByTypeId(type)

    override fun isSameItem(other: Any) = equals(other)

    /**
     * The key widened to Long is the stable id the list uses for this row.
     */
    override fun itemId() = key.toLong()

    /** the type of its vehicles (type_vehicle), which the route screen shows under its type */
    val subType: RouteType get() = RouteType.getByTypeId(typeVehicle)

    /**
     * The short or the long name contains [constraint]; accents and case are ignored on both sides.
     */
    fun matches(constraint: String): Boolean {
        // The constraint and both stored names pass through the same normalize and lowercase, so
        // they are compared in the same form.
        val query = TimeFormatter.normalize(constraint).lowercase()
        // The short name is tested first; the long name is tested only when the short one does not
        // contain the query.
        return TimeFormatter.normalize(shortNameNormalized).lowercase().contains(query) ||
            TimeFormatter.normalize(longNameNormalized).lowercase().contains(query)
    }

    /** equality by route key */
    override fun equals(other: Any?) = other is Route && key == other.key

    override fun hashCode() = key

    /**
     * Gives the short name, which is empty for a route without one.
     */
    override fun toString() = shortName
}
