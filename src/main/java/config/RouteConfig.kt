/*
 * Holds one route screen's state: the route, the requested day as a yyyyMMdd number, the route's
 * directions grouped by vehicle group, and the selected direction and stops. Callers add
 * directions with addDirection and must then run buildDirectionMaps, because parent, group and
 * line-group lookups read the maps it fills. generateDefaultConfig or applyPreConfig then picks a
 * direction and stop, using one-shot stop group, place or location hints stored by create.
 * selectStop carries a chosen stop over to matching stops on the other directions of the parent's
 * line group. The Builder hands the config to RouteProvider and opens the details screen when a
 * departure arrives; fromBundle reads a config back from the BUNDLE_CONFIG entry of a Bundle.
 */
package config

import prerequest.DefaultPreConfigByKey
import prerequest.SequencedPreConfig
import preconfig.PreConfig
import app.location.EventBus
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import app.maps.DateUtils
import app.maps.MapProvider
import app.message.MessageModule
import app.message2.ResourceMessage
import app.model.holder.DetailHolder
import app.model.route.VehicleGroup
import app.route.provider.RouteProvider
import app.timetable.Direction
import app.timetable.GroupedStop
import app.timetable.Route
import app.timetable.ShapePoint
import app.timetable.StopTime
import dates.CalendarPredicates
import hu.hd.jalterix.app.activity.main.RouteDetailsActivity
import hu.hd.jalterix.modul.gtfs.exception.InvalidStopSetIDException
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.report.FlowHelper
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import finder.NearestStopFinder
import finder.PreConfigResolver
import app.navbar.TransitionHelper
import ui.callback.RouteRequestListener
import state.LoadState

/**
 * Only create, which Builder.configure also uses, builds a usable instance with route and date
 * set; selectedDirection and the three direction maps stay uninitialized until later calls fill
 * them.
 */
class RouteConfig private constructor() : Serializable {

    lateinit var route: Route
    /**
     * dateCalendar parses the decimal digits of this number, and the availability checks pass it
     * as date.toInt().
     */
    lateinit var date: Number
    var agency: Agency? = null
    /**
     * One-shot coordinate hint for generateDefaultConfig; applyCalculatedState resets it to null
     * together with stopGroupID and placeID.
     */
    private var location: Pair<Double, Double>? = null
    private var stopGroupID: Int? = null
    private var placeID: Int? = null

    /**
     * LinkedHashMap keeps vehicle groups in the order addDirection first met them, so
     * allDirections, and the first non-hideable direction chosen in generateDefaultConfig, follow
     * that order.
     */
    private val directionsByType = LinkedHashMap<VehicleGroup, List<Direction>>()

    // parent stopSetID --> Direction
    private lateinit var directionParents: Map<Int, Direction>
    // stopSetID --> Direction list
    private lateinit var directionGroups: Map<Int, List<Direction>>
    // (lineId, directionId) --> stopSetID list
    private lateinit var directionLineGroups: Map<Pair<Int, Int>, List<Int>>

    /**
     * Changed only through selectDirection, which first clears the previous line group's
     * selection.
     */
    lateinit var selectedDirection: Direction
        private set
    /**
     * Written by selectStop with the stops it kept, one per direction at most, across the line
     * group.
     */
    lateinit var selectedStopsGroup: List<GroupedStop>

    // shapeID --> stop times
    var stopSchedules: Map<Int, List<ShapePoint>>? = null

    /**
     * applyPreConfig reads this and resets it to null on every path, so a pre-config is applied at
     * most once.
     */
    private var preConfig: PreConfig? = null

    /**
     * Builds a diagnostic record keyed by route id. The date falls back to "-1" while unset, and
     * selection extras are added only once a direction is selected, so create can call it before
     * any direction exists.
     */
    fun toFlow(tag: String): FlowHelper.GtfsFlow {
        val extra = mutableMapOf<String, String>()

        extra["tag"] = tag
        extra["requested_date"] = if (::date.isInitialized) date.toString() else "-1"

        if (hasSelectedDirection()) {
            extra["selected_stop_set_id"] = selectedDirection.stopSetId.toString()
            // selectedParentDirection reads directionParents, so this branch needs
            // buildDirectionMaps to have run.
            extra["selected_stop_set_parent_id"] = selectedParentDirection.stopSetId.toString()
            extra["selected_direction_shape_id"] = selectedDirection.shapeId.toString()
            extra["selected_direction_parent_shape_id"] = selectedParentDirection.shapeId.toString()
        }

        if (isSelectionEditable()) {
            // selectedStop uses !! on the direction's chosen stop and throws when none is chosen.
            extra["selected_stop_key"] = selectedStop.stopKey.toString()
            extra["selected_stop_sequence"] = selectedStop.sequence.toString()
            extra["selected_stop_keys"] = selectedStopsGroup.joinToString(",") { it.stopKey.toString() }
            extra["selected_stop_sequences"] = selectedStopsGroup.joinToString(",") { it.sequence.toString() }
        }

        // With no directions yet this records a count of 0 and an empty id list.
        allDirections.let {
            extra["directions_count"] = it.size.toString()
            extra["directions"] = it.joinToString(",") { it.stopSetId.toString() }
        }

        return FlowHelper.GtfsFlow(route.id, extra)
    }

