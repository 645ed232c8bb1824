/*
 * Maps each way a route trip search can fail to a string resource id, which TripSearcher stores as
 * the result holder's reference.
 */
package app.route.provider

import hu.hd.jalterix.R

enum class RouteError(val errorRes: Int) {
    INVALID_ROUTE(R.string.err_route_invalid_configuration),
    NO_DIRECTION(R.string.err_route_missing_direction),
    NO_FIND_TRIP_SELECTED_DATE(R.string.err_route_missing_trip_selected_date),
    NO_FIND_TRIP_TODAY(R.string.err_route_missing_trip_today),
    NO_FIND_TRIP_WHENEVER(R.string.err_route_missing_trip_whenever);

    companion object
}
