package app.gtfs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import androidx.collection.ArrayMap
import app.R
import config.RouteConfig
import app.context.AppContext
import app.data.GtfsDatabaseReader
import app.maps.NetworkStatus
import app.model.route.RouteFeature
import app.model.route.RouteType
import app.observer.ObservableHandler
import app.map2.DurationSchedule
import app.timetable.GroupedStop
import app.timetable.StopPoint
import app.timetable.StopTime
import app.timetable.TripInfo
import app.transit.TransitSourceRegistry
import java.io.Serializable
import java.util.Calendar

/**
 * Handle trip details requests and collect trip informations.
 * Notify observers about result.
 *
 */
object TripDetailsManager : ObservableHandler<TripDetailsManager.TripListener>(Dispatchers.Main) {
	/**
	 * Scope of the trip detail loading jobs.
	 */
	private val scope: CoroutineScope by lazy {
		CoroutineScope(SupervisorJob() + Dispatchers.IO)
	}

	/**
	 * Storage of already loaded trip details.
	 */
	private val trips = ArrayMap<String, TripInfo>()

	/**
	 * Identifies the trip to load.
	 */
	class TripRequest(val date: Int, val tripID: String, val stopSetID: Int) : Serializable {
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is TripRequest) return false

			// Two requests are equal only when date, trip and stop set all match, the same fields
			// hashCode uses.
			if (date != other.date) return false
			if (tripID != other.tripID) return false
			if (stopSetID != other.stopSetID) return false

