package app.timetable

import hu.hd.jalterix.modul.gtfs.favorites.model.items.RouteFavorite

/**
 * A favourite route with the route it names, as the favourites list shows it.
 */
class RouteSegment(val route: Route, val favorite: RouteFavorite)
