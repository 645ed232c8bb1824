/*
 * Builds the options sheet for a stop on a route and runs the actions picked from it.
 * showMarkerSheet describes the stop, then attaches up to five action items taken from shared
 * builders. handleMarkerAction later runs the discover, copy-coordinates and open-external-map
 * items. Each item's data is set on its builder just before build, so the order of values written
 * in showMarkerSheet must match the payload indices read in handleMarkerAction. The builders live
 * in a private object, are created lazily and are reused across calls.
 */
package app.routedetails

import app.adapter.departures.BuiltMessage
import app.details.StopMenuSheet
import app.maps.ActionLauncher
import app.maps.ClipboardHelper
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import app.route.provider.RouteProvider
import app.timetable.StopAsPayload
import app.ui.util.ToastHelper
import app.ui.base2.BaseActivity
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import java.io.Serializable

object RouteMarkerActions {

    /**
     * Returns true once any of the three marker actions is consumed, even when the query is empty
     * or the external map fails to open. Returns false for every other action so the caller can
     * route it elsewhere. For these actions the payloads must be non-null, and a missing array or
     * a wrong element type throws.
     */
    fun handleMarkerAction(activity: BaseActivity<*>, id: RouteDetailsAction, payloads: Array<out Serializable?>?): Boolean {
        when (id) {
            RouteDetailsAction.ROUTE_DETAILS_MARKER_DISCOVER -> {
                val searchQuery = payloads!![0] as String
                // An empty query is consumed silently: nothing is logged and no search starts.
                if (searchQuery.isEmpty()) {
                    return true
                }
                FlowHelper.logAction(FlowHelper.ActionType.SEARCH_ON_GOOGLE)
                ActionLauncher.searchOnGoogle(activity, searchQuery)
                return true
            }

            RouteDetailsAction.ROUTE_DETAILS_MARKER_COPY_COORDINATES -> {
                // showMarkerSheet sets this action's data as a label string followed by a "lat,
                // lng" string, so both casts read Strings and the toast appends the second one.
                val lat = payloads!![0] as String
                val lng = payloads[1] as String
                val success = ClipboardHelper.copyToClipboard(activity, lat, lng)
                if (success) {
                    FlowHelper.logAction(FlowHelper.ActionType.COPIED_TO_CLIPBOARD)
                    ToastHelper.show(activity, activity.resources.getString(R.string.act_route_details_location_copied) + "\n" + lng)
                }
                return true
            }

            RouteDetailsAction.ROUTE_DETAILS_MARKER_OPEN_EXTERNAL_MAP -> {
                // Read in the order showMarkerSheet passes to setData: the discover query string,
                // then latitude and longitude as Doubles.
                val mode = payloads!![0] as String
                val lat = payloads[1] as Double
                val lng = payloads[2] as Double
                // Logs only on success; a failed launch shows a generic error toast but still
                // counts as handled.
                if (ActionLauncher.openExternalMap(activity, mode, lat, lng)) {
                    FlowHelper.logAction(FlowHelper.ActionType.MAP_NAVIGATE)
                    return true
                }
                ToastHelper.showToast(R.string.toast_internal_error)
                return true
            }

            else -> {}
        }
        return false
    }

