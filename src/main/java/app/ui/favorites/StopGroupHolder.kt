/*
 * Binds a stop group row. The title is the first stop's name, highlighted by the search text and,
 * when it equals the place name, followed by a lowercase stop kind. The subtitle joins the place,
 * agency, stop and route counts, plus a fixed note for zero frequency, with bullets. Tapping
 * passes the stop group to the listener, and a StopGroupFavorite keyed by the group ID goes to the
 * custom swipe.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import app.agency.AgencyKeyLink
import app.model.route.RouteType
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.view.View
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.RecyclerRowBinding
import delegates.BaseItemDelegate
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import text.MarqueeUtils

class StopGroupHolder : BaseItemDelegate<StopGroupWithStops>() {

    private fun onGroupClick(stops: StopGroupWithStops, view: View) {
        listener().onStopGroupSelected(stops.stopGroup)
    }

    override val layoutRes: Int get() =
        R.layout.row_recycler

    override fun bind(model: StopGroupWithStops, rootView: View, metadata: ItemMetadata) {
        val binding = RecyclerRowBinding.bind(rootView)
        bindSwipe(binding, metadata)
        val resources: Resources = binding.root.resources
        val gravity = if (listener().isRtl) 3 else -5
        val stopGroup: StopGroup = model.stopGroup
        val stops = model.stops
        // first() throws on an empty list, so the model must carry at least one stop. The place
        // and the stop name come from that first stop only.
        val place = stops.first().place
        val relatedRoutes = stopGroup.relatedRoutes?.asRouteList()
        // Duplicate agency keys are removed before lookup, so agenciesCount counts distinct keys.
        val agencies: List<Agency>? =
            stopGroup.agencies?.distinct()?.let { AgencyKeyLink.fromKeys(it) }?.agencies()
        // Types come from each route's vehicle type, deduplicated; for example, two bus routes and
        // one tram route give two types.
        val routeTypes = relatedRoutes?.map { RouteType.getByTypeId(it.typeVehicle) }?.distinct()
        val allPlaceNames = place.name
        val stopGroupName = stops.first().stopName
        val mainText: CharSequence =
            stopGroupName
        val stopGroupCount = stops.size
        val relatedRoutesCount = relatedRoutes?.size ?: 0
        val relatedRouteTypesCount = routeTypes?.size ?: 0
        val agenciesCount = agencies?.size ?: 0
        // The frequencies of all stops are summed; for example, 3 and 0 give 3, and only a group
        // whose stops are all 0 gives 0.
        val frequency = stops.map { it.frequency }.ifEmpty { null }?.sum() ?: 0
        // mainText is the stop name, so this is an exact comparison of stop name and place name.
        val sameNameAsTheTownName = (mainText == allPlaceNames)
        // A null search state or an empty query leaves the name unhighlighted.
        val highlightedName: CharSequence = listener().searchState?.text?.let { query ->
            if (query.isNotEmpty()) {
                MarqueeUtils.highlight(stopGroupName, query, binding.titleText.currentTextColor)
            } else {
                mainText
            }
        } ?: mainText
        BaseItemDelegate.applyTitle(binding.titleText, 
            SpannableStringBuilder().also { builder: SpannableStringBuilder ->
                builder.append(highlightedName)
                if (sameNameAsTheTownName) {
                    builder.append(" (")
                    // With exactly one route type its own stop noun is used, otherwise the generic
                    // stop string. routeTypes is non-null whenever the count is 1.
                    builder.append(resources.getString(if (relatedRouteTypesCount == 1) routeTypes!!.first().stopNaturalNameRes else R.string.common_place_stop).lowercase())
                    builder.append(')')
                }
            },
            gravity
        )
        // Each part is added only when it applies. For example, a differing place name, two
        // agencies, one stop and five routes give three parts: the place name, "2" plus the agency
        // word, and "5" plus the route word.
        buildList<String> {
            if (!sameNameAsTheTownName) {
                add(allPlaceNames)
            }
            when {
                agenciesCount == 1 -> {
                    add(agencies!!.first().name)
                }
                agenciesCount > 1 -> {
                    add("$agenciesCount ${resources.getString(R.string.common_place_agency).lowercase()}")
                }
                else -> Unit
            }
            // The stop count appears only for more than one stop, and only when the place name is
            // shown too.
            if (stopGroupCount > 1 && !sameNameAsTheTownName) {
                add("$stopGroupCount ${resources.getString(R.string.common_place_stop).lowercase()}")
            }
            if (relatedRoutesCount > 0) {
                add("${relatedRoutesCount} ${resources.getString(R.string.common_place_route).lowercase()}")
            }
            // A summed frequency of zero adds a fixed note.
            if (frequency == 0) {
                add("Nincs használatban")
            }
        }
            .joinToString("  •  ")
            .also(binding.subtitleText::setText)
        // The red alert icon is shown for any positive frequency, and the grey location icon only
        // for zero.
        binding.iconImage.setImageResource(if (frequency > 0) R.drawable.ic_alert_red else R.drawable.ic_location_circle_grey)


        binding.contentLayout.setOnClickListener { onGroupClick(model, it) }

        // A new StopGroupFavorite is built from the group ID on each bind.
        setupCustomSwipe(binding.contentLayout, binding.divider, StopGroupFavorite(stopGroup.groupID))
    }
}