    // get date from Int: yyyyMMdd
    val dateCalendar: Calendar
        get() {
            // A new Calendar is built on every read, so isTomorrow and isYesterday copy it into a
            // local before comparing.
            val calendar = DateUtils.calendar()
            val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            // Only the day is parsed, so the result lands at the start of that day; parse throws
            // ParseException on text it cannot read.
            calendar.time = format.parse(date.toString())!!

            return calendar
        }

    val simpleDate: String
        get() = CalendarPredicates.getSimpleDateFinal(dateCalendar)

    val dayOfMonth: Int
        get() = dateCalendar[Calendar.DAY_OF_MONTH]

    /**
     * Throws a NullPointerException when the selected direction has no stopGroupId.
     */
    val selectedStopGroupId: Int
        get() = selectedDirection.stopGroupId!!

    // Ha változik valamelyik irány megállási helyének indexe, akkor a lineGroup többi irányának is módosulnia kell
    fun selectStop(stop: GroupedStop) {
        // select the stop and the matching stops on the other directions of the line group
        val successives = selectedStopGroup
        // successives was read above, before selectDirection changes the selection, so it is the
        // line group of the parent selected on entry. Only the parent's selectIndex result is
        // kept; when it is not null, its items' stopGroupIDs filter the candidates below.
        selectedDirection.selectIndex(stop.index)
        val parentSuccesives = selectedParentDirection.selectIndex(stop.index)

        // For each direction in the line group that holds a stop with the same stopKey, the stop
        // and its neighbour form a pattern, and commonStops collects stops in any group direction
        // with the same stop groups in that order. The set drops duplicate candidates.
        val selectedStops = successives
            .mapNotNull { dir -> dir.stops.firstOrNull { it.stopKey == stop.stopKey } }
            .map { getStopNeighbors(it) }
            .map { commonStops(it.first, it.second, successives) }
            .flatten()
            .toMutableSet()
            .apply {
                // The passed stop's own direction keeps only the passed stop, whatever else
                // matched there.
                removeAll { it.stopSetID == stop.stopSetID }
                add(stop)

                // Dont select stops whose direction doesn't end in the parent direction's selection.
                if (parentSuccesives != null) removeAll { tempStop ->
                    val lastStop = getDirectionByStopSetId(tempStop.stopSetID).lastStop
                    // A candidate is dropped when its direction's terminal stop group is absent
                    // from the parent's result, e.g. a direction ending at group 40 is removed if
                    // no item there has stopGroupID 40.
                    parentSuccesives.none { it.stopGroupID == lastStop.stopGroupID }
                }
            }
            .toList()

        // select it's parent direction
        selectDirection(getParentDirection(stop.stopSetID))

        // select every kept stop on its own direction
        selectedStops.forEach { selected -> successives.first { it.stopSetId == selected.stopSetID }.selectStop(selected) }
        // Written after every kept stop has been selected on its own direction, so readers never
        // see the list before the per-direction selections exist.
        selectedStopsGroup = selectedStops
    }

    // the stop and its next neighbour, or the last two stops when it is the terminal
    private fun getStopNeighbors(stop: GroupedStop): Pair<Boolean, List<GroupedStop>> {
        // Example: with stops at indexes 0 to 4, index 2 gives (false, stops 2 and 3) and the
        // terminal at index 4 gives (true, stops 3 and 4). The direction needs at least two stops,
        // and stop.index must be the stop's position in dir.stops, or subList throws.
        allDirections.first { it.stopSetId == stop.stopSetID }.let { dir ->
            if (stop == dir.lastStop) return (true to dir.stops.subList(dir.stops.size - 2, dir.stops.size))
            else return (
                    false to dir.stops.subList(stop.index, stop.index + 2)
                    )
        }
    }

