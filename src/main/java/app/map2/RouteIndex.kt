package app.map2

import app.timetable.Route
import app.timetable.RouteSegment

class RouteIndex() {
	
	
	private val routesById = HashMap<Int, Route>()
	
	private val routesByName = HashMap<String, Route>()
	
	private val routesByTypeAndOriginal = HashMap<Int, HashMap<Int, Route>>()
	
	private val routesByGroup = HashMap<Int, ArrayList<Route>>()
	
	private fun Route.storeType(): Int = type
	
	
	fun add(route: Route) {
		// "ByID"
		routesById[route.key] = route
		
		// "ByName"
		routesByName[route.shortName] = route
		
		// "ByTypeAndOriginal"
		val routeIDmap = routesByTypeAndOriginal.getOrPut(route.storeType(), { HashMap() })
		// Keyed by id, not key, and inside the type map, so two routes with the same type and
		// id overwrite each other here while both remain in routesById.
		routeIDmap[route.id] = route
		
		// "ByGroup"
		routesByGroup.getOrPut(route.agencyID, { ArrayList() }).add(route)
	}
	
	
	fun addAll(map: RouteIndex) {
		routesById.putAll(map.routesById)
		routesByName.putAll(map.routesByName)
		// Copies the inner maps and lists, so this index and the source do not share them
		// afterwards.
		map.routesByTypeAndOriginal.forEach { (type, routes) -> routesByTypeAndOriginal[type] = HashMap(routes) }
		map.routesByGroup.forEach { (group, routes) -> routesByGroup[group] = ArrayList(routes) }
	}
	
	/**
	 * Provides all routes in the index
	 */
	val allRoutes: Collection<Route>
		get() = routesById.values
	
	
	fun replaceAll(map: RouteIndex) {
		clear()
		addAll(map)
	}
	
	
	fun clear() {
		routesById.clear()
		routesByName.clear()
		// Empties inner collections before dropping them; addAll copies them, so the index they
		// came from is unaffected.
		routesByTypeAndOriginal.values.onEach { it.clear() }
		routesByTypeAndOriginal.clear()
		routesByGroup.values.onEach { it.clear() }
		routesByGroup.clear()
	}
	
	
	/**
	 * Finds a route with this [routeKey]
	 */
	fun getRoute(routeKey: Int): Route? {
		return routesById[routeKey]
	}
	
	
	/**
	 * Retrieves all routes of a certain original type [originalTypeID] sorted by name and ID
	 */
	fun getRoutesByType(originalTypeID: Int): List<Route>? {
		// Null means no route of this type was ever added, as distinct from an empty list.
		val routesOfType = routesByTypeAndOriginal[originalTypeID]?.values ?: return null
		return routesOfType.sortRoutes()
	}
	
	
	/**
	 * Size counts only routesById, so routes sharing a key count once.
	 */
	val isEmpty: Boolean
		get() = size <= 0
	
	val isNotEmpty: Boolean
		get() = !isEmpty
	
	
	val size: Int
		get() = routesById.size
	
	
	val typeCount: Int
		get() = routesByTypeAndOriginal.keys.size
	
	
	/**
	 * Returns the keys of routes that are missing from the index
	 */
	fun missingKeys(routeKeys: List<Int>): List<Int> {
		val missingRouteKeys = mutableListOf<Int>()
		// Duplicates in the input that are missing show up once each time they occur.
		for(routeKey in routeKeys) if(!routesById.containsKey(routeKey)) missingRouteKeys.add(routeKey)
		return missingRouteKeys
	}
	
	
	companion object RouteIndexHelper {
		
		// Sort segments by route name, route ID and stop
		fun Collection<RouteSegment>.sortStops(): List<RouteSegment> = sortedWith(compareBy(
				{ stop: RouteSegment -> stop.route.shortName },
				{ stop: RouteSegment -> stop.route.id },
				{ stop: RouteSegment -> stop.favorite.getKey() }
		))
		
		// Sort routes by name and ID
		fun Collection<Route>.sortRoutes(): List<Route> = sortedWith(compareBy(
				{ route: Route -> route.shortName },
				{ route: Route -> route.id }
		))
		
		fun RouteIndex?.isNullOrEmpty(): Boolean = this == null || this.isEmpty
		
	}
	
	
}
