/*
 * Orders elements by their sortOrder, treating each one as a RouteType.
 */
package hu.hd.jalterix.app.activity.main

import app.model.route.RouteType

class ProviderNameComparator<T> : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int = compareValues(
        (o1 as RouteType).sortOrder,
        (o2 as RouteType).sortOrder
    )
}