    /**
     * Builds and shows the sheet for one stop, identified by its stop set and its index within
     * that direction. Does nothing once the provider is killed, and shows an internal-error toast
     * when its config or result is still missing.
     */
    fun showMarkerSheet(provider: RouteProvider, payload: StopAsPayload, activity: BaseActivity<*>) {
        if (provider.isKilled)
            return

        val config = provider.config
        val options = provider.result
        if (config == null || options == null) {
            ToastHelper.showToast(R.string.toast_internal_error)
            return
        }

        val directionId = payload.stopSetID
        val stopIndex = payload.indexInDirection

        val direction = config.getDirectionByStopSetId(directionId)
        // A null from stopAt throws here, so the payload index must point at an existing stop of
        // the direction.
        val stopPoint = direction.stopAt(stopIndex)!!
        val placeParent = stopPoint.placeParent
        val selectedStopIndex = direction.chosenStop?.index
        // True only when a stop is chosen and it is this one.
        val selected = if (selectedStopIndex != null && selectedStopIndex == stopIndex) true else false
        val first = stopIndex == 0
        val last = stopIndex == direction.stopCount - 1
        val route = config.route

        // With several agencies the headsign is prefixed by the destination place, e.g. "Town,
        // Airport"; otherwise the headsign alone is used, or the last stop's name when there is no
        // headsign.
        val _header = if (direction.hasMultipleAgencies && direction.headsign != null) {
            direction.toPlaceParent.name + ", " + direction.headsign
        } else {
            direction.headsign ?: direction.lastStop.stopName
        }

        val routeReverseSuggestion = _header + " " + activity.getString(R.string.header_route).lowercase()
        val other: String = activity.resources.getString(R.string.other)
        var header = routeReverseSuggestion
        val stopPointName = stopPoint.stopName
        // This first value is always replaced below: the place name is kept only with several
        // agencies and when the stop name does not already contain it.
        var message = placeParent.name + ", " + stopPointName
        if (direction.hasMultipleAgencies && !stopPoint.placeNameIsInStopName()) {
            message = placeParent.name + ", " + stopPointName
        } else {
            message = stopPointName
        }

        val footer: String = activity.resources.getString(route.routeType.typeNameRes)
        val iconRes: Int
        // Header and icon depend on position. Start and end stops get fixed headers, and a middle
        // stop shows its description or the direction header, with "-" when that is empty. In a
        // one-stop direction index 0 is both first and last, and the first branch wins.
        if (first) {
            iconRes = R.drawable.ic_navigation_start
            header = "$other ${activity.resources.getString(R.string.stop).lowercase()} $routeReverseSuggestion"
        } else if (last) {
            iconRes = R.drawable.ic_navigation_end
            header = activity.resources.getString(R.string.dep_choose_final_stop)
        } else {
            // The edit icon marks the currently chosen stop.
            iconRes = if (selected) R.drawable.ic_edit else R.drawable.ic_assignment
            val description = stopPoint.stopDescription
            if (description != null) {
                header = description
            } else if (header.length <= 0) {
                header = "-"
            }
        }

        val (latitude, longitude) = stopPoint.latLngPair

        // E.g. place "Town", short name "7", stop "Square" and footer "Bus" give "Town - 7 Square
        // bus"; without a short name the "7 " part is dropped.
        val discoverQuery = (placeParent.name + " - " + (if (!route.hasShortName) "" else route.shortName + " ") + stopPointName + ' ' + footer.lowercase())
        val items: MutableList<BuiltMessage> = ArrayList()

        // The opposite-side item is added only when hasMultipleSelectedType holds. It is stored
        // already built, so it carries no per-stop data.
        if (provider.requireConfig().hasMultipleSelectedType())
            items.add(MarkerActionItems.oppositeSideAction)

        val selectStopAction = MarkerActionItems.selectStopAction
        // Set on every call because the builder is shared between stops: the last stop offers
        // choosing a direction, every other stop offers editing.
        selectStopAction.setTitleRes(if (last) R.string.dep_direction_choose else R.string.edit_stop)
        selectStopAction.setData(stopPoint)
        items.add(selectStopAction.build())

        val discoverAction = MarkerActionItems.discoverAction
        discoverAction.setData(discoverQuery)
        items.add(discoverAction.build())

        val copyAction = MarkerActionItems.copyCoordinatesAction
        // A label plus a "lat, lng" text, matching the copy branch of handleMarkerAction, which
        // casts two Strings.
        copyAction.setData(activity.resources.getString(R.string.act_route_details_discover), latitude.toString() + ", " + longitude.toString())
        items.add(copyAction.build())

        val openMapAction = MarkerActionItems.openMapAction
        openMapAction.setData(discoverQuery, latitude, longitude)
        items.add(openMapAction.build())

        // Title and message both show the stop text, the subtitle carries the header and the
        // footer names the route type.
        MoreOptionsNotifier.getInstance().show(
            StopMenuSheet.Builder().apply {
                setIconRes(iconRes)
                setTitle(message)
                enableLongClick()
                setMessage(message)
                setFooter(footer)
                setSubTitle(header)
                setItems(items)
            }.keepDefaults(), activity)
    }

