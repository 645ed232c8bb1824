/*
 * Pairs a route with one of its favourites for a list row. Two rows are the same item only when
 * both the route and the favourite are equal.
 */
package app.timetable

import animation.Item
import hu.hd.jalterix.modul.gtfs.favorites.model.items.RouteFavorite

/**
 * A favourite route with the route it names, as the favourites list shows it.
 */
class RouteSegment(val route: Route, val favorite: RouteFavorite) : Item {

    override fun isSameItem(other: Any) =
        other is RouteSegment && route == other.route && favorite == other.favorite

    /** The favourite's key: one route saved at two places gives two rows. */
    override fun itemId() = favorite.getKey().hashCode().toLong()
}