			return true
		}

		override fun hashCode(): Int {
			// For date=1 and stopSetID=2, this gives (31 * 1 + tripID.hashCode()) * 31 + 2.
			var result = date
			result = 31 * result + tripID.hashCode()
			result = 31 * result + stopSetID
			return result
		}

		override fun toString(): String {
			return "Request(date=$date, tripID=$tripID, stopSetID=$stopSetID)"
		}
	}

	/**
	 * Trigger on finished accessing/loading trip info.
	 */
	interface TripListener {
		/**
		 * Notify listener about the finished a trip details requested.
		 */
		fun onTripReady(routeKey: Int, tripID: String, requestCode: Int)
	}

	/**
	 * Collect trip details from the given request.
	 */
	fun request(tripRequest: TripRequest, routeRequest: RouteConfig, requestCode: Int) {
		scope.launch(Dispatchers.IO) {
			val date = tripRequest.date
			val tripID = tripRequest.tripID
			val stopSetID = tripRequest.stopSetID
			val direction = routeRequest.getDirectionByStopSetId(stopSetID)
			val fromStop = routeRequest.selectedStop
			val route = routeRequest.route
			val tripInfo = TripInfo(tripID, route, date, direction).apply {
				// Distance comes from the first stop schedule of the resolved direction; both map
				// lookups throw if that direction is missing.
				distance = routeRequest.stopSchedules!![direction.shapeId]!!.first().travelDist
			}
			// Ends the job when the database has no schedule for this trip, so no
			// listener is notified.
			val durationSchedule = GtfsDatabaseReader.getTripSchedule(tripID, date, route.key, stopSetID) ?: return@launch
			tripInfo.schedule = durationSchedule
			val (current, indexForRoute) = nearestDeparture(tripInfo.schedule!!)
			tripInfo.stopCount = indexForRoute
			tripInfo.label = current.getHeadsign()
			tripInfo.name = current.getDescription()
			tripInfo.accessible = current.getGarage()
			tripInfo.bikeAllowed = current.getBikesAllowed()
			tripInfo.wheelchairAccessible = current.getWheelchairAccessible()
			tripInfo.realtime = current.getBoardingDoor()
			// Load online trip data if the network is available.
			if (NetworkStatus.instance.isNetworkConnected()) {
				// The online load runs inside withTimeoutOrNull with the argument 100, and its result is
				// applied to tripInfo before the marks and lines are built.
				withTimeoutOrNull(100) {
					// Download trip info from an online source.
					val source = TransitSourceRegistry.getTripSource(route.gtfsID)
					val response = source.queryTripInfo(
						null,
						route,
						tripID,
						fromStop.stopID,
						date,
						direction,
						true)
					// An empty online schedule counts as no schedule, so the trip stays inactive
					// and the offline timetable is kept as is.
					val onlineSchedule = response?.schedule?.takeIf { it.isNotEmpty() }
					if (onlineSchedule != null) {
						tripInfo.isActive = true
						// Update current travel plan with schedule from the online source.
						tripInfo.schedule!!.mergeAll(onlineSchedule)
					}
					// This runs even without an online schedule; with no response the notice
					// becomes null.
					tripInfo.notice = response?.notice
				}
			}
			// Marks must be set before tripLines runs, because tripLines checks them with
			// containsMark and also reads the notice and merged schedule set above.
			tripInfo.marks = tripFeatures(tripInfo, current)
			tripInfo.stops = tripLines(tripInfo, current, direction.firstStop, direction.lastStop)
			// The trip is stored before listeners are notified, so getTrip already returns it
			// inside onTripReady.
			storeTrip(tripInfo)
			val routeKey = route.key
			forEach {
				it.onTripReady(routeKey, tripID, requestCode)
			}
		}
	}

	/**
	 * Remove data for the given trip id.
	 */
	fun removeTrip(tripID: String): TripInfo? {
		// Returns the removed entry, or null if the trip was never stored.
		return synchronized(trips) { trips.remove(tripID) }
	}

	/**
	 * Select the nearest current stop for the given next departures.
	 *
	 * @param stops List of upcoming stops, and departure times.
	 * @return a pair with the nearest stop and its position on the original list.
	 */
	private fun nearestDeparture(stops: DurationSchedule): Pair<StopTime, Int> {
		val firstDepartureTime = stops.firstEntry!!
		var detailedDepartureTime = firstDepartureTime to firstDepartureTime.effectiveDepartureCalendar!!
		// Grab the calendar information from the time table, and compare it with the current time
		// to select the current present position of the vehicle.
		val lastDepartureTime = stops.lastEntry!!
		val remainingDeparture = lastDepartureTime to lastDepartureTime.effectiveDepartureCalendar!!
		val time = Calendar.getInstance()
		val firstDeparture = detailedDepartureTime.second
		val lastDeparture = remainingDeparture.second
		val index: Int
		val effectiveHost: Pair<StopTime, Int>
		// Walking the schedule backwards returns the last stop whose departure is not later than
		// now, which is where the vehicle is taken to be while the trip is running.
		if (time >= firstDeparture && time <= lastDeparture) {
			val iterator = stops.listIterator(stops.size)
			while (true) {
				if (iterator.hasPrevious()) {
					val stop = iterator.previous()
					val departureTime = stop.effectiveDepartureCalendar!!
					if (departureTime > time) continue
					// After previous(), nextIndex() is the index of the element just returned, so
					// the pair holds the stop and its own position.
					index = iterator.nextIndex()
				} else {
					index = -1
				}
				effectiveHost = Pair(stops[index], index)
				break
			}
		} else if (time < firstDeparture) {
			// Before the first departure, the vehicle is placed at the first stop, index 0.
			effectiveHost = Pair(detailedDepartureTime.first, 0)
		} else if (time <= lastDeparture) {
			throw RuntimeException("Invalid request!")
		} else {
			// After the last departure, the vehicle is placed at the terminal stop.
			effectiveHost = Pair(remainingDeparture.first, stops.lastIndex)
		}
		return effectiveHost
	}

	/**
	 * Obtain all alphanumeric descriptions/statements about the given trip.
	 *
	 * @param currentPosition the stop of the trip nearest to the current time.
	 * @return All the available information about the trip.
	 */
	private fun tripLines(tripInfo: TripInfo, currentPosition: StopTime, fromStop: GroupedStop, toStop: GroupedStop): List<String> {
		val res = AppContext.resources3
		val result = ArrayList<String>()
		val notice = tripInfo.notice
		// A missing distance counts as zero, so no distance line is added.
		val travelDistance = tripInfo.distance ?: 0.0
		if (travelDistance > 0) {
			val text = StringBuilder().append(res.getString(R.string.str_distance))
				.append(':').append(' ')
			val unitMeter = res.getString(R.string.str_distance_meter)
			val unitKilometer = res.getString(R.string.str_distance_kilometer)
			// Below 1000 the value is shown in meters with one decimal, e.g. 850.0 gives "850.0"
			// plus the meter unit. Otherwise it is shown in kilometers, e.g. 2500 gives 2.5, which
			// prints as "2.5".
			if (travelDistance < 1000) {
				text.append(String.format("%.1f", travelDistance)).append(' ').append(unitMeter)
			} else {
				val km = (travelDistance / 1000)
				if ((km.toInt().toLong() == Math.round(km)) && km.toString().contains('0')) {
					text.append(km.toInt()).append(' ').append(unitKilometer)
				} else {
					text.append(String.format("%.1f", km)).append(' ').append(unitKilometer)
				}
			}
			result.add(text.toString())
		}
		tripInfo.schedule?.durationMinutes?.let {
			val totalTravelTime = it.toInt()
			val unitMinute = res.getString(R.string.str_timetable_minute).lowercase()
			val text = "${res.getString(R.string.str_travel_duration)}: $totalTravelTime $unitMinute"
			result.add(text)
		}
		// Shared by the quick and late lines; it stays null when the stop has no delay, so only
		// the title is shown.
		val suffix = currentPosition.delayMinutes?.let { ": ${it.toInt()}${res.getString(R.string.str_timetable_minute2)}" }
		when {
			tripInfo.containsMark(RouteFeature.EXACT_SERVICE) -> {
				result.add(RouteFeature.EXACT_SERVICE.getTitle())
			}

			tripInfo.containsMark(RouteFeature.QUICK_SERVICE) -> {
				val msg = StringBuilder().apply {
					append(RouteFeature.QUICK_SERVICE.getTitle())
					suffix?.let { append(it) }
				}
				result.add(msg.toString())
			}

			tripInfo.containsMark(RouteFeature.LATE_SERVICE) -> {
				val msg = StringBuilder().apply {
					append(RouteFeature.LATE_SERVICE.getTitle())
					suffix?.let { append(it) }
				}
				result.add(msg.toString())
			}
		}
		// Notice, or an empty line if there is none.
		notice?.text?.let { result.add("\n$it") } ?: result.add("")
		/**
		 * Place of the first stop of the current route.
		 */
		val originPlace = fromStop.placeParent
		/**
		 * Place of the terminal stop, far end of the current route.
		 */
		val finalPlace = toStop.placeParent
		val originAlias = fromStop.placeNameIsInStopName()
		val finalAlias = toStop.placeNameIsInStopName()
		// When both ends have a place alias, no place line is added and only the stop names below
		// are shown.
		if (originAlias && finalAlias) {
			// Both of the items has place alias, have to use the stopName.
		} else if (originPlace == finalPlace) {
			// Current and final place is the same, do not show destination.
			val terminal = originPlace.name
			result.add(terminal)
		} else {
			val origin = originPlace.name + " - " + finalPlace.name
			result.add(origin)
		}
		/**
		 * Names of the first and the terminal stop of the current route.
		 */
		val origin = fromStop.stopName + " - " + (toStop.stopName)
		result.add(origin)
		result.add("\n" + tripInfo.tripID)
		return result
	}

	/**
	 * Generate all applicable details set for the given trip.
	 *
	 * @param vehicle Current position of the vehicle on this trip.
	 */
	private fun tripFeatures(tripInfo: TripInfo, vehicle: StopTime): ArrayList<RouteFeature> {
		val res = ArrayList<RouteFeature>()
		val isTravelActive = tripInfo.isActive
		val canAlight = tripInfo.canAlight()
		val canBoard = tripInfo.canBoard()
		val isNightService = tripInfo.isNightService
		// Comparing with true turns a null flag into false.
		val isGarage = true == vehicle.getGarage()
		val bikesAllowed: Boolean = true == vehicle.getBikesAllowed()
		val wheelchairAccessible: Boolean = true == vehicle.getWheelchairAccessible()
		val boardingDoor: Boolean = true == vehicle.getBoardingDoor()
		val isExactService = true == vehicle.isPredictionMatchingSchedule
		val isLateService = true == vehicle.isPredictedLate
		val isQuickService = true == vehicle.isPredictedEarly
		val isIntercityService = RouteType.TRAIN_IC == tripInfo.routeInfo.routeType
		val isEuroCityService = RouteType.TRAIN_EC == tripInfo.routeInfo.routeType
		if (isTravelActive) {
			res.add(RouteFeature.REAL_TIME_RESULT)
		}
		// canAlight is mapped to MORNING_SERVICE and canBoard to DAYTIME_SERVICE.
		if (canAlight) {
			res.add(RouteFeature.MORNING_SERVICE)
		}
		if (canBoard) {
			res.add(RouteFeature.DAYTIME_SERVICE)
		}
		if (isNightService) {
			res.add(RouteFeature.NIGHTLY_SERVICE)
		}
		// Intercity and EuroCity trains both add the seat ticket mark, so it appears once for
		// either type.
		if (isIntercityService) {
			res.add(RouteFeature.SEAT_TICKET_MANDATORY)
		}
		if (isEuroCityService) {
			res.add(RouteFeature.SEAT_TICKET_MANDATORY)
		}
		// The general ticket mark is added to every trip.
		res.add(RouteFeature.GENERAL_TICKET_MANDATORY)
		if (isGarage) {
			res.add(RouteFeature.GARAGE_TRIP)
		}
		if (bikesAllowed) {
			res.add(RouteFeature.BIKES_ALLOWED)
		}
		if (wheelchairAccessible) {
			res.add(RouteFeature.WHEEL_CHAIR_ACCESSIBLE)
		}
		if (boardingDoor) {
			res.add(RouteFeature.BOARDING_DOOR)
		}
		if (isExactService) {
			res.add(RouteFeature.EXACT_SERVICE)
		}
		if (isLateService) {
			res.add(RouteFeature.LATE_SERVICE)
		}
		if (isQuickService) {
			res.add(RouteFeature.QUICK_SERVICE)
		}
		return res
	}

	/**
	 * Store given trip info in this holder.
	 *
	 * @param info the newest available data for the trip.
	 * @return Reference to the previously stored trip information if available.
	 */
	private fun storeTrip(info: TripInfo): TripInfo? {
		// The entry is keyed by trip id, so a later request for the same trip replaces the earlier
		// data, even with a different date or stop set.
		return synchronized(trips) { trips.put(info.tripID, info) }
	}

	/**
	 * Retrieve last read trip details.
	 *
	 * @return either previously loaded trip details, or null.
	 */
	fun getTrip(tripID: String): TripInfo? {
		return synchronized(trips) { trips[tripID] }
	}
}
