package app.map

import app.model.route.RouteType

/**
 * Járattípusok összehasonlítása, az éjszakai idősávban az éjszakai járatok kerülnek előre
 * @param nightFirst éjszakai idősáv van-e
 */
class RouteComparator(private val nightFirst: Boolean) : Comparator<RouteType> {
    /**
     * Járattípusok sorrend szerinti összehasonlítása
     * @param o1 első járattípus
     * @param o2 második járattípus
     * @return összehasonlítás
     */
    override fun compare(o1: RouteType, o2: RouteType): Int {
        // In the night window NIGHTLY gets -1 so it sorts before every other type, assuming order
        // values are not negative; otherwise the types' order decides.
        val o1Night = if (RouteType.NIGHTLY == o1 && nightFirst) -1 else o1.sortOrder
        val o2Night = if (RouteType.NIGHTLY == o2 && nightFirst) -1 else o2.sortOrder
        return compareValues(o1Night, o2Night)
    }
}