    // search for stops of the same stop group whose neighbours match the flow
    private fun commonStops(terminalMode: Boolean, flow: List<GroupedStop>, directions: List<Direction>): List<GroupedStop> {
        // In terminal mode the anchor is the flow's last stop and the neighbours are checked
        // backwards; otherwise the anchor is the first stop and the check runs forwards.
        val stop = if (terminalMode) flow.last() else flow.first()
        // remove drops only the first element equal to the anchor, leaving the rest as the ordered
        // neighbours.
        val neighbors = flow.toMutableList().also { it.remove(stop) }
        val candidates = ArrayList<GroupedStop>()

        directions.forEach directionLoop@{ dir ->
            val stops = dir.stops.filter { it.stopGroupID == stop.stopGroupID }

            if (stops.isEmpty()) return@directionLoop

            stops.forEach { candidate ->
                var matchCount = 0

                // The neighbour at position i is compared with the stop i+1 places away from the
                // candidate. Example: candidate at index 5 in forward mode checks stopAt(6); in
                // terminal mode it checks stopAt(4). A null from stopAt never matches.
                neighbors.forEachIndexed { index, neighbor ->
                    val next =
                            if (terminalMode) dir.stopAt(candidate.index - index - 1)
                            else dir.stopAt(candidate.index + index + 1)

                    if (neighbor.stopGroupID == next?.stopGroupID) ++matchCount
                }

                // A candidate counts only when every neighbour matched, and the anchor stop itself
                // qualifies too.
                if (matchCount == neighbors.size)
                    candidates.add(candidate)
            }
        }

        return candidates
    }

    /**
     * Both checks default to the selected stop group and the config's date and are true if any
     * direction in the list passes.
     */
    fun hasDirectionOnDate(directionGroup: List<Direction> = selectedStopGroup, date: Int = this.date.toInt()) = directionGroup.any { it.isActiveOn(date) }
    fun hasDirectionAvailable(directionGroup: List<Direction> = selectedStopGroup, date: Int = this.date.toInt()) = directionGroup.any { it.isAvailableOn(date) }

    /**
     * Collects, in list order, the parent itself and every direction that lists the parent among
     * its parentStopSetIds; each direction is added at most once.
     */
    private fun List<Direction>.getRealChilds(parent: Direction): List<Direction> {
        val realChilds = mutableListOf<Direction>()

        // Add self item
        forEach { child ->
            if (child.stopSetId == parent.stopSetId) {
                realChilds += child
                return@forEach
            }

            // Add child of other group (for ex: same lineID)
            if (child.parentStopSetIds?.contains(parent.stopSetId) == true) {
                realChilds += child
                return@forEach
            }
        }

        return realChilds
    }

    /**
     * A hideable direction resolves to the direction whose stopSetId is its first parent id; a
     * non-hideable one is its own parent. The !! and first throw when a hideable direction has no
     * parent ids or its parent is missing.
     */
    private fun List<Direction>.getRealParent(item: Direction): Direction =
            if (item.isHideable) item.parentStopSetIds!!.first().let { parentId -> first { it.stopSetId == parentId } }
            else item

    /**
     * Throws NoSuchElementException when no parent direction belongs to the given vehicle group.
     */
    fun getParentDirectionByType(type: VehicleGroup) = directionParents.values.first { it.vehicleGroup == type }

    fun hasMultipleDirections(type: VehicleGroup): Boolean {
        // Counts every direction of the group, hideable ones included; an absent group counts as
        // 0.
        return (directionsByType[type]?.size ?: 0) > 1
    }

    fun hasMultipleDirectionsAnyType(): Boolean {
        return hasMultipleDirections(VehicleGroup.MAIN) ||
                hasMultipleDirections(VehicleGroup.GARAGE) ||
                hasMultipleDirections(VehicleGroup.OTHER)
    }

    fun hasMultipleSelectedType(): Boolean {
        return hasMultipleDirections(selectedDirection.vehicleGroup)
    }