    // The builders are created once and reused; callers set their data before each build.
    private object MarkerActionItems {

        /**
         * Each item is created on first use by a synchronized lazy delegate and then shared by all
         * later sheets. Items whose create method calls build are stored finished, and the rest
         * stay as builders that receive data per stop.
         */
        private val oppositeSideItem by lazy { createOppositeSideItem() }

        private val selectStopItem by lazy { createSelectStopItem() }

        private val relatedDeparturesItem by lazy { createRelatedDeparturesItem() }

        private val discoverItem by lazy { createDiscoverItem() }

        private val copyCoordinatesItem by lazy { createCopyCoordinatesItem() }

        private val openMapItem by lazy { createOpenMapItem() }

        val oppositeSideAction: BuiltMessage
            get() = oppositeSideItem

        val selectStopAction: BuiltMessage.Builder
            get() = selectStopItem

        val discoverAction: BuiltMessage.Builder
            get() = discoverItem

        val copyCoordinatesAction: BuiltMessage.Builder
            get() = copyCoordinatesItem

        val openMapAction: BuiltMessage.Builder
            get() = openMapItem

        private fun createOppositeSideItem(): BuiltMessage {
            val oppositeSideAction = BuiltMessage.Builder()
            oppositeSideAction.setAction(RouteDetailsAction.ROUTE_DETAILS_MAIN_SELECT_OPPSOTIDE_SIDE)
            oppositeSideAction.setTitleRes(R.string.show_other_side)
            oppositeSideAction.setSubtitleRes(R.string.details_route_reverse_direction)
            oppositeSideAction.setIconRes(R.drawable.ic_refresh)
            return oppositeSideAction.build()
        }

        private fun createSelectStopItem(): BuiltMessage.Builder {
            val selectStopAction = BuiltMessage.Builder()
            selectStopAction.setAction(RouteDetailsAction.ROUTE_DETAILS_MAIN_SELECT_STOP)
            selectStopAction.setSubtitleRes(R.string.details_route_signal_starting_stop)
            selectStopAction.setIconRes(R.drawable.ic_map)
            return selectStopAction
        }

        private fun createRelatedDeparturesItem(): BuiltMessage {
            val relDeps = BuiltMessage.Builder()
            relDeps.setAction(RouteDetailsAction.ROUTE_DETAILS_MARKER_SHOW_RELATED_ROUTE_DEPARTURES)
            relDeps.setTitleRes(R.string.details_route_show_related_departures)
            relDeps.setSubtitleRes(R.string.details_route_search_for_route_near_coordinates)
            relDeps.setIconRes(R.drawable.ic_timeline)
            return relDeps.build()
        }

        private fun createDiscoverItem(): BuiltMessage.Builder {
            val discoverAction = BuiltMessage.Builder()
            discoverAction.setAction(RouteDetailsAction.ROUTE_DETAILS_MARKER_DISCOVER)
            discoverAction.setTitleRes(R.string.act_route_details_discover)
            discoverAction.setSubtitleRes(R.string.act_route_details_discover_desc)
            discoverAction.setIconRes(R.drawable.ic_navigation)
            return discoverAction
        }

        private fun createCopyCoordinatesItem(): BuiltMessage.Builder {
            val copyAction = BuiltMessage.Builder()
            copyAction.setAction(RouteDetailsAction.ROUTE_DETAILS_MARKER_COPY_COORDINATES)
            copyAction.setTitleRes(R.string.act_route_details_copy_coordinates)
            copyAction.setSubtitleRes(R.string.act_route_details_copy_coordinates_desc)
            copyAction.setIconRes(R.drawable.ic_copy)
            return copyAction
        }

        private fun createOpenMapItem(): BuiltMessage.Builder {
            val openMapAction = BuiltMessage.Builder()
            openMapAction.setAction(RouteDetailsAction.ROUTE_DETAILS_MARKER_OPEN_EXTERNAL_MAP)
            openMapAction.setTitleRes(R.string.act_route_details_external_map)
            openMapAction.setSubtitleRes(R.string.act_route_details_external_map_desc)
            openMapAction.setIconRes(R.drawable.ic_pin_assistant)
            return openMapAction
        }
    }
}