    fun generateDefaultConfig() {
        // The selection below is picked only from directions added through addDirection.
        if (!hasDirections()) throw RuntimeException("First of all fill directions before generate default config")

        // The vehicle group of the first non-hideable direction in allDirections decides which
        // group the default is picked from.
        val item = allDirections.first { !it.isHideable }
        val current = directionsFor(item.vehicleGroup)!!
        val lineId = current.first { !it.isHideable }.lineId

        // realCurrent holds the non-hideable directions of that line, the pool every later step
        // picks from.
        var realCurrent = current.filter { sib -> sib.lineId == lineId && !sib.isHideable }

        // Ha nem érhető el erre a napra, akkor a csoportban megkeresi azt a vonalat, amelyik elérhető
        if (!realCurrent.any { it.isAvailableOn(date.toInt()) }) {
            val avaliableDirection = current.firstOrNull { it.isAvailableOn(date.toInt()) }

            if (avaliableDirection != null) {
                // This fallback keeps all directions of the available line, hideable ones
                // included.
                realCurrent = current.filter { sib -> sib.lineId == avaliableDirection.lineId }
            }
        }

        val lastLocation = EventBus.lastLocation?.let { MapProvider.toLocation(it) }
        val currentLocation = location?.let { MapProvider.toLocation(it) } ?: lastLocation
        // True only when the current location is at zero distance from the last known location,
        // which holds when no explicit location was given and currentLocation fell back to it.
        val isGpsLogged = lastLocation != null && currentLocation != null && lastLocation.distanceTo(currentLocation) == 0f

        // Every path below assigns both before applyCalculatedState reads them.
        lateinit var calculatedDirection: Direction
        lateinit var calculatedStop: GroupedStop

        fun applyCalculatedState() {
            // Select the calculated direction and stop
            selectDirection(calculatedDirection)
            // selectDirection comes first because selectStop works from selectedDirection, and
            // selectStop then selects the stop's parent direction itself.
            selectStop(calculatedStop)

            // set null location marked items, because it's just per call
            location = null
            // Clearing the hints means a later call falls back to location-based selection.
            stopGroupID = null
            placeID = null
        }

        // if the calculated direction is not available on the date, try a sibling direction of another line
        fun tryAlternateDirection() {
            // A replacement happens only when the sibling on another line of the same vehicle
            // group is available on the date and a nearest stop is found on it; otherwise the
            // current result stays.
            if (!calculatedDirection.isAvailableOn(date.toInt())) {
                val sibling = findSiblingDirection(directionsFor(calculatedDirection.vehicleGroup)!!, calculatedDirection, false)

                if (sibling != null && sibling.isAvailableOn(date.toInt())) {
                    val siblingStop = NearestStopFinder.findNearestStop(currentLocation, sibling.stops, false, isGpsLogged)

                    if (siblingStop != null) {
                        calculatedDirection = sibling
                        calculatedStop = siblingStop
                    }
                }
            }
        }

        // a stop at the end of the direction is replaced by the nearer start of the group's directions
        fun adjustToNearerStop() {
            // A stop in the terminal's stop group is moved to the direction's first stop. With a
            // known location, another direction of realCurrent replaces it when that direction's
            // place is strictly closer than the first stop's placeParent.
            if (calculatedStop.stopGroupID == calculatedDirection.lastStop.stopGroupID) {
                calculatedStop = calculatedDirection.firstStop

                val firstLocation = currentLocation?.let { it.latitude to it.longitude }
                if (firstLocation != null) {
                    val calculatedStopLocation = calculatedStop.placeParent
                    val parentDirection = realCurrent.firstOrNull { it.stopSetId != calculatedDirection.stopSetId }
                    val stopLocation = parentDirection?.place
                    if (parentDirection != null && stopLocation != null) {
                        val calculatedDistance = calculatedStopLocation.distanceFrom(firstLocation)
                        if (stopLocation.distanceFrom(firstLocation) < calculatedDistance) {
                            calculatedDirection = parentDirection
                            calculatedStop = calculatedDirection.firstStop
                        }
                    }
                }
            }
        }

        // Legközelebbi megálló kiszámítása
        val calculatedResult = if (stopGroupID != null)
            // A stop group hint takes precedence over a place hint, and each falls back to the
            // nearest stop when it finds nothing.
            findStopByStopGroup(realCurrent) ?: findNearestStop(realCurrent, currentLocation, isGpsLogged)
        else if (placeID != null)
            findStopByPlace(realCurrent) ?: findNearestStop(realCurrent, currentLocation, isGpsLogged)
        else
            findNearestStop(realCurrent, currentLocation, isGpsLogged)

        // These are true only when the result carries the hinted stop group or place, meaning the
        // hint, not a nearest-stop search, decided it.
        val isExactStop = calculatedResult?.second?.let { it.stopGroupID == stopGroupID } ?: false
        val isExactPlace = calculatedResult?.second?.place?.let { it.id == placeID } ?: false

        // Ha a bus stop key esetén mindkettő stimmel azaz a számolt és meg van adva akkor azonnal azt válasszuk,
        // ha nem akkor nézzük meg hogy a számolt út közel van e
        if (calculatedResult != null) {
            calculatedDirection = calculatedResult.first
            calculatedStop = calculatedResult.second

            // An exact hint match is applied as found, without the terminal or availability
            // adjustments.
            if (isExactStop || isExactPlace) {
                applyCalculatedState()
                return
            }

            // Nearby means an explicit location was given and the stop lies within 5000 of it as
            // measured by distanceFrom.
            if (isCalculatedNearby(calculatedResult)) {

                // Ha ide és vissza út együtt egyezik vagy nem, akkor is nézzük meg hogy melyiknél összesen melyik érhető el a legkisebb távolságra
                adjustToNearerStop()
                applyCalculatedState()
                return
            }

            tryAlternateDirection()

            adjustToNearerStop()

            // Accepted only for GPS-derived locations: lastDistance 25000 gives 25 and is kept,
            // 40000 gives 40 and falls through. The !! throws when lastDistance is null.
            if (isGpsLogged && !(calculatedStop.lastDistance!! / 1000 > 30f)) {
                applyCalculatedState()
                return
            }
        }

        // fall back to the first direction of the group
        calculatedDirection = realCurrent.first()
        calculatedStop = calculatedDirection.firstStop
        applyCalculatedState()
    }

    /**
     * The explicit location field is used, not the GPS fallback, so this is false whenever no
     * location hint was given.
     */
    private fun isCalculatedNearby(calculatedStop: Pair<Direction, GroupedStop>?) =
            location != null && calculatedStop != null &&
                    calculatedStop.second.distanceFrom(MapProvider.toLocation(location!!), false) <= 5000f

    /**
     * Every stop of the hinted group across the directions is collected. The stable sort moves
     * stops on directions available on the date to the front, since false sorts before true, so
     * the first available match wins; null when none match.
     */
    private fun findStopByStopGroup(currentGroup: List<Direction>): Pair<Direction, GroupedStop>? = currentGroup
            .flatMap { dir ->
                dir.stops
                        .filter { it.stopGroupID == stopGroupID!! }
                        .map { Triple(dir, it, dir.isAvailableOn(date.toInt())) }
            }
            .takeIf { it.isNotEmpty() }
            // elérhető eleme a legelőbbre kerül
            ?.sortedWith(Comparator { o1, o2 -> compareValues(!o1.third, !o2.third) })
            ?.firstOrNull()?.let { (dir, stop, _) -> dir to stop }

    /**
     * Same ordering as findStopByStopGroup, but it matches the stop's place id against the placeID
     * hint.
     */
    private fun findStopByPlace(currentGroup: List<Direction>): Pair<Direction, GroupedStop>? = currentGroup
            .flatMap { dir ->
                dir.stops
                        .filter { it.place.id == placeID!! }
                        .map { Triple(dir, it, dir.isAvailableOn(date.toInt())) }
            }
            .takeIf { it.isNotEmpty() }
            // elérhető eleme a legelőbbre kerül
            ?.sortedWith(Comparator { o1, o2 -> compareValues(!o1.third, !o2.third) })
            ?.firstOrNull()?.let { (dir, stop, _) -> dir to stop }

    private fun findNearestStop(currentGroup: List<Direction>, location: Location?, isGpsLogged: Boolean): Pair<Direction, GroupedStop>? =
            NearestStopFinder.findNearestDirectionStop(currentGroup, location, isGpsLogged)

    /**
     * Each check parses date again and compares with a new DateUtils.calendar(); Calendar equality
     * also compares the time in millis and the calendar settings.
     */
    fun isBeforeToday() = dateCalendar.before(DateUtils.calendar())
    fun isToday() = dateCalendar == DateUtils.calendar()
    fun isTomorrow(): Boolean {
        val dateCalendar = dateCalendar
        val tomorrowCalendar = DateUtils.calendar().apply {
            add(Calendar.DAY_OF_MONTH, 1)
        }

        return dateCalendar == tomorrowCalendar
    }

    fun isYesterday(): Boolean {
        val dateCalendar = dateCalendar
        val yesterdayCalendar = DateUtils.calendar().apply {
            add(Calendar.DAY_OF_MONTH, -1)
        }

        return dateCalendar == yesterdayCalendar
    }

    /**
     * Null when schedules or the selected shape's entry are missing. With more than two stops the
     * shape is cut to the selected direction's span: first shapeSequence 3 and last 10 give
     * subList(3, 11), eight points, the end being exclusive.
     */
    val selectedStopTimes: List<ShapePoint>?
        get() {
            return stopSchedules?.get(selectedDirection.shapeId)?.let { shapePoints ->
                if (selectedDirection.stopCount <= 2) {
                    shapePoints
                } else {
                    shapePoints.subList(
                            selectedDirection.firstStop.shapeSequence,
                            selectedDirection.lastStop.shapeSequence + 1
                    )
                }
            }
        }

    /**
     * Returns true only when a pre-config selected a direction and stop.
     */
    fun applyPreConfig(): Boolean {
        val isPreConfigChanged = when (preConfig) {
            is DefaultPreConfigByKey -> {
                // preConfig is a mutable property, so Kotlin cannot smart-cast it and the explicit
                // cast is needed.
                val config = preConfig as DefaultPreConfigByKey
                var changed = false

                // The loop does not stop at a match, so when several directions contain the stop
                // key and end at the last-stop key, the last one in allDirections stays selected.
                allDirections.forEach { dir ->
                    dir.stops
                            .firstOrNull { stop ->
                                stop.stopKey == config.stopKey &&
                                        dir.stops.last().stopKey == config.lastStopKey
                            }
                            ?.let { stop ->
                                selectDirection(dir)
                                selectStop(stop)
                                changed = true
                            }
                }

                changed
            }

            is SequencedPreConfig -> {
                val config = preConfig as SequencedPreConfig

                // Egyezö irányok List --> StopSetID amelyre rákerülhetett
                val selectedDirections = PreConfigResolver.resolve(
                        config.sequenceKeys,
                        allDirections,
                        null
                )

                // Irányok érvényesitése
                if (selectedDirections != null && hasDirections()) {
                    // The resolver's stopSetIds are matched against allDirections, and the first
                    // match in that order is selected.
                    val matching = allDirections.filter { it.stopSetId in selectedDirections }.takeIf { it.isNotEmpty() }

                    if (matching != null) {
                        selectDirection(matching.first())
                        // stopByKey runs on the just-selected direction, so the stop key must
                        // exist there.
                        selectStop(selectedDirection.stopByKey(config.stopKey))
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            else -> false
        }

        // Cleared on every outcome so the same pre-config is never applied twice.
        preConfig = null

        return isPreConfigChanged
    }

    /**
     * Recomputed on each read from the current selection.
     */
    val nextDirection: Direction?
        get() = findNextDirection()

    /**
     * Among the parent line's directions with the given hideable flag, the first with a different
     * directionId is taken and its parent returned; null when there is none.
     */
    fun findNextDirection(
            hideAble: Boolean = isSelectedDirectionHideable(),
    ) = selectedDirection.let { dir ->
        selectedLineDirections
                .filter { it.isHideable == hideAble }
                .find { it.directionId != dir.directionId }
                ?.let { fixDir -> getParentDirection(fixDir.stopSetId) }
    }

    fun hasNextDirection() = findNextDirection() != null

    /**
     * Recomputed on each read through findOtherDirection.
     */
    val alternateDirection: Direction?
        get() = findOtherDirection()

    class Builder {
        // configure replaces this with a config that has a route and date.
        private var config: RouteConfig = RouteConfig()

        fun configure(
                route: Route,
                defaultStopGroupID: Int? = null,
                defaultPlaceID: Int? = null,
                defaultLocation: Pair<Double, Double>? = null
        ) = apply {
            config = RouteConfig.create(route, defaultStopGroupID, defaultPlaceID, defaultLocation)
        }


        // Starts the route request for the config and registers a listener that acts only on the
        // first selected departure.
        fun start(context: Context, finishActivity: Boolean = false) {
            RouteProvider.createWithConfig(config).apply {
                addListener(object : RouteRequestListener {
                    override fun onRequestStateChanged(request: RouteConfig, state: LoadState) {
                        /* unused */
                    }

                    override fun onDepartureSelected(request: RouteConfig, departureResponse: DetailHolder, nextDeparture: StopTime?, fromService: Boolean) {
                        // The listener removes itself first so later departures do not open the
                        // details screen again.
                        removeListener(this)

                        // A departure with a reference ends the request and shows that reference's
                        // error resource instead of navigating.
                        if (departureResponse.hasReference) {
                            kill()
                            MessageModule.sendMessage(ResourceMessage(departureResponse.reference!!.errorRes))
                            return
                        }

                        val routeDetailsIntent = Intent(context, RouteDetailsActivity::class.java)
                        val bundle = Bundle()
                        // saveState writes into the bundle that travels to the details activity as
                        // intent extras.
                        saveState(bundle)
                        routeDetailsIntent.putExtras(bundle)
                        context.startActivity(routeDetailsIntent, TransitionHelper.makeOptions(context))
                    }
                })

                startDefault()
            }

            // The caller is finished right after the request starts, not after a departure
            // arrives, and only when the context is an Activity.
            if (finishActivity) {
                (context as? Activity)?.finish()
            }
        }
    }

    /**
     * @return a haza vezető vagy a másik külített irány
     */
    fun findOtherDirection(
            hideAble: Boolean = isSelectedDirectionHideable(),
    ) = run {
        // Looks within the selected vehicle group for a direction on the same line with a
        // different directionId; null when none exists.
        selectedDirectionGroup.find { it.lineId == selectedLineId && it.directionId != selectedDirectionId }
    }

    /**
     * Throws a NullPointerException when the selected direction has no chosen stop.
     */
    val selectedStop: GroupedStop
        get() = selectedDirectionStop!!

    val selectedDirectionStop: GroupedStop?
        get() =
            selectedDirection.chosenStop

    /**
     * Must run after all addDirection calls; directions added later are missing from the maps
     * until it runs again.
     */
    fun buildDirectionMaps() {

        // get all valid direction object
        val directions = allDirections

        // Every direction maps to its real parent, and each parent found is marked with isParent
        // as a side effect.
        directionParents = HashMap<Int, Direction>().apply {
            directions.forEach { dir ->
                put(dir.stopSetId, directions.getRealParent(dir).also { it.isParent = true })
            }
        }

        // Each direction maps to its parent's group: the parent, directions naming it as parent,
        // and the parent's childStopSetIds; first throws for a child id not among the directions.
        directionGroups = HashMap<Int, List<Direction>>().apply {
            directions.forEach { dir ->
                val parent = directionParents[dir.stopSetId]!!
                // The group holds the parent itself, directions listing it as a parent, and its
                // manual childStopSetIds.
                val children = directions.getRealChilds(parent).toMutableList()

                // the parent's manual children belong to the group too
                parent.childStopSetIds?.forEach { id ->
                    children.add(allDirections.first { it.stopSetId == id })
                }

                put(dir.stopSetId, children)
            }
        }

        directionLineGroups = HashMap<Pair<Int, Int>, List<Int>>().apply {
            directions.map { it.lineId }.distinct().sorted().forEach { lineId ->
                directions.filter { it.lineId == lineId }.map { it.directionId }.distinct().sorted().forEach { directionId ->
                    val key = lineId to directionId
                    val group = directions.filter { it.lineId == lineId && it.directionId == directionId }.toMutableList().apply {
                        // Add manual chlid
                        map { childDir -> childDir.childStopSetIds }
                                .filterNotNull()
                                .flatten()
                                .distinct()
                                .takeIf { it.isNotEmpty() }
                                ?.forEach { childId ->
                                    if (none { item -> item.stopSetId == childId }) add(directions.first { it.stopSetId == childId })
                                }
                    }

                    // Only stopSetIds are stored, so getLineGroupDirections resolves them against
                    // allDirections on every call.
                    put(key, group.map { it.stopSetId }.distinct().sorted())
                }
            }
        }
    }


    companion object {
        /**
         * Returns the value from the first bundle holding the key, or null when none does; a value
         * of another type throws ClassCastException.
         */
        fun fromBundle(vararg bundles: Bundle) = bundles.find { it.containsKey("BUNDLE_CONFIG") }?.get("BUNDLE_CONFIG") as RouteConfig?

        fun create(
                route: Route,
                defaultStopGroupID: Int? = null,
                defaultPlaceID: Int? = null,
                defaultLocation: Pair<Double, Double>? = null
        ): RouteConfig {
            // The date starts as today's number and the hints are stored only for the next
            // generateDefaultConfig.
            return RouteConfig().apply {
                this.route = route
                date = DateUtils.todayNumber()
                stopGroupID = defaultStopGroupID
                placeID = defaultPlaceID
                location = defaultLocation
            }.also {
                // toFlow runs here before any direction exists, which its isInitialized and
                // hasSelectedDirection checks allow.
                FlowHelper.logFlow(it.toFlow("createDefaultConfig"))
            }
        }
    }

    // itt vannak all directionok
    val allDirections: List<Direction>
        get() = directionsByType.map { it.value }.flatten()

    /**
     * Only the previously selected line group is cleared; the new direction keeps any selection it
     * already had.
     */
    fun selectDirection(direction: Direction) {
        if (hasSelectedDirection()) {
            selectedDirectionLineGroup.forEach { dir -> dir.clearSelection() }
        }

        selectedDirection = direction
    }

    /**
     * Lists are created only here as ArrayList, so the cast to MutableList holds; duplicates are
     * not checked.
     */
    fun addDirection(type: VehicleGroup, direction: Direction) {
        var list = directionsFor(type) as MutableList<Direction>?
        if (list == null) {
            list = ArrayList()
            directionsByType[type] = list
        }
        list.add(direction)
    }

    fun directionsFor(type: VehicleGroup) = directionsByType[type]

    fun hasDirections() = directionsByType.isNotEmpty()

    /**
     * Throws when the selected direction's vehicle group has no entry.
     */
    val selectedDirectionGroup get() = directionsByType[selectedDirection.vehicleGroup]!!

    val selectedDirectionId get() = selectedDirection.directionId

    /**
     * Uses the parent's line and direction ids, so a hideable selection maps to its parent's line
     * group.
     */
    val selectedStopGroup get() = selectedParentDirection.let { dir ->
        getLineGroupDirections(dir.lineId, dir.directionId)
    }

    val selectedDirectionLineGroup get() = getLineGroupDirections(selectedDirection.lineId, selectedDirection.directionId)

    val selectedLineDirections get() = getDirectionsForLine(selectedParentDirection.lineId)

    /**
     * Throws when the pair has no line group or a stored stopSetId is missing from allDirections.
     */
    fun getLineGroupDirections(lineID: Int, directionID: Int): List<Direction> {
        val directions = allDirections
        return directionLineGroups[lineID to directionID]!!.map { stopSetId ->
            directions.first { it.stopSetId == stopSetId }
        }
    }

    val garageDirections get() = directionsByType[VehicleGroup.GARAGE]
    fun hasGarageDirections() = garageDirections?.isNotEmpty() ?: false

    val mainDirections get() = directionsByType[VehicleGroup.MAIN]
    fun hasMainDirections() = mainDirections?.isNotEmpty() ?: false

    val otherDirections get() = directionsByType[VehicleGroup.OTHER]
    fun hasOtherDirections() = otherDirections?.isNotEmpty() ?: false

    /**
     * False both when schedules are null and when they are empty.
     */
    fun hasStopSchedules() = stopSchedules?.isNotEmpty() ?: false

    val selectedParentDirection get() =
        getParentDirection(selectedDirection.stopSetId)

    /**
     * Throws a NullPointerException for a stopSetID that buildDirectionMaps did not record.
     */
    fun getParentDirection(stopSetID: Int) = directionParents[stopSetID]!!

    private fun getDirectionGroup(stopSetID: Int) = directionGroups[stopSetID]!!

    /**
     * Throws InvalidStopSetIDException instead of returning null for an unknown id.
     */
    fun getDirectionByStopSetId(stopSetID: Int) =
            allDirections.firstOrNull { it.stopSetId == stopSetID } ?: throw InvalidStopSetIDException(stopSetID)

    fun getDirectionsForLine(lineID: Int) = allDirections.filter { it.lineId == lineID }

    /**
     * True if any direction in the stop set's group is loaded.
     */
    fun isGroupLoaded(direction: Direction) = getDirectionGroup(direction.stopSetId).any { it.isLoaded }

    // first and last stop of every direction in the parent's group
    fun getFirstAndLastStops(directionParent: Direction) =
            getDirectionGroup(directionParent.stopSetId).map { it.firstStop to it.lastStop }

    // the stop with the same key, or else the first one of the same stop group
    fun findStop(target: GroupedStop, at: Direction): GroupedStop? =
            at.stops.firstOrNull { it.stopKey == target.stopKey }
                    ?: at.stops.firstOrNull { it.stopGroupID == target.stopGroupID }

    // a direction of the same vehicle group on another line
    protected fun findSiblingDirection(directions: List<Direction>, current: Direction, hideable: Boolean) =
            directions
                    .filter { it.isHideable == hideable }
                    .firstOrNull { it.vehicleGroup == current.vehicleGroup && it.lineId != current.lineId }

    fun hasPreConfig() = preConfig != null

    /**
     * Guard for code that would otherwise throw UninitializedPropertyAccessException on
     * selectedDirection.
     */
    fun hasSelectedDirection() = ::selectedDirection.isInitialized

    /**
     * Also false while nothing is selected, since the check short-circuits.
     */
    fun isSelectionEditable() = hasSelectedDirection() && selectedDirection.isEditable

    /**
     * Throws when no direction is selected yet, so callers need hasSelectedDirection first.
     */
    fun isSelectedDirectionHideable() = selectedDirection.isHideable

    val selectedLineId get() = selectedDirection.lineId

}
